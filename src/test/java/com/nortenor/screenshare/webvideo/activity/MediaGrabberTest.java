/*
 * Robolectric tests that drive DashboardActivity's own WebView client by hand. Each test starts a
 * page with open, then feeds the client resource loads or a page-finished scan result. It then
 * waits with TestHost.runUntil until the grabbed media reach MediaRegistry.collection and the
 * download buttons' labels. A local HttpServer serves media with known types and sizes for the
 * asserts to compare against. The server is made fresh for each test and stopped afterwards, and
 * the static collection is cleared so that no test sees another's media.
 */
package com.nortenor.screenshare.webvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.TestHost;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import media.MediaCollection;
import media.MediaEntry;
import registry.MediaRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The media grabber's jobs in the browser: the page's part is played through DashboardActivity's own PageWebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class MediaGrabberTest {
    private HttpServer server;
    private DashboardActivity dashboard;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        // setup() takes the activity through create, start and resume, so the WebView and its
        // client exist before any test runs.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        webView = dashboard.findViewById(R.id.simpleWebView);
        // The client comes from the shadow so the tests can call the activity's own callbacks
        // directly, in the order a real page load would.
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The collection is static and outlives the activity, so it must be cleared or the next
        // test would start with this test's media.
        MediaRegistry.collection = null;
    }

    @Test
    public void resourcesThePageLoadsAreInspectedIntoTheCollectionAndTheCounts() {
        // Counts hits on /home.mp4; it must stay zero to show that the resource loaded on
        // about:blank was never requested.
        AtomicInteger skippedRequests = new AtomicInteger();
        server.createContext("/home.mp4", exchange -> {
            skippedRequests.incrementAndGet();
            // A length of -1 sends headers only, a 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        String page = TestHost.serve(server, "/page.html", "text/html", "<html></html>".getBytes());
        String video = TestHost.serve(server, "/clip.mp4", "video/mp4", new byte[2048]);
        String image = TestHost.serve(server, "/pic.jpg", "image/jpeg", new byte[300]);
        String audio = TestHost.serve(server, "/song.mp3", "audio/mpeg", new byte[500]);

        // The home page is not checked.
        open("about:blank");
        // The replace gives the counted /home.mp4 URL on this server, loaded while about:blank is
        // the current page.
        client.onLoadResource(webView, video.replace("clip", "home"));

        open(page);
        client.onLoadResource(webView, audio);
        // The grab finishes later, so the test waits; the main download button is enabled once the
        // collection holds anything.
        TestHost.runUntil(() -> fab(R.id.downloadFab).isEnabled());
        assertEquals(audio, MediaRegistry.collection.getAudios().get(0).getUrl());

        client.onLoadResource(webView, video);
        client.onLoadResource(webView, image);
        // Counts show as " (n) " with spaces and brackets while media are known, but as a bare "0"
        // after a reset, as checked at the end of this test.
        TestHost.runUntil(() -> text(R.id.downloadVideoFabText).equals(" (1) ") && text(R.id.downloadImagesFabText).equals(" (1) "));
        MediaEntry found = MediaRegistry.collection.getVideos().get(0);
        assertEquals(video, found.getUrl());
        assertEquals("clip.mp4", found.getName());
        // The length is a string, matching the 2048 bytes served for clip.mp4.
        assertEquals("2048", found.getLength());
        assertEquals("video/mp4", found.getMime());
        assertEquals(image, MediaRegistry.collection.getImages().get(0).getUrl());
        assertTrue(fab(R.id.downloadVideoFab).isEnabled());
        assertTrue(fab(R.id.downloadImagesFab).isEnabled());
        assertEquals(0, skippedRequests.get());

        // A new page starts an empty collection, and the buttons follow it.
        MediaCollection before = MediaRegistry.collection;
        // The query makes a different URL, so onPageStarted treats it as a new page.
        open(page + "?next");
        assertNotSame(before, MediaRegistry.collection);
        assertTrue(MediaRegistry.collection.getVideos().isEmpty());
        assertFalse(fab(R.id.downloadFab).isEnabled());
        assertEquals("0", text(R.id.downloadVideoFabText));
    }

    @Test
    public void pageScansAtPageEndFindTheFacebookVideoAndTheCustomisedSearchLinks() {
        String image = TestHost.serve(server, "/pic.png", "image/png", new byte[100]);
        String facebook = "https://www.facebook.com/watch/?v=1";
        open(facebook);
        // This image is counted before the scan, but the scan's result leaves the image label at "
        // (0) ".
        client.onLoadResource(webView, image);
        TestHost.runUntil(() -> text(R.id.downloadImagesFabText).equals(" (1) "));

        // onPageFinished makes the client evaluate a script, and pageHtml then answers that
        // script's callback with the page HTML.
        client.onPageFinished(webView, facebook);
        pageHtml("<html><head><meta property=\"og:video\" content=\"https://video.example/v1.mp4\"></head></html>");
        assertEquals("https://video.example/v1.mp4", MediaRegistry.collection.getVideos().get(0).getUrl());
        assertEquals(" (1) ", text(R.id.downloadVideoFabText));
        assertEquals(" (0) ", text(R.id.downloadImagesFabText));

        String ted = "https://www.ted.com/talks/one";
        open(ted);
        client.onPageFinished(webView, ted);
        // The relative src must be resolved against the ted.com host, and the .m3u8 URL is only
        // found inside script text.
        pageHtml("<html><body><video src=\"/media/talk.mp4\"></video>"
                + "<script>var hls = 'https://cdn.example/live/index.m3u8?t=1';</script></body></html>");
        assertEquals(2, MediaRegistry.collection.getVideos().size());
        assertEquals("https://www.ted.com/media/talk.mp4", MediaRegistry.collection.getVideos().get(0).getUrl());
        // A video from a tag gets mime "video", while the stream URL from the script gets "m3u8"
        // and comes second.
        assertEquals("video", MediaRegistry.collection.getVideos().get(0).getMime());
        assertEquals("m3u8", MediaRegistry.collection.getVideos().get(1).getMime());
        assertEquals(" (2) ", text(R.id.downloadVideoFabText));
        assertTrue(fab(R.id.downloadVideoFab).isEnabled());
    }

    @Test
    public void theDownloadMenuOpensAndClosesAndOpensTheGrabbedLists() {
        open("http://localhost/page");
        // The media are added straight to the collection the page start created, skipping the
        // network.
        MediaRegistry.collection.addVideo(null, "http://localhost/a.mp4", "a.mp4", "10", "video/mp4");
        MediaRegistry.collection.addImage(null, "http://localhost/b.jpg", "b.jpg", "10", "image/jpeg");
        // onPageFinished and the idle bring the button labels up to date with the two added
        // entries.
        client.onPageFinished(webView, "http://localhost/page");
        shadowOf(Looper.getMainLooper()).idle();

        // The first click opens the menu, making the video and image buttons and their labels
        // visible.
        dashboard.findViewById(R.id.downloadFab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fab(R.id.downloadVideoFab).getVisibility());
        assertEquals(View.VISIBLE, fab(R.id.downloadImagesFab).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.downloadVideoFabText).getVisibility());
        assertEquals(" (1) ", text(R.id.downloadImagesFabText));

        // Each list button starts ViewPagerActivity, telling it which list to show through the
        // "type" extra.
        fab(R.id.downloadVideoFab).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("VIDEO", started.getStringExtra("type"));
        fab(R.id.downloadImagesFab).performClick();
        assertEquals("IMAGE", shadowOf(dashboard).getNextStartedActivity().getStringExtra("type"));

        dashboard.findViewById(R.id.downloadFab).performClick();
        // Idling for a second gives the menu time to close before the buttons are checked for
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, fab(R.id.downloadVideoFab).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.downloadImagesFabText).getVisibility());
    }

    /** The browser starts loading the page. */
    private void open(String url) {
        // loadUrl on the shadow WebView does not call the client, so onPageStarted is called here
        // by hand.
        webView.loadUrl(url);
        client.onPageStarted(webView, url, null);
    }

    /** The page's HTML, as the WebView hands the scan's script result to its callback. */
    private void pageHtml(String html) {
        ShadowWebView shadow = shadowOf(webView);
        // evaluateJavascript hands its callback a JSON-encoded string, so the HTML is quoted as a
        // JSON string literal first.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(org.json.JSONObject.quote(html));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View fab(int id) {
        return dashboard.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }
}
