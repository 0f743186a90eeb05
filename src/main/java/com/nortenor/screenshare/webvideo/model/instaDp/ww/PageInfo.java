/*
 * Keeps the end_cursor text and the has_next_page flag from a JSON page_info object; when a key is
 * missing, Gson leaves null and false.
 */
package com.nortenor.screenshare.webvideo.model.instaDp.ww;

import com.google.gson.annotations.SerializedName;

public class PageInfo{

	@SerializedName("end_cursor")
	private String endCursor;

	@SerializedName("has_next_page")
	private boolean hasNextPage;

	public String getEndCursor(){
		return endCursor;
	}

	public boolean isHasNextPage(){
		return hasNextPage;
	}

	public void setEndCursor(String endCursor){
		this.endCursor = endCursor;
	}

	public void setHasNextPage(boolean hasNextPage){
		this.hasNextPage = hasNextPage;
	}
}
