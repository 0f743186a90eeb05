/*
 * Robolectric tests of PlashActivity's start-up path. The splash gets a remote config, from a
 * server or from the one stored in preferences. It shows a terms dialog until the terms are
 * accepted, then runs the open-ad chain and the version check. That check either starts
 * DashboardActivity or shows an update dialog. Most tests store a config JSON, start the splash
 * with startSplash, and then assert on the latest showing dialog or the next started activity. The
 * config parser is reached through the activity's configCallback field, called directly or through
 * HttpRequestTask against a local HttpServer. forgetStaticState runs before and after every test.
 */
package com.nortenor.screenshare.webvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.microsoft.appcenter.AppCenter;
import com.nortenor.screenshare.webvideo.AppLauncher;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.TestHost;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.RemoteConfigModel;
import com.nortenor.screenshare.webvideo.utils.AdsUtils;
import com.nortenor.screenshare.webvideo.utils.AppPreferences;
import com.nortenor.screenshare.webvideo.utils.HttpRequestTask;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start-up jobs: launch, remote config, terms, open ad, version check and update dialog. */
@RunWith(RobolectricTestRunner.class)
public class PlashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app keeps its config and preferences store in statics, which outlive a test's Application. */
    @Before
    @After
    public void forgetStaticState() {
        // The store field is private, so it is cleared by reflection.
        ReflectionHelpers.setStaticField(MyApplication.class, "preferencesStore", null);
        MyApplication.Companion.setRemoteConfig(null);
    }

    @Test
    public void launchSetsUpTheServicesAndTheSplashCarriesOnWithoutAReachableConfig() throws Exception {
        // These hold before any activity starts, so the services must already be set up when the
        // test Application is created.
        assertTrue(AppCenter.isConfigured());
        assertEquals(1, FirebaseApp.getApps(app).size());
        // AppLauncher.launch returns the activity that the launch brought up, which must be the
        // splash.
        Activity splash = AppLauncher.launch();
        assertTrue(splash instanceof PlashActivity);
        assertTrue(AppLauncher.visibleTexts(splash.getWindow().getDecorView()).contains(app.getString(R.string.app_name)));
        // The config host can't be reached: with nothing stored the splash goes on to the terms
        TestHost.runUntil(() -> showingDialog() != null);
        // The accept_term checkbox marks the terms dialog, as opposed to the update dialog.
        assertNotNull(showingDialog().findViewById(R.id.accept_term));
        assertNull(MyApplication.Companion.getRemoteConfig());
    }

    @Test
    public void configFromTheServerIsParsedSavedWithTheCustomIdsAndReadByTheWholeApp() throws Exception {
        PlashActivity splash = startSplash();
        HttpServer server = TestHost.server();
        try {
            // The custom ids are served on their own URL, which the main config names in
            // externalThirdAPI, so a second fetch has to follow the first.
            String custom = TestHost.serve(server, "/custom", "application/json",
                    "{\"openapp\":\"open-custom\",\"banner\":\"banner-custom\"}".getBytes());
            String config = TestHost.serve(server, "/config", "application/json", ("{\"adAppOpen\":[{\"adId\":\"open-1\"}],"
                    + "\"appPrivacyUrl\":\"https://privacy.example/p\",\"versionCheck\":true,\"versionName\":\"1.1\",\"versionCode\":\"2\","
                    + "\"versionUpdateMsgImage\":[{\"downloadUrl\":\"https://img.example/u.png\"}],\"externalThirdAPI\":\"" + custom + "\"}").getBytes());
            // The callback is taken by reflection so that the served JSON goes through the
            // activity's own parser.
            new HttpRequestTask(splash, 0, config, null, ReflectionHelpers.getField(splash, "configCallback")).execute();
            // Waiting for the custom open id covers both fetches, since that value only comes from
            // the second request.
            TestHost.runUntil(() -> stored() != null && "open-custom".equals(stored().getOpenAdCustom()));
        } finally {
            // The server is stopped even if the wait fails, so its port is not left open for later
            // tests.
            server.stop(0);
        }
        RemoteConfigModel saved = stored();
        assertEquals("open-1", saved.getAdAppOpenAdId1());
        assertEquals("banner-custom", saved.getBannerCustom());
        assertEquals("https://privacy.example/p", saved.getPrivacyPolicy());
        assertEquals("1.1", saved.getVersionName());
        // The versionCode string "2" comes out as the int 2.
        assertEquals(2, saved.getVersionCode());
        assertEquals("https://img.example/u.png", saved.getVersionUpdateMsgImage());
        // One config object is shared by the splash, MyApplication and AdsUtils, so all three see
        // the same values.
        RemoteConfigModel inUse = PlashActivity.getRemoteConfig(splash);
        assertSame(inUse, MyApplication.Companion.getRemoteConfig());
        assertSame(inUse, AdsUtils.getRemoteConfig());
        assertEquals("open-custom", inUse.getOpenAdCustom());
    }

    @Test
    public void parserRules() throws Exception {
        PlashActivity splash = startSplash();
        HttpRequestTask.RequestCallback parser = ReflectionHelpers.getField(splash, "configCallback");

        // Array entries fill the numbered ids in order: two banners fill Id1 and Id2, while a
        // single native entry leaves Id2 null.
        parser.onResponse("{\"adBanner\":[{\"adId\":\"b1\"},{\"adId\":\"b2\"}],\"adNative\":[{\"adId\":\"n1\"}],"
                + "\"appPrivacyUrl\":\"null\",\"versionCode\":\"7\",\"versionName\":\"2.0\"}");
        RemoteConfigModel config = PlashActivity.getRemoteConfig(splash);
        assertEquals("b1", config.getAdBannerAdId1());
        assertEquals("b2", config.getAdBannerAdId2());
        assertEquals("n1", config.getAdNativeAdId1());
        assertNull(config.getAdNativeAdId2());
        // The literal string "null" for the privacy URL is stored as an empty string.
        assertEquals("", config.getPrivacyPolicy());
        assertEquals(7, config.getVersionCode());

        // A missing adId ends the parse: what came before stays, what follows is not read
        parser.onResponse("{\"appPrivacyUrl\":\"https://privacy.example/p\",\"adBanner\":[{\"adId\":\"b1\"},{\"id\":\"x\"}],\"versionName\":\"2.0\"}");
        config = PlashActivity.getRemoteConfig(splash);
        // Fields read before the broken entry, such as the privacy URL, are kept, while
        // versionName after it stays null.
        assertEquals("https://privacy.example/p", config.getPrivacyPolicy());
        assertEquals("b1", config.getAdBannerAdId1());
        assertNull(config.getAdBannerAdId2());
        assertNull(config.getVersionName());

        // A non-numeric versionCode fails the request: the stored config is used and kept
        prefs().setRemoteConfig("{\"versionName\":\"1.5\"}");
        // The dialog already showing is remembered, so the wait below only ends when the failed
        // request leads to a new one.
        Dialog before = showingDialog();
        HttpServer server = TestHost.server();
        try {
            String url = TestHost.serve(server, "/config", "application/json", "{\"versionName\":\"2.0\",\"versionCode\":\"x2\"}".getBytes());
            new HttpRequestTask(splash, 0, url, null, parser).execute();
            TestHost.runUntil(() -> showingDialog() != null && showingDialog() != before);
        } finally {
            server.stop(0);
        }
        // Both the config in use and the stored one still hold the stored 1.5, not the 2.0 from
        // the failed response.
        assertEquals("1.5", MyApplication.Companion.getRemoteConfig().getVersionName());
        assertEquals("1.5", stored().getVersionName());
    }

    @Test
    public void termsAskForTheTickLinkThePrivacyPageAndExit() {
        // The stored form names the field privacyPolicy, while the server JSON calls it
        // appPrivacyUrl.
        prefs().setRemoteConfig("{\"privacyPolicy\":\"https://privacy.example/p\"}");
        PlashActivity splash = startSplash();
        Dialog terms = showingDialog();

        // With the box unticked, Get Started only shows a toast: the dialog stays and nothing is
        // saved.
        terms.findViewById(R.id.btnGetStarted).performClick();
        assertEquals(app.getString(R.string.str_please_accept_out_tearm_and_conditions), ShadowToast.getTextOfLatestToast());
        assertTrue(terms.isShowing());
        assertFalse(prefs().isTermsAccepted());

        // The link text opens the config's privacy URL in a VIEW intent.
        terms.findViewById(R.id.txtHyperText).performClick();
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy.example/p", privacy.getDataString());

        // Exit closes the dialog and finishes the splash.
        terms.findViewById(R.id.txtExit).performClick();
        assertFalse(terms.isShowing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void acceptedTermsWithWifiGoOnToTheOpenAdAndTheVersionCheck() {
        TestHost.setWifi(true);
        // A forced update makes the version check stop at the update dialog, so it shows that the
        // chain got past the open ad.
        prefs().setRemoteConfig("{\"versionForceUpdate\":true}");
        PlashActivity splash = startSplash();
        Dialog terms = showingDialog();
        ((CheckBox) terms.findViewById(R.id.accept_term)).setChecked(true);
        terms.findViewById(R.id.btnGetStarted).performClick();

        assertTrue(prefs().isTermsAccepted());
        // The update dialog is told apart from the terms dialog by its btnUpdate view.
        TestHost.runUntil(() -> showingDialog() != null && showingDialog().findViewById(R.id.btnUpdate) != null);
        // No activity starts while the forced update dialog is up.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void openAdTriesThePrimaryThenTheCustomIdThenMovesOn() {
        // No config: the chain completes at once
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record that the completion ran.
        boolean[] completed = {false};
        // With no config there is no ad to try, so the callback must have run before loadOpenAd
        // returns.
        AdsUtils.controller.loadOpenAd(activity, () -> completed[0] = true);
        assertTrue(completed[0]);

        prefs().setRemoteConfig("{\"adAppOpenAdId1\":\"open-1\",\"openAdCustom\":\"open-custom\"}");
        prefs().setTermsAccepted(true);
        PlashActivity splash = startSplash();
        assertDashboardOpened(splash);
        // Each log message is cut at " :" and only the open-app request names are kept, to check
        // which ids were tried and in what order.
        List<String> requests = ShadowLog.getLogsForTag("AdsUtils").stream()
                .map(log -> log.msg.split(" :")[0]).filter(msg -> msg.endsWith("OpenAppReq")).collect(Collectors.toList());
        // The primary id is tried first and the custom id second, and the dashboard then opens.
        assertEquals(List.of("onAdOpenAppReq", "onAdCustomOpenAppReq"), requests);
    }

    @Test
    public void versionCheckBranches() {
        prefs().setTermsAccepted(true);
        // Without a stored config there is nothing to check, so the dashboard opens.
        assertDashboardOpened(startSplash());
        assertDashboardOpened(startSplashWith("{\"versionCheck\":true,\"versionName\":\"1.0\",\"versionCode\":1}"));
        // With versionCode 1 the check lets the user through whatever the versionName.
        assertDashboardOpened(startSplashWith("{\"versionCheck\":true,\"versionName\":\"1.1\",\"versionCode\":1}"));

        // A forced update or a suspended app shows the message with Later disabled, while a newer
        // versionCode leaves Later enabled.
        assertUpdateOffered(startSplashWith("{\"versionForceUpdate\":true,\"versionUpdateMsg\":\"Must update\"}"), "Must update", false);
        assertUpdateOffered(startSplashWith("{\"appSuspend\":true,\"versionUpdateMsg\":\"Suspended\"}"), "Suspended", false);
        assertUpdateOffered(startSplashWith("{\"versionCheck\":true,\"versionName\":\"1.0.1\",\"versionCode\":2,\"versionUpdateMsg\":\"Fix\"}"), "Fix", true);
        PlashActivity splash = startSplashWith("{\"versionCheck\":true,\"versionName\":\"1.1\",\"versionCode\":2,\"versionUpdateMsg\":\"New\"}");
        assertUpdateOffered(splash, "New", true);
        // Later skips the offered update and goes on to the dashboard.
        showingDialog().findViewById(R.id.btnLater).performClick();
        assertDashboardOpened(splash);

        // Once that version is installed, the same config lets the user through
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 2;
        installed.versionName = "1.1";
        assertDashboardOpened(startSplashWith("{\"versionCheck\":true,\"versionName\":\"1.1\",\"versionCode\":2}"));
    }

    @Test
    public void updateOpensTheDownloadOrTheMarketAndReturnsToTheCheck() {
        prefs().setTermsAccepted(true);
        PlashActivity splash = startSplashWith("{\"versionForceUpdate\":true,\"versionDownloadUrl\":\"https://download.example/app.apk\"}");
        showingDialog().findViewById(R.id.btnUpdate).performClick();
        // Update closes the dialog before starting the download view for a result.
        assertNull(showingDialog());
        Intent download = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.example/app.apk", download.getDataString());

        // Back from the browser: the forced update is offered again
        shadowOf(splash).receiveResult(download, Activity.RESULT_CANCELED, null);
        assertNotNull(showingDialog());

        // No app takes the download URL: the market link opens
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nortenor.screenshare.webvideo"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        // Only the market intent gets a resolving activity, so the plain download URL has nothing
        // to open it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        // checkActivities(true) makes starting an intent that no activity resolves throw, which
        // sends the update to the market link.
        shadowOf(app).checkActivities(true);
        showingDialog().findViewById(R.id.btnUpdate).performClick();
        assertEquals(market.getData(), shadowOf(splash).getNextStartedActivityForResult().intent.getData());
    }

    private PlashActivity startSplashWith(String config) {
        prefs().setRemoteConfig(config);
        return startSplash();
    }

    /** Starts the splash and runs until it shows a dialog or starts the next screen. */
    private PlashActivity startSplash() {
        // A dialog left over from an earlier splash is dismissed, so the wait below only sees what
        // the new splash shows.
        Dialog old = showingDialog();
        if (old != null) {
            old.dismiss();
        }
        PlashActivity splash = Robolectric.buildActivity(PlashActivity.class).setup().get();
        // A started activity is only peeked at, so the caller's getNextStartedActivity can still
        // read it.
        TestHost.runUntil(() -> showingDialog() != null || shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    private static void assertDashboardOpened(PlashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static void assertUpdateOffered(PlashActivity splash, String message, boolean laterOffered) {
        Dialog update = showingDialog();
        assertEquals(message, ((TextView) update.findViewById(R.id.txtUpdateMessage)).getText().toString());
        // Later counts as offered when its button is enabled.
        assertEquals(laterOffered, update.findViewById(R.id.btnLater).isEnabled());
        // While the update dialog is up, the splash must not have started the next screen.
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    private static Dialog showingDialog() {
        // Only the most recent dialog is considered, and only while it is still showing, so a
        // dismissed one counts as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static AppPreferences prefs() {
        return MyApplication.Companion.getInstance().getPreferences();
    }

    private static RemoteConfigModel stored() {
        return MyApplication.getStoredRemoteConfig();
    }
}
