/*
 * Wraps a single JSON key, edges, which Gson reads into a list of EdgesItem; a missing key leaves
 * the list null.
 */
package com.nortenor.screenshare.webvideo.model.instaDp.ww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeMediaToCaption{

	@SerializedName("edges")
	private List<EdgesItem> edges;

	public List<EdgesItem> getEdges(){
		return edges;
	}

	public void setEdges(List<EdgesItem> edges){
		this.edges = edges;
	}
}
