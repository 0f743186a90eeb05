package com.nortenor.screenshare.webvideo.model.instaDp.ww;

/**
 * The edge_follow object of a User.
 */
public class EdgeFollow{
}
