/*
 * Tests when the app-open ad manager loads an ad and when it shows one. AppOpenAd.load is shadowed
 * by RecordedAppOpenAd, which records loads made with the application context. When fill is set,
 * the first such load returns an ad whose show records the activity and then reports a failure.
 * Every other load goes on to the real static method. Remote config supplies the ad unit id, and
 * ProcessLifecycleOwnerInitializer is set up so process foreground and background events reach the
 * manager.
 */
package com.nortenor.screenshare.webvideo.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.nortenor.screenshare.webvideo.activity.DashboardActivity;
import com.nortenor.screenshare.webvideo.activity.PlashActivity;
import com.nortenor.screenshare.webvideo.app.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppOpenManagerTest.RecordedAppOpenAd.class, instrumentedPackages = "com.google.android.gms.ads.appopen")
public class AppOpenManagerTest {
    @Before
    public void forgetRecordedAds() {
        // The recorded lists and fill are static and outlive each test, so they are reset before
        // every test.
        RecordedAppOpenAd.appLoads.clear();
        RecordedAppOpenAd.shownOn.clear();
        RecordedAppOpenAd.fill = false;
    }

    @Test
    public void processStartLoadsTheOpenAdOverTheCurrentActivityButLeavesTheSplashAlone() {
        // The remote config names the ad unit that every expected load below asks for.
        MyApplication.Companion.getInstance().getPreferences().setRemoteConfig("{\"adAppOpenAdId1\":\"open-1\"}");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        ActivityController<PlashActivity> splash = Robolectric.buildActivity(PlashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash screen coming up at process start triggers no load.
        assertEquals(List.of(), RecordedAppOpenAd.appLoads);

        splash.pause().stop();
        // Waiting one second lets the process lifecycle report a stop after the splash stops. The
        // dashboard starting afterwards then counts as a return to the foreground, and it loads
        // the configured unit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertEquals(List.of("open-1"), RecordedAppOpenAd.appLoads);
    }

    @Test
    public void aLoadedAdShowsOverTheLiveScreenAfterAnotherClosedAndOneThatFailsToShowIsLoadedAfresh() {
        MyApplication.Companion.getInstance().getPreferences().setRemoteConfig("{\"adAppOpenAdId1\":\"open-1\"}");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // With fill set, the first application-context load hands back the ad that fails to show.
        RecordedAppOpenAd.fill = true;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The process coming to the foreground with the first activity makes the first load.
        assertEquals(List.of("open-1"), RecordedAppOpenAd.appLoads);

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop().destroy();
        second.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Restarting brings the process back to the foreground with an ad in hand, so the ad is
        // shown over the second activity. The failed show makes the manager load the unit again,
        // giving the second entry.
        second.restart();
        assertEquals(List.of(second.get()), RecordedAppOpenAd.shownOn);
        assertEquals(List.of("open-1", "open-1"), RecordedAppOpenAd.appLoads);
        // The process lifecycle is one for all tests: leave it stopped
        second.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Notes the ad units asked for on the Application's behalf (AppOpenManager's loads), then loads as the stand-in does. */
    @Implements(AppOpenAd.class)
    public static class RecordedAppOpenAd {
        /**
         * Ad unit ids of loads made with the application context, in call order.
         */
        static final List<String> appLoads = new ArrayList<>();
        /**
         * Activities the filled ad was shown on.
         */
        static final List<Activity> shownOn = new ArrayList<>();
        /** Set: the first load on the Application's behalf gives an ad, which fails to show. */
        static boolean fill;

        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
            // Only application-context loads are recorded; loads made with any other context pass
            // through unchanged.
            if (context == RuntimeEnvironment.getApplication()) {
                appLoads.add(adUnitId);
                // A size of 1 means the load just recorded is the first one, so only that load is
                // filled.
                if (fill && appLoads.size() == 1) {
                    callback.onAdLoaded(new AppOpenAd() {
                        private FullScreenContentCallback shown;

                        @Override
                        public void show(Activity activity) {
                            shownOn.add(activity);
                            // The failure goes to the callback the manager registered, which
                            // drives its reload.
                            shown.onAdFailedToShowFullScreenContent(new AdError(0, "Not shown.", "test"));
                        }

                        @Override
                        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                            shown = callback;
                        }
                    });
                    return;
                }
            }
            // Calls the real static load past this shadow, so the call does not come back here.
            reflector(AppOpenAdReflector.class).load(context, adUnitId, request, orientation, callback);
        }
    }

    /**
     * Reaches AppOpenAd's own static load; Direct makes the call skip the shadow.
     */
    @ForType(AppOpenAd.class)
    interface AppOpenAdReflector {
        @Static
        @Direct
        void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAd.AppOpenAdLoadCallback callback);
    }
}
