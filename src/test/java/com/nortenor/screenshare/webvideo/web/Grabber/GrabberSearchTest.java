/*
 * Tests the grabber's two ways of finding media. ContentSearch inspects one URL on its own thread
 * and reports a start, at most one found item, and a finish through its callbacks. The first test
 * serves fixed replies from a local HTTP server and checks that each reply is classified by its
 * content type. CustomSearch scans page HTML, handed over as a JSON-quoted string, for video links
 * and resolves relative ones against the page URL.
 */
package com.nortenor.screenshare.webvideo.web.Grabber;

import static org.junit.Assert.assertEquals;

import com.nortenor.screenshare.webvideo.TestHost;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import media.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GrabberSearchTest {

    @Test
    public void resourcesAreClassifiedByTheirReply() throws Exception {
        HttpServer server = TestHost.server();
        // A URL is served and then its server is stopped, giving a URL that cannot be reached.
        HttpServer gone = TestHost.server();
        String unreachable = TestHost.serve(gone, "/gone.mp4", "video/mp4", new byte[1]);
        gone.stop(0);
        try {
            String video = TestHost.serve(server, "/clip.mp4", "video/mp4", new byte[2048]);
            String image = TestHost.serve(server, "/pic.jpg", "image/jpeg", new byte[300]);
            String audio = TestHost.serve(server, "/song.mp3", "audio/mpeg; charset=binary", new byte[500]);
            String other = TestHost.serve(server, "/app.js", "application/javascript", new byte[10]);

            // The size text shows 2048 bytes as 2.0 kB, while 300 and 500 bytes stay in bytes. The
            // charset parameter is dropped from the audio MIME type.
            assertEquals(Arrays.asList("start", "video " + video + " clip.mp4 2048 video/mp4 2.0 kB", "finish"), inspect(video));
            assertEquals(Arrays.asList("start", "image " + image + " pic.jpg 300 image/jpeg 300 B", "finish"), inspect(image));
            assertEquals(Arrays.asList("start", "audio " + audio + " song.mp3 500 audio/mpeg 500 B", "finish"), inspect(audio));
            // A non-media type and an unreachable URL both report only start and finish.
            assertEquals(Arrays.asList("start", "finish"), inspect(other));
            assertEquals(Arrays.asList("start", "finish"), inspect(unreachable));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void customSearchFindsThePageVideoLinks() {
        // The page holds a video tag with a relative source, a link with an entity-escaped query,
        // an image, and a script that names a playlist and repeats the video path.
        String html = "<html><body><video src=\"/media/talk.mp4\"></video>"
                + "<a href=\"https://cdn.example/v/clip.webm?a=1&amp;b=2\">clip</a><img src=\"/poster.jpg\">"
                + "<script>var hls = 'https://cdn.example/live/index.m3u8'; var again = \"/media/talk.mp4\";</script></body></html>";
        // As WebView.evaluateJavascript hands it over: a JSON string.
        List<MediaItem> found = CustomSearch.Search(RuntimeEnvironment.getApplication(), "https://www.ted.com/talks/one",
                org.json.JSONObject.quote(html));

        // Three links are found. The image and the repeated path are skipped, the relative path is
        // resolved against the page's origin, and &amp; is decoded. Only the m3u8 link is flagged
        // as a playlist.
        assertEquals(3, found.size());
        assertEquals("https://www.ted.com/media/talk.mp4", found.get(0).getUrl());
        assertEquals("https://cdn.example/v/clip.webm?a=1&b=2", found.get(1).getUrl());
        assertEquals("https://cdn.example/live/index.m3u8", found.get(2).getUrl());
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(found.get(0).isM3u8(), found.get(1).isM3u8(), found.get(2).isM3u8()));
    }

    /** Runs one inspection on its own thread; what it reported, in order. */
    private static List<String> inspect(String url) {
        // A copy-on-write list, because the search thread appends events while the test thread
        // polls them.
        List<String> events = new CopyOnWriteArrayList<>();
        new ContentSearch(RuntimeEnvironment.getApplication(), url, "http://localhost/page", "Page") {
            @Override
            public void onStartInspectingURL() {
                events.add("start");
            }

            @Override
            public void onFinishedInspectingURL(boolean finishedAll) {
                events.add("finish");
            }

            @Override
            public void onVideoFound(String headers, String url, String name, String length, String mime, boolean isPlaylist, String fileSize, boolean lengthUnknown) {
                events.add("video " + url + " " + name + " " + length + " " + mime + " " + fileSize);
            }

            @Override
            public void onImageFound(String headers, String url, String name, String length, String mime, boolean isPlaylist, String fileSize, boolean lengthUnknown) {
                events.add("image " + url + " " + name + " " + length + " " + mime + " " + fileSize);
            }

            @Override
            public void onAudioFound(String headers, String url, String name, String length, String mime, boolean isPlaylist, String fileSize, boolean lengthUnknown) {
                events.add("audio " + url + " " + name + " " + length + " " + mime + " " + fileSize);
            }
        }.start();
        // Waits for the finish event, so the returned list holds everything the inspection
        // reported.
        TestHost.runUntil(() -> events.contains("finish"));
        return events;
    }
}
