/*
 * Exposes one JSON key, edges, as a list of EdgesItem; the setter stores the given list reference
 * without copying it.
 */
package com.nortenor.screenshare.webvideo.model.instaDp.ww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeSidecarToChildren {

    @SerializedName("edges")
    private List<EdgesItem> edges;

    public List<EdgesItem> getEdges() {
        return edges;
    }

    public void setEdges(List<EdgesItem> edges) {
        this.edges = edges;
    }
}
