/*
 * Handles full-screen events of the primary app-open ad. A dismissal ends the flow with
 * onComplete. A show failure falls back to the custom app-open unit through loadCustomAds, whose
 * own callbacks or checks call onComplete later. The activity is kept for that fallback load.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.utils.AdsUtils.AdController.OpenAdsListener;

public final class OpenAdFullScreenCallback extends FullScreenContentCallback {
    final OpenAdsListener listener;
    final Activity activity;

    OpenAdFullScreenCallback(OpenAdsListener openAdsListener, Activity activity) {
        this.listener = openAdsListener;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        String openLog = AppConfig.adsLogPrefix + AppConfig.openAppLabel + AppConfig.dismissLabel;
        Log.e("AdsUtils", "onAdDismissedFullScreenContent : " + openLog);
        Analytics.trackEvent(openLog);
        listener.onComplete();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        String openLog = AppConfig.adsLogPrefix + AppConfig.openAppLabel + AppConfig.failedToShowLabel;
        Log.e("AdsUtils", "onAdFailedToShowFullScreenContent : " + openLog);
        Analytics.trackEvent(openLog);
        // onComplete is not called here; the custom loader reaches the listener later, whether or
        // not an ad shows.
        AdsUtils.AdController.loadCustomAds(AdsUtils.controller, activity, listener);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Only logs; the flow continues when the ad is dismissed or fails.
        String openLog = AppConfig.adsLogPrefix + AppConfig.openAppLabel + AppConfig.showLabel;
        Log.e("AdsUtils", "onAdShowedFullScreenContent : " + openLog);
        Analytics.trackEvent(openLog);
    }
}
