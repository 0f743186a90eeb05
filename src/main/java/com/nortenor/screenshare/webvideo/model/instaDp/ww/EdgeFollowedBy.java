package com.nortenor.screenshare.webvideo.model.instaDp.ww;

/**
 * The edge_followed_by object of a User.
 */
public class EdgeFollowedBy{
}
