/*
 * Drives DashboardActivity under Robolectric and plays both sides a device would normally supply:
 * the page's side, where pageLoads commits a history entry and fires the client callbacks, and the
 * host's side, where frames ticks the main looper and steps the drawer's animation. Each test
 * builds a fresh activity with start() and reads results back through the WebView shadow, the
 * address bar's text and view visibility. Some state outlives a single activity: the ad-filter
 * file in the app's files directory and MyApplication's static connected-device list, which the
 * exit test fills and expects emptied.
 */
package com.nortenor.screenshare.webvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.DeviceService;
import com.google.android.material.navigation.NavigationView;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.TestHost;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.utils.AppConfig;
import com.nortenor.screenshare.webvideo.utils.ShareUtils;
import com.nortenor.screenshare.webvideo.web.Grabber.AdBlocker;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** DashboardActivity's browser: home shortcuts, address bar, navigation, drawer, ad blocking, intent links, exit. */
@RunWith(RobolectricTestRunner.class)
public class DashboardBrowserTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are
     * attached and findViewById works. Every call builds a new activity, and the ad-filter test
     * depends on a second call reading back what the first one saved.
     */
    private static DashboardActivity start() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static WebView web(DashboardActivity a) {
        return a.findViewById(R.id.simpleWebView);
    }

    private static AutoCompleteTextView bar(DashboardActivity a) {
        return a.findViewById(R.id.et_search_bar);
    }

    /** The page's part: the WebView commits the URL to its history and tells the app's client. */
    private static void pageLoads(DashboardActivity a, String url) {
        WebView webView = web(a);
        // The history entry has to exist before the callbacks run, or getUrl, canGoBack and the
        // bottom bar's back and forward would have nothing to walk. Started is fired before
        // finished, the order a real page load follows.
        shadowOf(webView).pushEntryToHistory(url);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    /** The host's part: draws frames, which move the drawer until it settles. */
    private static void frames(DashboardActivity a) {
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        // Sixty 16 ms steps come to about 960 ms of simulated time. Nothing draws the view here,
        // so computeScroll is called by hand to advance the drawer's settle animation. The closing
        // idle() runs anything the drawer posts once it comes to rest, so isDrawerOpen can be
        // checked afterwards.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only VISIBLE counts, so GONE and INVISIBLE both read as not visible.
     */
    private static boolean visible(DashboardActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void shortcutsLoadTheirSitesInTheWebLayout() {
        DashboardActivity a = start();
        // ids and urls are parallel arrays: the tile at index i must load the URL at index i, so a
        // new shortcut goes into both at the same position.
        int[] ids = {R.id.app_insta, R.id.app_fb, R.id.appGoogle, R.id.app_veoh, R.id.app_snag_films,
                R.id.app_twitch, R.id.app_imdb, R.id.app_ted};
        String[] urls = {"https://www.instagram.com", "https://www.facebook.com/home.php", "https://www.google.com",
                "http://www.veoh.com", "http://www.snagfilms.com", "https://www.twitch.tv", "https://www.imdb.com",
                "https://www.ted.com"};
        // A file page's scripts keep to their own origin.
        assertFalse(web(a).getSettings().getAllowUniversalAccessFromFileURLs());
        // Each round starts from home, because a shortcut tile is only on screen while homeView is
        // showing.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(R.id.icHomeBottom).performClick();
            assertTrue(visible(a, R.id.homeView));
            a.findViewById(ids[i]).performClick();
            // getLastLoadedUrl is the argument last passed to loadUrl, so this checks what the app
            // requested, not what a page reported.
            assertEquals(urls[i], shadowOf(web(a)).getLastLoadedUrl());
            assertEquals(urls[i], bar(a).getText().toString());
            assertTrue(visible(a, R.id.bottomWithWebLayout));
            assertFalse(visible(a, R.id.homeView));
        }
    }

    @Test
    public void addressBarLoadsUrlsSearchesWordsAndOffersSuggestions() {
        DashboardActivity a = start();
        AutoCompleteTextView bar = bar(a);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

        // Text without a scheme is handed to loadUrl exactly as typed, and the web layout replaces
        // the home view.
        bar.setText("example.com/page");
        bar.dispatchKeyEvent(enter);
        assertEquals("example.com/page", shadowOf(web(a)).getLastLoadedUrl());
        assertTrue(visible(a, R.id.bottomWithWebLayout));

        // Spaces, '&' and '+' make the input a search. Uri.parse decodes the q parameter, so the
        // assertion holds for any encoding that round-trips to the typed words.
        bar.setText("rock & roll c++");
        bar.dispatchKeyEvent(enter);
        assertEquals("rock & roll c++",
                Uri.parse(shadowOf(web(a)).getLastLoadedUrl()).getQueryParameter("q"));

        // Typing offers the text itself and the shortcut sites that contain it; picking one loads it.
        bar.requestFocus();
        bar.setText("ted");
        ListAdapter suggestions = bar.getAdapter();
        // Filtering runs off the main thread, so this polls until the adapter holds exactly two
        // entries. Of the eight shortcut URLs, only the last one contains "ted", which gives the
        // typed text plus one match.
        TestHost.runUntil(() -> suggestions.getCount() == 2);
        assertEquals("ted", suggestions.getItem(0));
        assertEquals("https://www.ted.com", suggestions.getItem(1));
        // The drop-down is shown and the looper idled so the popup's list exists before a row is
        // selected. performCompletion then commits row 1 as if it had been tapped.
        bar.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        bar.setListSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        bar.performCompletion();
        assertEquals("https://www.ted.com", shadowOf(web(a)).getLastLoadedUrl());

        // The page's part: a started page shows its URL and the cancel button, which clears the bar.
        WebViewClient client = shadowOf(web(a)).getWebViewClient();
        client.onPageStarted(web(a), "https://www.ted.com", null);
        assertTrue(visible(a, R.id.btn_search_cancel));
        a.findViewById(R.id.btn_search_cancel).performClick();
        assertEquals("", bar.getText().toString());
        assertFalse(visible(a, R.id.btn_search_cancel));

        // about:blank shows as the home text, which focusing the bar clears.
        client.onPageStarted(web(a), "about:blank", null);
        // about:blank is shown to the user as the R.string.home text rather than the raw URL.
        assertEquals(a.getString(R.string.home), bar.getText().toString());
        // Focus is cleared first so that requestFocus produces a real focus-gained change, which
        // is what empties the bar.
        bar.clearFocus();
        bar.requestFocus();
        assertEquals("", bar.getText().toString());
    }

    @Test
    public void bottomBarWalksHistoryReloadsAndGoesHome() {
        DashboardActivity a = start();
        WebView webView = web(a);
        a.findViewById(R.id.appGoogle).performClick();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // This repeats pageLoads step by step so the progress indicator can be checked between the
        // start and finish callbacks.
        shadowOf(webView).pushEntryToHistory("https://www.google.com");
        client.onPageStarted(webView, "https://www.google.com", null);
        assertTrue(visible(a, R.id.loadingPageProgress));
        client.onPageFinished(webView, "https://www.google.com");
        // One second of simulated time passes before the check, so anything the finish callback
        // posts has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(visible(a, R.id.loadingPageProgress));
        a.findViewById(R.id.app_ted).performClick();
        pageLoads(a, "https://www.ted.com");

        // Back and forward move between the two history entries, and the bar follows the WebView's
        // current URL each time.
        a.findViewById(R.id.icBackBottom).performClick();
        assertEquals("https://www.google.com", webView.getUrl());
        assertEquals("https://www.google.com", bar(a).getText().toString());
        a.findViewById(R.id.icForwardBottom).performClick();
        assertEquals("https://www.ted.com", webView.getUrl());
        assertEquals("https://www.ted.com", bar(a).getText().toString());

        a.findViewById(R.id.icReloadButton).performClick();
        // Exactly one reload is counted, so only the click triggers a reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // Going home loads about:blank and clears history, which is why canGoBack is false
        // afterwards even though two pages were visited.
        a.findViewById(R.id.icHomeBottom).performClick();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.canGoBack());
        assertTrue(visible(a, R.id.homeView));
        assertFalse(visible(a, R.id.bottomWithWebLayout));
        assertEquals("", bar(a).getText().toString());
    }

    @Test
    public void drawerOpensMediaScreensAndAppIntents() {
        DashboardActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        NavigationView nav = a.findViewById(R.id.navView);
        // The menu button toggles the drawer. frames runs after each click so the animation
        // settles before isDrawerOpen is asked.
        a.findViewById(R.id.icMenuButton).performClick();
        frames(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        a.findViewById(R.id.icMenuButton).performClick();
        frames(a);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Without the storage permission the permission screen comes first, with the same extras.
        nav.getMenu().performIdentifierAction(R.id.navVideos, 0);
        // READ_EXTERNAL_STORAGE has not been granted yet, so StorageAccessActivity is started,
        // carrying the same fragment key the media screen would get.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(StorageAccessActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Videos", started.getStringExtra(AppConfig.fragmentRequestKey));
        // The permission is granted on the application, and the activity's later checks see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // items, fragments and titles are parallel arrays: menu item i must send fragment key i
        // and the string of title i.
        int[] items = {R.id.navVideos, R.id.navImages, R.id.navAudios};
        String[] fragments = {"Videos", "Images", "Audios"};
        int[] titles = {R.string.menu_videos, R.string.menu_images, R.string.menu_audios};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            started = shadowOf(a).getNextStartedActivity();
            assertEquals(MediaActivityNew.class.getName(), started.getComponent().getClassName());
            assertEquals(fragments[i], started.getStringExtra(AppConfig.fragmentRequestKey));
            assertEquals(a.getString(titles[i]), started.getStringExtra(AppConfig.titleExtraKey));
        }

        // Privacy policy opens the app's privacy page, with or without a remote config.
        nav.getMenu().performIdentifierAction(R.id.navPrivacyPolicy, 0);
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://privacy-policy.example/privacy.html", started.getDataString());

        nav.getMenu().performIdentifierAction(R.id.navShareApp, 0);
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT, so the share text is
        // read from the inner intent.
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ShareUtils.shareText, send.getStringExtra(Intent.EXTRA_TEXT));

        nav.getMenu().performIdentifierAction(R.id.navRate, 0);
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only the "details?id=<package>" suffix is checked, so both a store-scheme URI and a web
        // URL ending that way pass.
        assertTrue(started.getDataString().endsWith("details?id=" + a.getPackageName()));

        // A site is opened first so that the drawer's Home item has a page to leave.
        a.findViewById(R.id.app_imdb).performClick();
        nav.getMenu().performIdentifierAction(R.id.navHome, 0);
        assertTrue(visible(a, R.id.homeView));
        assertEquals("about:blank", shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void adFiltersComeFromTheSavedFileAndTheShippedListAndBlockMatchedRequests() throws Exception {
        // The blocker is stored with Java serialization in the app's files directory, and the
        // first start() writes it.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad_filters.dat");
        start();
        // Whatever is read back must be an AdBlocker instance.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
            assertTrue(in.readObject() instanceof AdBlocker);
        }

        // A second start reads the saved blocker back; its update fills the filters from the app's list.
        DashboardActivity a = start();
        WebView webView = web(a);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String adUrl = "https://securepubads.g.doubleclick.net/tag/js/ads.js";
        // Filling the filters from the shipped list happens asynchronously, so this polls until
        // the ad URL starts being intercepted.
        TestHost.runUntil(() -> client.shouldInterceptRequest(webView, adUrl) != null);
        // A blocked request gets a response with null data, an empty body in place of the ad.
        assertNull(client.shouldInterceptRequest(webView, adUrl).getData());
        // A null return lets the WebView fetch the request itself. An "/ads/" path alone does not
        // match, so matching is not a plain substring test on "ads".
        assertNull(client.shouldInterceptRequest(webView, "https://www.example.com/ads/banner.png"));
        assertNull(client.shouldInterceptRequest(webView, "https://www.ted.com/talks"));
    }

    @Test
    public void intentLinksOpenTheirAppOrTheFallbackUrl() {
        DashboardActivity a = start();
        WebView webView = web(a);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The link names a custom scheme, a target package and a percent-encoded fallback URL.
        String link = "intent://watch/42#Intent;scheme=tvapp;package=com.tv.app;"
                + "S.browser_fallback_url=https%3A%2F%2Fwww.tv.test%2Fwatch%2F42;end";

        // No activity handles the tvapp scheme yet, so the decoded fallback URL is opened with
        // ACTION_VIEW, and true tells the WebView not to load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.tv.test/watch/42", started.getDataString());

        // Registering an activity whose filter takes ACTION_VIEW with DEFAULT, BROWSABLE and the
        // tvapp scheme makes the parsed intent resolvable.
        ComponentName app = new ComponentName("com.tv.app", "com.tv.app.WatchActivity");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("tvapp");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        started = shadowOf(a).getNextStartedActivity();
        assertEquals("tvapp://watch/42", started.getDataString());
        assertEquals("com.tv.app", started.getPackage());

        // Ordinary https links return false and stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.ted.com/talks"));
    }

    @Test
    public void backClosesTheDrawerThenAsksThenExits() throws Exception {
        DashboardActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        // A device is put into the static connected list so the test can check that exiting clears
        // it.
        MyApplication.Companion.getConnectedDevices().add(new ConnectableDevice("TV",
                InetAddress.getLoopbackAddress().getHostAddress(), Collections.singletonList("DLNA"),
                DeviceService.PairingType.NONE, null));

        a.findViewById(R.id.icMenuButton).performClick();
        frames(a);
        // With the drawer open, the first back only closes it, and no exit toast appears.
        a.onBackPressed();
        frames(a);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, ShadowToast.shownToastCount());

        // The first back with the drawer closed only warns. After 3.1 s the warning has lapsed, so
        // the next back warns again, making two toasts, instead of finishing.
        a.onBackPressed();
        assertEquals("Press back again to Exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        a.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());

        // A back press straight after a warning finishes the activity and empties the
        // connected-device list.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(MyApplication.Companion.getConnectedDevices().isEmpty());
    }
}
