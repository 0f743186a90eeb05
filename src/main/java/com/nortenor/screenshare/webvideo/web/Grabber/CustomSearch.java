/*
 * Search scans text with one regular expression, resolves each match against the page URL and
 * keeps the first occurrence of each absolute URL, in page order. unquote first turns a JSON
 * string literal back into raw HTML.
 */
package com.nortenor.screenshare.webvideo.web.Grabber;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import media.MediaItem;

public class CustomSearch {
    // A video link: a quoted string (an attribute value or a string in a script) whose path ends
    // in a video extension or .m3u8, with an optional query or fragment.
    private static final Pattern VIDEO_LINK = Pattern.compile(
            "[\"']([^\"'\\s<>\\\\]*?\\.(mp4|m4v|webm|mkv|mov|3gp|flv|m3u8)(?:[?#][^\"'\\s<>\\\\]*)?)[\"']",
            Pattern.CASE_INSENSITIVE);

    /**
     * The video links in a page's HTML, made absolute against pageUrl, each once. The HTML may be
     * the JSON string that WebView.evaluateJavascript gives.
     */
    public static List<MediaItem> Search(Context context, String pageUrl, String html) {
        List<MediaItem> videos = new ArrayList<>();
        if (html == null) return videos;
        // The pattern excludes backslashes, so slashes that scripts escape as \/ are turned into
        // plain slashes before matching.
        html = unquote(html).replace("\\/", "/");

        URL base = null;
        try {
            // A malformed or null pageUrl leaves base null; relative links then fail to resolve
            // and are skipped, so only absolute links remain.
            base = new URL(pageUrl);
        } catch (MalformedURLException ignored) {
        }

        Set<String> seen = new LinkedHashSet<>();
        Matcher matcher = VIDEO_LINK.matcher(html);
        while (matcher.find()) {
            String url;
            try {
                // &amp; is decoded because attribute values carry it escaped; for a page at
                // /p/index.html, v/a.mp4 resolves to /p/v/a.mp4 on the same host.
                url = new URL(base, matcher.group(1).replace("&amp;", "&")).toString();
            } catch (MalformedURLException e) {
                continue;
            }
            if (seen.add(url)) {
                videos.add(new MediaItem(url, matcher.group(2).toLowerCase(Locale.ROOT).equals("m3u8")));
            }
        }
        return videos;
    }

    private static String unquote(String html) {
        // Only input that starts with a double quote is parsed; anything that does not read as a
        // single JSON string is returned unchanged.
        if (!html.startsWith("\"")) return html;
        try {
            JsonReader reader = new JsonReader(new StringReader(html));
            reader.setLenient(true);
            if (reader.peek() == JsonToken.STRING) return reader.nextString();
        } catch (IOException ignored) {
        }
        return html;
    }
}
