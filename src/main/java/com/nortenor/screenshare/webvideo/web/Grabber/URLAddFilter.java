package com.nortenor.screenshare.webvideo.web.Grabber;

import android.content.Context;

import java.util.Locale;

public class URLAddFilter {

    /**
     * True when the page's resources are not to be inspected: the page is not an http(s) page,
     * i.e. the address is blank, the home page (about:blank or its label), or a file:/data: page.
     */
    public static boolean DoNotCheckIf(Context context, String pageUrl) {
        if (pageUrl == null) return true;
        String url = pageUrl.trim().toLowerCase(Locale.ROOT);
        return !url.startsWith("http://") && !url.startsWith("https://");
    }
}
