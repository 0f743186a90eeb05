package com.nortenor.screenshare.webvideo.model.instaDp;

/**
 * The hd_profile_pic_url_info object of a User.
 */
public class HdProfilePicUrlInfo{
}
