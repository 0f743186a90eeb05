package com.nortenor.screenshare.webvideo.model.yns;

/**
 * One entry of YnsModel's format list.
 */
public class FormatItem{
}
