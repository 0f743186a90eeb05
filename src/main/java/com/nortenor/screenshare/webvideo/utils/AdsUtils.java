/*
 * Loads and shows app-open, interstitial and native ads through the Google Mobile Ads SDK, taking
 * ad unit ids and on/off flags from the app's remote config and logging every request to Logcat
 * and App Center Analytics. Each format has a primary unit and a "custom" unit, and the load or
 * show callbacks in this package call back into the shared controller to try the custom unit when
 * the primary one fails. Loaded interstitials live in AppConfig.interstitialAd: load callbacks
 * fill it, showInterstitial reads it, and the dismiss callbacks clear it and start the next load.
 * In test mode the primary loaders skip the remote config and use fixed or resource unit ids.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.model.RemoteConfigModel;

import java.util.Objects;

import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Holds the one shared controller and the native listener it reaches on asynchronous failures. The
 * static helpers at the bottom forward loaded native ads.
 */
public final class AdsUtils {

    /**
     * The only AdController instance, because its constructor is private. Every callback class in
     * this package reaches the loaders through this field.
     */
    public static final AdController controller = new AdController();
    /**
     * Threshold for the pacing counter in showInterstitial. A paced call shows the ad only when
     * AppConfig.skippedInterstitials equals this value.
     */
    private static final int skipsBeforeInterstitial = 6;
    /**
     * Holds the listener from the most recent loadNativeAd or loadCustomNativeAd call. It is
     * overwritten on each call, so notifyFailure reaches whichever listener was stored last, not
     * the one tied to the failing request.
     */
    private static AdController.NativeAdCallback nativeListener = null;

    /**
     * Holds every loader and the show logic for all three ad formats. Its only state lives in
     * static fields of AdsUtils and AppConfig.
     */
    public static final class AdController {

        private AdController() {
        }

        /**
         * Called when the open-app flow ends, whether an ad was dismissed, failed, or never
         * requested. It tells the caller it may continue.
         */
        public interface OpenAdsListener {
            void onComplete();
        }

        /**
         * Called when the interstitial step ends, including the cases where no ad was shown at
         * all.
         */
        public interface AdDismissListener {
            void onDismissed();
        }

        /**
         * onAdLoaded hands over a ready native ad; onAdFailed reports that no unit produced one.
         */
        public interface NativeAdCallback {
            void onAdLoaded(NativeAd nativeAd);

            void onAdFailed();
        }

        /**
         * Static bridge that lets listeners in the package reach the private notifyNativeFailed.
         */
        public static final void notifyFailure(AdController controller) {
            controller.notifyNativeFailed();
        }

        /**
         * Static bridge that lets the primary open-ad callbacks fall back to the private custom
         * loader.
         */
        public static final void loadCustomAds(AdController controller, Activity activity, OpenAdsListener openAdsListener) {
            controller.loadCustomAdsInternal(activity, openAdsListener);
        }

        public final int getSkipsBeforeInterstitial() {
            return skipsBeforeInterstitial;
        }

        public final NativeAdCallback getNativeListener() {
            return AdsUtils.nativeListener;
        }

        public final void setNativeListenerInternal(NativeAdCallback listener) {
            AdsUtils.nativeListener = listener;
        }

        /**
         * Does nothing when no listener is stored. Unlike the direct failure paths in the loaders,
         * an exception thrown by onAdFailed here is not caught.
         */
        private final void notifyNativeFailed() {
            if (getNativeListener() != null) {
                NativeAdCallback callback = getNativeListener();
                if (callback != null) {
                    callback.onAdFailed();
                }
            }
        }

