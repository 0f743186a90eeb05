/*
 * Carries the edges list and the count from one JSON object; the two are parsed separately, so
 * count need not equal the list's size.
 */
package com.nortenor.screenshare.webvideo.model.instaDp.ww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeMutualFollowedBy{

	@SerializedName("edges")
	private List<EdgesItem> edges;

	@SerializedName("count")
	private int count;

	public List<EdgesItem> getEdges(){
		return edges;
	}

	public int getCount(){
		return count;
	}

	public void setEdges(List<EdgesItem> edges){
		this.edges = edges;
	}

	public void setCount(int count){
		this.count = count;
	}
}
