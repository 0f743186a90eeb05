package com.nortenor.screenshare.webvideo.model.instaDp;

/**
 * One entry of a User's hd_profile_pic_versions.
 */
public class HdProfilePicVersionsItem{
}
