/*
 * Handles full-screen events for interstitials shown by the showNow path of showInterstitial. On
 * dismissal it clears AppConfig.interstitialAd, logs, starts a primary interstitial load for the
 * next show, then calls the listener and swallows any exception it throws. On a show failure it
 * only logs and calls the listener. The activity is used only to start the next load.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.utils.AdsUtils.AdController.AdDismissListener;

public final class InterstitialFullScreenCallback extends FullScreenContentCallback {
    final AdDismissListener listener;
    final Activity activity;

    InterstitialFullScreenCallback(AdDismissListener adDismissListener, Activity activity) {
        this.listener = adDismissListener;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // Clearing comes first, so showInterstitial finds no ad until the new load completes.
        AppConfig.interstitialAd = null;
        String interstitialLog = AppConfig.adsLogPrefix + AppConfig.interstitialLabel + AppConfig.dismissLabel;
        Log.e("AdsUtils", "onAdDismissedFullScreenContent : " + interstitialLog);
        Analytics.trackEvent(interstitialLog);
        // The listener is called right after this request, not after its result.
        AdsUtils.controller.loadInterstitialAd(activity);
        try {
            if (listener != null) {
                listener.onDismissed();
            }
        } catch (Throwable ignored) {
            // errors thrown by the listener are ignored
        }

    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // The stored ad is left in AppConfig.interstitialAd, so the next showInterstitial call
        // shows that same object again.
        super.onAdFailedToShowFullScreenContent(adError);
        String interstitialLog = AppConfig.adsLogPrefix + AppConfig.interstitialLabel + AppConfig.failedToShowLabel;
        Log.e("AdsUtils", "onAdFailedToShowFullScreenContent : " + interstitialLog);
        Analytics.trackEvent(interstitialLog);
        try {
            if (listener != null) {
                listener.onDismissed();
            }
        } catch (Throwable ignored) {
            // errors thrown by the listener are ignored
        }

    }
}
