/*
 * Loads an app-open full-screen ad and shows it whenever the app process comes to the foreground.
 * Activity callbacks track the current activity, and ProcessLifecycleOwner delivers process
 * ON_START to onStart. onStart calls showAd unless the current activity's local class name
 * contains PlashActivity. showAd shows a loaded ad, or starts loadAd when none is ready. After the
 * ad is dismissed or fails to show, it is dropped and the next load starts, so one ad is kept
 * ready between foregrounds.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.RemoteConfigModel;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * A non-null value means an ad is loaded and not yet shown. The show callbacks clear it once
     * the ad has been used.
     */
    public AppOpenAd appOpenAd = null;
    /**
     * This flag is static, so every instance shares it. It becomes true only when the ad reports
     * it is on screen, and it is reset on dismiss, show failure or load failure.
     */
    private static boolean isShowingAd = false;
    private long loadTimestamp = 0;
    private final MyApplication application;
    private RemoteConfigModel remoteConfig = null;

    /**
     * Holds the most recently created or resumed activity, which showAd passes to show(). It is
     * cleared when that activity is destroyed, so the field does not keep a destroyed activity.
     */
    private Activity currentActivity;

    /**
     * Both observers are registered at construction, so creating a second instance would make
     * every event be handled twice.
     */
    public AppOpenManager(MyApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        MyApplication.Companion companion = MyApplication.Companion;
        if (companion.getInstance().getPreferences().getRemoteConfig() == null || !companion.getInstance().getPreferences().getRemoteConfig().isEmpty()) {
            // This is only a starting value, because loadAd reads the stored config again before
            // each request.
            remoteConfig = MyApplication.getStoredRemoteConfig();
        }
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A newly created activity counts as current even before it resumes, so it can be the one
        // checked in onStart.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Runs on each process-level start: at launch, and whenever the app comes back from the
     * background. A null current activity still leads to showAd.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AppUtils.logEvent("AppOpenManager","onStart");
        if (currentActivity == null || currentActivity.getLocalClassName() == null
                || !currentActivity.getLocalClassName().contains("PlashActivity")) {
            showAd();
        }
    }
    /**
     * Does nothing while an ad is already held, so repeated calls do not stack requests. The
     * loaded ad arrives later in onAdLoaded, which stores it in appOpenAd.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            AppUtils.logEvent("AppOpenManager","fetchAd: ");
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(appOpenAd);
                        Analytics.trackEvent(AppConfig.adsLogPrefix + AppConfig.openAppManagerLabel + AppConfig.loadedLabel);
                        AppUtils.logEvent("AppOpenManager", "onAdLoaded: ");
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Analytics.trackEvent(AppConfig.adsLogPrefix + AppConfig.openAppManagerLabel + AppConfig.failedLabel);
                        // A failed load clears the showing flag and leaves appOpenAd null, so the
                        // next showAd call starts another load.
                        isShowingAd = false;
                        AppUtils.logEvent("AppOpenManager","error in loading");
                    }
                };
        AdRequest request = buildAdRequest();
        // Read again when the ad is wanted: the config the splash has saved since start-up
        remoteConfig = MyApplication.getStoredRemoteConfig();
        // In test mode the fixed unit id is always used. Otherwise a request goes out only when
        // the config id is non-null, not empty and not the literal text "null". With no usable id,
        // nothing is requested and appOpenAd stays null.
        if (AppConfig.testMode) {
            AppOpenAd.load(
                    application, "ca-app-pub-3940256099942544/3419835294", request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        } else if (remoteConfig != null && remoteConfig.getAdAppOpenAdId1() != null &&
                !remoteConfig.getAdAppOpenAdId1().equalsIgnoreCase("null") && !remoteConfig.getAdAppOpenAdId1().isEmpty()) {
            AppOpenAd.load(
                    application, remoteConfig.getAdAppOpenAdId1(), request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            Analytics.trackEvent(AppConfig.adsLogPrefix + AppConfig.openAppManagerLabel + AppConfig.requestLabel);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Only checks that an ad reference is held.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Shows the ad only when one is held and none is already on screen. In every other case it
     * starts a load instead, so a later call can show.
     */
    public void showAd() {
        if (!isShowingAd && isAdAvailable()) {
            AppUtils.logEvent("AppOpenManager","Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Analytics.trackEvent(AppConfig.adsLogPrefix + AppConfig.openAppManagerLabel + AppConfig.dismissLabel);
                            AppUtils.logEvent("AppOpenManager","onAdDismissedFullScreenContent");
                            // The used ad is dropped before loadAd runs. This lets loadAd pass its
                            // isAdAvailable check and request a fresh ad.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AppUtils.logEvent("AppOpenManager","onAdFailedToShowFullScreenContent: ");
                            Analytics.trackEvent(AppConfig.adsLogPrefix + AppConfig.openAppManagerLabel + AppConfig.failedToShowLabel);
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Analytics.trackEvent(AppConfig.adsLogPrefix + AppConfig.openAppManagerLabel + AppConfig.showLabel);
                            // The flag is set here rather than before show(), so it reflects the
                            // ad actually being on screen.
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            AppUtils.logEvent("AppOpenManager","Can not show ad.");
            loadAd();
        }
    }
}
