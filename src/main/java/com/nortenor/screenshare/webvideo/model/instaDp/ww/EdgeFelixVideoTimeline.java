/*
 * Gson fills the edges list, the page_info object and the count number of one JSON object into
 * these three fields, which callers read or replace through getters and setters; absent keys leave
 * null or 0.
 */
package com.nortenor.screenshare.webvideo.model.instaDp.ww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeFelixVideoTimeline{

	@SerializedName("edges")
	private List<EdgesItem> edges;

	@SerializedName("page_info")
	private PageInfo pageInfo;

	@SerializedName("count")
	private int count;

	public List<EdgesItem> getEdges(){
		return edges;
	}

	public PageInfo getPageInfo(){
		return pageInfo;
	}

	public int getCount(){
		return count;
	}

	public void setEdges(List<EdgesItem> edges){
		this.edges = edges;
	}

	public void setPageInfo(PageInfo pageInfo){
		this.pageInfo = pageInfo;
	}

	public void setCount(int count){
		this.count = count;
	}
}
