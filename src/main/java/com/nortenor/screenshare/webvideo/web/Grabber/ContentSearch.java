/*
 * run brackets the inspection with the start and finish callbacks and with InspectionTracker's
 * counter, so onFinishedInspectingURL fires even when inspect returns early or throws. inspect
 * sends at most two requests through open, HEAD and then GET, and reads only the response headers.
 * It classifies the Content-Type and calls exactly one found callback, or none. A connection it
 * gets is disconnected before run reports the finish.
 */
package com.nortenor.screenshare.webvideo.web.Grabber;

import android.content.Context;
import android.net.Uri;
import android.text.format.Formatter;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import inspection.InspectionTracker;

/**
 * Inspects one resource a page loads, off the UI thread: it asks the server for the resource's
 * headers (HEAD, or a GET whose body is not read when HEAD fails) and reports a video, image or
 * audio by the reply's Content-Type. Unreachable resources and other types report nothing.
 * <p>
 * The found callbacks get: headers, the request headers sent ("Name: value" lines: Referer, and
 * the WebView's Cookie when there is one); url, the resource URL; name, from Content-Disposition,
 * else the URL's last path segment, else the page title; length, the Content-Length in bytes as
 * text, or null when unknown; mime, the Content-Type without parameters; isPlaylist, true for an HLS
 * playlist (an mpegurl type, reported as video); fileSize, the length for display (e.g. "1.5 MB"),
 * or null; lengthUnknown, true when the length is unknown.
 */
public abstract class ContentSearch extends Thread {
    /**
     * Used as both the connect and the read timeout for each of the up to two requests.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * Captures the filename value with or without quotes, up to a quote or semicolon; attachment;
     * filename="clip one.mp4" gives clip one.mp4.
     */
    private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?",
            Pattern.CASE_INSENSITIVE);

    private final Context context;
    private final String url;
    private final String pageUrl;
    private final String pageTitle;

    public ContentSearch(Context context, String url, String pageUrl, String pageTitle) {
        this.context = context;
        this.url = url;
        this.pageUrl = pageUrl;
        this.pageTitle = pageTitle;
    }

    public abstract void onStartInspectingURL();

    /** finishedAll: no other inspection is still in flight. */
    public abstract void onFinishedInspectingURL(boolean finishedAll);

    public abstract void onVideoFound(String headers, String url, String name, String length, String mime, boolean isPlaylist, String fileSize, boolean lengthUnknown);

    public abstract void onImageFound(String headers, String url, String name, String length, String mime, boolean isPlaylist, String fileSize, boolean lengthUnknown);

    public abstract void onAudioFound(String headers, String url, String name, String length, String mime, boolean isPlaylist, String fileSize, boolean lengthUnknown);

    @Override
    public void run() {
        onStartInspectingURL();
        // begin runs after the start callback and end runs in finally, so every begin is paired
        // with one end and the count falls to zero when the last thread finishes.
        InspectionTracker.begin();
        try {
            inspect();
        } finally {
            onFinishedInspectingURL(InspectionTracker.end());
        }
    }

    private void inspect() {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        // Only http and https are inspected, in any case; a null URL, a URL with no scheme, or
        // data: and blob: URLs report nothing, though the finish callback still fires.
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return;
        }
        // Built as newline-separated "Name: value" lines; the same string is sent with each
        // request and handed to the callbacks. It holds the Referer line, the Cookie line, both
        // joined by a newline, or is empty when neither applies.
        String headers = pageUrl == null ? "" : "Referer: " + pageUrl;
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) headers += (headers.isEmpty() ? "" : "\n") + "Cookie: " + cookie;

        // HEAD comes first so no body is fetched. A server that fails it or answers 400 or above
        // gets one GET, whose body is never read.
        HttpURLConnection connection = open("HEAD", headers);
        if (connection == null) connection = open("GET", headers);
        if (connection == null) return;
        try {
            String contentType = connection.getContentType();
            if (contentType == null) return;
            // Drops everything after the first semicolon and folds case, so "Video/MP4; codecs=x"
            // gives video/mp4. Both application/vnd.apple.mpegurl and audio/x-mpegurl end in
            // mpegurl, so both count as playlists and are reported as video.
            String mime = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
            boolean isPlaylist = mime.endsWith("mpegurl");
            boolean video = isPlaylist || mime.startsWith("video/");
            if (!video && !mime.startsWith("image/") && !mime.startsWith("audio/")) return;

            String length = connection.getHeaderField("Content-Length");
            String fileSize = null;
            // A Content-Length that does not parse as a whole number is treated as missing, which
            // leaves length and fileSize null and lengthUnknown true.
            if (length != null) {
                try {
                    fileSize = Formatter.formatShortFileSize(context, Long.parseLong(length.trim()));
                } catch (NumberFormatException e) {
                    length = null;
                }
            }
            String name = name(connection.getHeaderField("Content-Disposition"));

            if (video) {
                onVideoFound(headers, url, name, length, mime, isPlaylist, fileSize, length == null);
            } else if (mime.startsWith("image/")) {
                onImageFound(headers, url, name, length, mime, false, fileSize, length == null);
            } else {
                onAudioFound(headers, url, name, length, mime, false, fileSize, length == null);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The connection after the request is answered below 400, or null. */
    private HttpURLConnection open(String method, String headers) {
        // A failure of any kind, including a malformed URL or a response code of 400 or more,
        // disconnects and returns null; any code below 400 counts as success, including a redirect
        // the connection did not follow itself.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Each line is split at its first ": "; a line without one, such as the empty string
            // when there are no headers, is skipped.
            for (String header : headers.split("\n")) {
                int colon = header.indexOf(": ");
                if (colon > 0) connection.setRequestProperty(header.substring(0, colon), header.substring(colon + 2));
            }
            if (connection.getResponseCode() < 400) return connection;
        } catch (IOException | RuntimeException ignored) {
        }
        if (connection != null) connection.disconnect();
        return null;
    }

    private String name(String contentDisposition) {
        if (contentDisposition != null) {
            Matcher matcher = FILENAME.matcher(contentDisposition);
            if (matcher.find()) return matcher.group(1).trim();
        }
        // Last path segment next, so /v/clip.mp4 gives clip.mp4; when there is no segment,
        // pageTitle is returned as it was passed in.
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment != null && !segment.isEmpty()) return segment;
        return pageTitle;
    }
}
