package com.nortenor.screenshare.webvideo.model.instaDp.ww;

/**
 * One entry of an edge list.
 */
public class EdgesItem{
}
