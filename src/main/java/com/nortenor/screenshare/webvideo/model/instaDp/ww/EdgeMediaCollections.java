/*
 * Holds the edges, page_info and count keys of one JSON object as Gson parses them; edges is typed
 * List<Object>, so each entry arrives as a generic value, such as a map, that callers must cast.
 */
package com.nortenor.screenshare.webvideo.model.instaDp.ww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeMediaCollections{

	@SerializedName("edges")
	private List<Object> edges;

	@SerializedName("page_info")
	private PageInfo pageInfo;

	@SerializedName("count")
	private int count;

	public List<Object> getEdges(){
		return edges;
	}

	public PageInfo getPageInfo(){
		return pageInfo;
	}

	public int getCount(){
		return count;
	}

	public void setEdges(List<Object> edges){
		this.edges = edges;
	}

	public void setPageInfo(PageInfo pageInfo){
		this.pageInfo = pageInfo;
	}

	public void setCount(int count){
		this.count = count;
	}
}