        /**
         * Loads the custom interstitial unit; it is the fallback used by
         * InterstitialActivityLoadCallback. A load starts only when the custom id is non-blank and
         * interstitialStatus is true. Every other case clears AppConfig.interstitialAd, so
         * showInterstitial finds no ad. The method has no test-mode branch.
         */
        public final void loadInterstitial(Activity activity) {
            RemoteConfigModel rc = getRemoteConfig();
            // Stays null only when no branch handled the request, for example when the config is
            // null. The check after the if-block then clears the stored ad.
            Unit unit = null;
            if (rc != null) {
                String configuredId = rc.getInterstitialCustom();
                if (configuredId != null && !StringsKt.isBlank(configuredId)) {
                    CharSequence configuredIdText = rc.getInterstitialCustom();
                    if (configuredIdText != null && configuredIdText.length() > 0 && rc.getInterstitialStatus()) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        RemoteConfigModel rc2 = getRemoteConfig();
                        if (rc2 != null) {
                            String adUnitId = rc2.getInterstitialCustom();
                            if (adUnitId != null) {
                                // The ad arrives later in InterstitialLoadCallback, which stores
                                // it in AppConfig.interstitialAd.
                                InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialLoadCallback());
                                String logInterstitialReq = AppConfig.customAdsTitle + AppConfig.interstitialLabel + AppConfig.requestLabel;
                                Log.e("AdsUtils", "onAdToReq : " + logInterstitialReq);
                                Analytics.trackEvent(logInterstitialReq);
                                unit = Unit.INSTANCE;
                            }
                        }
                    } else {
                        AppConfig.interstitialAd = null;
                        unit = Unit.INSTANCE;
                    }
                } else {
                    AppConfig.interstitialAd = null;
                    unit = Unit.INSTANCE;
                }
            }
            if (unit == null) {
                AppConfig.interstitialAd = null;
            }
        }

        /**
         * Loads the custom app-open unit as the last step of the open-ad flow. Each path that
         * starts no load calls onComplete directly: no config, a blank id, or getOpenAdStatus
         * false. A started load ends in AppOpenLoadCallback and AppOpenFullScreenCallback.
         */
        private final void loadCustomAdsInternal(Activity activity, OpenAdsListener openAdsListener) {
            Log.e("AdsUtils", "laodCustomAds: ");
            // This callback shows the ad as soon as it loads, on the same activity.
            AppOpenLoadCallback callback = new AppOpenLoadCallback(activity, openAdsListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Test mode loads a fixed unit id and returns before the config is read or any
            // analytics event is sent.
            if (AppConfig.testMode) {
                AppOpenAd.load(activity, "ca-app-pub-3940256099942544/3419835294", adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, callback);
                return;
            }
            RemoteConfigModel rc = getRemoteConfig();
            Unit unit = null;
            if (rc != null) {
                String configuredId = rc.getOpenAdCustom();
                if (configuredId == null || StringsKt.isBlank(configuredId)) {
                    openAdsListener.onComplete();
                    unit = Unit.INSTANCE;
                } else {
                    CharSequence configuredIdText = rc.getOpenAdCustom();
                    if (configuredIdText != null && configuredIdText.length() > 0 && rc.getOpenAdStatus()) {
                        RemoteConfigModel rc2 = getRemoteConfig();
                        if (rc2 != null) {
                            String adUnitId = rc2.getOpenAdCustom();
                            if (adUnitId != null) {
                                AppOpenAd.load(activity, adUnitId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, callback);
                                String logOpenReq = AppConfig.customAdsTitle + AppConfig.openAppLabel + AppConfig.requestLabel;
                                Log.e("AdsUtils", "onAdCustomOpenAppReq : " + logOpenReq);
                                Analytics.trackEvent(logOpenReq);
                                unit = Unit.INSTANCE;
                            }
                        }
                    } else {
                        openAdsListener.onComplete();
                        unit = Unit.INSTANCE;
                    }
                }
            }
            if (unit == null) {
                openAdsListener.onComplete();
            }
        }

        /**
         * Loads the primary native unit. The listener is stored first so that failures routed
         * through notifyFailure reach it. If the primary load fails, NativeAdFailListener retries
         * with loadCustomNativeAd. With no config, a blank id, or getNativeStatus false,
         * onAdFailed is called at once and any exception from it is swallowed.
         */
        public final void loadNativeAd(Activity activity, NativeAdCallback listener) {
            setNativeListenerInternal(listener);
            if (AppConfig.testMode) {
                String nativeId = activity.getResources().getString(R.string.native_ads);
                // Test mode loads the unit id from the native_ads string resource.
                // TestNativeAdListener reports failure straight to the stored listener, with no
                // custom fallback.
                AdLoader adLoader = new AdLoader.Builder(activity, nativeId).forNativeAd((nativeAd) -> onTestNativeAdLoaded(listener, nativeAd)).withAdListener(new TestNativeAdListener()).build();
                adLoader.loadAd(new AdRequest.Builder().build());
                String logRequest = AppConfig.testAdsTitle + AppConfig.nativeLabel + AppConfig.requestLabel;
                Log.e("AdsUtils", "onAdTestNativeReq : " + logRequest);
                Analytics.trackEvent(logRequest);
            } else {
                RemoteConfigModel rc = getRemoteConfig();
                Unit unit = null;
                if (rc != null) {
                    String configuredId = rc.getAdNativeAdId1();
                    if (configuredId == null || StringsKt.isBlank(configuredId)) {
                        try {
                            if (listener != null) {
                                listener.onAdFailed();
                            }
                        } catch (Throwable ignored) {
                            // errors thrown by the listener are ignored
                        }
                        unit = Unit.INSTANCE;
                    } else {
                        CharSequence configuredIdText = rc.getAdNativeAdId1();
                        if (configuredIdText != null && configuredIdText.length() > 0 && rc.getNativeStatus()) {
                            RemoteConfigModel rc2 = getRemoteConfig();
                            String adUnitId = rc2 != null ? rc2.getAdNativeAdId1() : null;
                            // Throws NullPointerException if the config turned null between the
                            // earlier read and this one.
                            Objects.requireNonNull(adUnitId);
                            // A loaded ad is logged and forwarded by onNativeAdLoaded. A failure
                            // goes to NativeAdFailListener, which falls back to the custom unit
                            // with this same listener.
                            AdLoader adLoader = new AdLoader.Builder(activity, adUnitId).forNativeAd((nativeAd) -> onNativeAdLoaded(listener, nativeAd)).withAdListener(new NativeAdFailListener(activity, listener)).build();
                            adLoader.loadAd(new AdRequest.Builder().build());
                            String logNativeReq = AppConfig.adsLogPrefix + AppConfig.nativeLabel + AppConfig.requestLabel;
                            Log.e("AdsUtils", "onAdNativeReq : " + logNativeReq);
                            Analytics.trackEvent(logNativeReq);
                            unit = Unit.INSTANCE;
                        } else {
                            try {
                                if (listener != null) {
                                    listener.onAdFailed();
                                }
                            } catch (Throwable ignored) {
                                // errors thrown by the listener are ignored
                            }
                            unit = Unit.INSTANCE;
                        }
                    }
                }
                if (unit == null) {
                    try {
                        if (listener != null) {
                            listener.onAdFailed();
                        }
                    } catch (Throwable ignored) {
                        // errors thrown by the listener are ignored
                    }
                }
            }
        }

        /**
         * Loads the custom native unit, reached directly or from NativeAdFailListener. It is gated
         * by the same getNativeStatus flag as the primary unit, so with the flag off both paths
         * end in onAdFailed. The method has no test-mode branch.
         */
        public final void loadCustomNativeAd(Activity activity, NativeAdCallback listener) {
            // Storing the listener here makes the notifyFailure call in NativeAdListener reach
            // this listener.
            setNativeListenerInternal(listener);
            RemoteConfigModel rc = getRemoteConfig();
            Unit unit = null;
            if (rc != null) {
                String configuredId = rc.getNativeCustom();
                if (configuredId == null || StringsKt.isBlank(configuredId)) {
                    try {
                        if (listener != null) {
                            listener.onAdFailed();
                        }
                    } catch (Throwable ignored) {
                        // errors thrown by the listener are ignored
                    }
                    unit = Unit.INSTANCE;
                } else {
                    CharSequence configuredIdText = rc.getNativeCustom();
                    if (configuredIdText != null && configuredIdText.length() > 0 && rc.getNativeStatus()) {
                        RemoteConfigModel rc2 = getRemoteConfig();
                        String adUnitId = rc2 != null ? rc2.getNativeCustom() : null;
                        Objects.requireNonNull(adUnitId);
                        // Only this loader sets NativeAdOptions. A failed load goes to
                        // NativeAdListener, which reports through the stored listener rather than
                        // through a captured one.
                        AdLoader adLoader = new AdLoader.Builder(activity, adUnitId).forNativeAd((nativeAd) -> onCustomNativeAdLoaded(listener, nativeAd)).withAdListener(new NativeAdListener()).withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(2).build()).build();
                        adLoader.loadAd(new AdRequest.Builder().build());
                        String logCustomReq = AppConfig.customAdsTitle + AppConfig.nativeLabel + AppConfig.requestLabel;
                        Log.e("AdsUtils", "onAdCustomNativeReq : " + logCustomReq);
                        Analytics.trackEvent(logCustomReq);
                        unit = Unit.INSTANCE;
                    } else {
                        try {
                            if (listener != null) {
                                listener.onAdFailed();
                            }
                        } catch (Throwable ignored) {
                            // errors thrown by the listener are ignored
                        }
                        unit = Unit.INSTANCE;
                    }
                }
            }
            if (unit == null) {
                try {
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                } catch (Throwable ignored) {
                    // errors thrown by the listener are ignored
                }
            }
        }

        /**
         * Starts the open-ad flow with the primary app-open unit. A blank or disabled primary id
         * goes straight to the custom loader. A primary load failure or show failure reaches the
         * custom loader later through OpenAdLoadCallback or OpenAdFullScreenCallback. Only a null
         * config calls onComplete here.
         */
        public final void loadOpenAd(Activity activity, OpenAdsListener onOpenAdsListener) {
            OpenAdLoadCallback callback = new OpenAdLoadCallback(activity, onOpenAdsListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            if (AppConfig.testMode) {
                AppOpenAd.load(activity, "ca-app-pub-3940256099942544/3419835294", adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, callback);
                String logOpenReq = AppConfig.testAdsTitle + AppConfig.openAppLabel + AppConfig.requestLabel;
                Log.e("AdsUtils", "onAdOpenAppReq : " + logOpenReq);
                Analytics.trackEvent(logOpenReq);
            } else {
                RemoteConfigModel rc = getRemoteConfig();
                Unit unit = null;
                if (rc != null) {
                    String configuredId = rc.getAdAppOpenAdId1();
                    if (configuredId == null || StringsKt.isBlank(configuredId)) {
                        // The custom loader checks getOpenAdStatus as well. For example, with the
                        // status false this branch runs, the custom loader's status check fails,
                        // and onComplete is called without any request being made.
                        AdsUtils.controller.loadCustomAdsInternal(activity, onOpenAdsListener);
                        unit = Unit.INSTANCE;
                    } else {
                        CharSequence configuredIdText = rc.getAdAppOpenAdId1();
                        if (configuredIdText != null && configuredIdText.length() > 0 && rc.getOpenAdStatus()) {
                            RemoteConfigModel rc2 = getRemoteConfig();
                            if (rc2 != null) {
                                String adUnitId = rc2.getAdAppOpenAdId1();
                                if (adUnitId != null) {
                                    AppOpenAd.load(activity, adUnitId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, callback);
                                    String logOpenReq = AppConfig.adsLogPrefix + AppConfig.openAppLabel + AppConfig.requestLabel;
                                    Log.e("AdsUtils", "onAdOpenAppReq : " + logOpenReq);
                                    Analytics.trackEvent(logOpenReq);
                                    unit = Unit.INSTANCE;
                                }
                            }
                        } else {
                            AdsUtils.controller.loadCustomAdsInternal(activity, onOpenAdsListener);
                            unit = Unit.INSTANCE;
                        }
                    }
                }
                if (unit == null) {
                    onOpenAdsListener.onComplete();
                }
            }
        }

        /**
         * Loads the primary interstitial unit into AppConfig.interstitialAd through
         * InterstitialActivityLoadCallback. On failure, that callback falls back to
         * loadInterstitial. A blank id or interstitialStatus false clears the stored ad. The
         * dismiss callbacks call this method after each shown ad, and showInterstitial calls it
         * when nothing is loaded.
         */
        public final void loadInterstitialAd(Activity activity) {
            if (AppConfig.testMode) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // Test mode uses the interstitial_full_screen string resource.
                // TestInterstitialLoadCallback stores the result and has no fallback.
                InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial_full_screen), adRequest, new TestInterstitialLoadCallback());
                String interLog = AppConfig.testAdsTitle + AppConfig.interstitialLabel + AppConfig.requestLabel;
                Log.e("AdsUtils", "onAdTestInterstitialReq : " + interLog);
                Analytics.trackEvent(interLog);
                return;
            }
            RemoteConfigModel rc = getRemoteConfig();
            if (rc != null) {
                String configuredId = rc.getAdInterstitialAdId1();
                if (configuredId == null || StringsKt.isBlank(configuredId)) {
                    AppConfig.interstitialAd = null;
                } else {
                    CharSequence configuredIdText = rc.getAdInterstitialAdId1();
                    if (configuredIdText != null && configuredIdText.length() > 0 && rc.getInterstitialStatus()) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        RemoteConfigModel rc2 = getRemoteConfig();
                        if (rc2 != null) {
                            String adUnitId = rc2.getAdInterstitialAdId1();
                            if (adUnitId != null) {
                                InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialActivityLoadCallback(activity));
                            }
                        }
                        String interstitialLog = AppConfig.adsLogPrefix + AppConfig.interstitialLabel + AppConfig.requestLabel;
                        Log.e("AdsUtils", "onAdInterstitialReq : " + interstitialLog);
                        Analytics.trackEvent(interstitialLog);
                    } else {
                        AppConfig.interstitialAd = null;
                    }
                }
            }
            // With no config, no load starts and the stored ad is cleared.
            if (rc == null) {
                AppConfig.interstitialAd = null;
            }
        }

        /**
         * Shows the stored interstitial either right away (showNow) or at a paced rate. For
         * example, with skippedInterstitials at 0, six paced calls skip the ad and raise the
         * counter to 6. The seventh call resets the counter to 0 and shows the ad. A skipped call
         * or a missing ad calls onDismissed at once; a shown ad calls it from its full-screen
         * callback.
         */
        public final void showInterstitial(Activity activity, boolean showNow, AdDismissListener listener) {
            FullScreenContentCallback callback;

            // showNow ignores the pacing counter and leaves it unchanged.
            if (showNow) {
                InterstitialAd pendingAd = AppConfig.interstitialAd;
                // With no ad ready, a load starts for a later call and the caller is released at
                // once.
                if (pendingAd == null) {
                    AppUtils.logEvent("AdsUtils", "showInterstitial else....");
                    loadInterstitialAd(activity);
                    try {
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    } catch (Throwable ignored) {
                        // errors thrown by the listener are ignored
                    }
                    return;
                }

                if (pendingAd != null) {
                    pendingAd.show(activity);
                }

                // Rereads the shared field after show(). If the field is null by then, the method
                // returns without attaching a callback, so the listener is not notified from this
                // call.
                InterstitialAd shownAd = AppConfig.interstitialAd;
                if (shownAd == null) {
                    return;
                }

                // On dismissal this callback clears the stored ad, starts the next load and calls
                // the listener.
                callback = new InterstitialFullScreenCallback(listener, activity);
                shownAd.setFullScreenContentCallback(callback);

                return;
            }

            // Only the call after skipsBeforeInterstitial skipped calls shows the ad
            if (AppConfig.skippedInterstitials != getSkipsBeforeInterstitial()) {
                Log.e("AdsUtils", "showInterstitial: " + AppConfig.skippedInterstitials);
                // Counts one more skipped call; the ad shows when the count reaches
                // getSkipsBeforeInterstitial().
                AppConfig.skippedInterstitials++;
                Log.e("AdsUtils", "showInterstitial after...: " + AppConfig.skippedInterstitials);
                try {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                } catch (Throwable ignored) {
                    // errors thrown by the listener are ignored
                }
                return;
            }

            // The counter resets before the ad check, so pacing starts over even when no ad is
            // ready and this call ends without one.
            AppConfig.skippedInterstitials = 0;
            InterstitialAd pendingAd = AppConfig.interstitialAd;
            if (pendingAd == null) {
                AppUtils.logEvent("AdsUtils", "showInterstitial else....");
                loadInterstitialAd(activity);
                try {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                } catch (Throwable ignored) {
                    // errors thrown by the listener are ignored
                }
                return;
            }

            if (pendingAd != null) {
                pendingAd.show(activity);
            }

            InterstitialAd shownAd = AppConfig.interstitialAd;
            if (shownAd == null) {
                return;
            }

            // This callback behaves the same as InterstitialFullScreenCallback: clear, reload,
            // then notify.
            callback = new InterstitialFallbackCallback(listener, activity);
            shownAd.setFullScreenContentCallback(callback);
        }

    }

    /**
     * Returns the app's current remote config (the one the splash loaded), which may be null. If
     * it is null, every load above takes its "no config" branch.
     */
    public static final RemoteConfigModel getRemoteConfig() {
        return MyApplication.Companion.getRemoteConfig();
    }

    /**
     * Handles a loaded custom native ad: it logs under the custom prefix and passes the ad to the
     * listener captured at request time, not the stored one.
     */
    private static final void onCustomNativeAdLoaded(AdController.NativeAdCallback listener, NativeAd nativeAd) {
        String nativeLog = AppConfig.customAdsTitle + AppConfig.nativeLabel + AppConfig.loadedLabel;
        Log.e("AdsUtils", "OnNativeAdLoadedListener : " + nativeLog);
        Analytics.trackEvent(nativeLog);
        if (listener != null) {
            listener.onAdLoaded(nativeAd);
        }
    }

    /**
     * Handles a loaded primary native ad: it logs under the primary prefix and forwards the ad to
     * the captured listener.
     */
    private static final void onNativeAdLoaded(AdController.NativeAdCallback listener, NativeAd nativeAd) {
        String nativeLog = AppConfig.adsLogPrefix + AppConfig.nativeLabel + AppConfig.loadedLabel;
        Log.e("AdsUtils", "OnNativeAdLoadedListener : " + nativeLog);
        Analytics.trackEvent(nativeLog);
        if (listener != null) {
            listener.onAdLoaded(nativeAd);
        }
    }

    /**
     * Handles a loaded test-mode native ad: it logs under the test prefix and forwards the ad to
     * the captured listener.
     */
    private static final void onTestNativeAdLoaded(AdController.NativeAdCallback listener, NativeAd nativeAd) {
        String nativeLog = AppConfig.testAdsTitle + AppConfig.nativeLabel + AppConfig.loadedLabel;
        Log.e("AdsUtils", "OnNativeAdLoadedListener : " + nativeLog);
        Analytics.trackEvent(nativeLog);
        if (listener != null) {
            listener.onAdLoaded(nativeAd);
        }
    }
}
