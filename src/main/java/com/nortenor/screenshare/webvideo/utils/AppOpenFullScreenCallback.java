/*
 * Reports full-screen events of the custom app-open ad to Logcat and App Center. Dismissal and
 * show failure both end the open-ad flow by calling onComplete, because no further unit is tried
 * after the custom one.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.utils.AdsUtils.AdController.OpenAdsListener;

public final class AppOpenFullScreenCallback extends FullScreenContentCallback {
    final OpenAdsListener listener;

    AppOpenFullScreenCallback(OpenAdsListener openAdsListener) {
        this.listener = openAdsListener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        String openLog = AppConfig.customAdsTitle + AppConfig.openAppLabel + AppConfig.dismissLabel;
        Log.e("AdsUtils", "onAdDismissedFullScreenContent : " + openLog);
        Analytics.trackEvent(openLog);
        // The listener runs after the event is recorded, so the caller continues only once logging
        // is done.
        listener.onComplete();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        String openLog = AppConfig.customAdsTitle + AppConfig.openAppLabel + AppConfig.failedToShowLabel;
        Log.e("AdsUtils", "onAdFailedToShowFullScreenContent : " + openLog);
        Analytics.trackEvent(openLog);
        // A custom ad that fails to show ends the flow the same way as a dismissal.
        listener.onComplete();
    }

    /**
     * Only logs; the caller keeps waiting until the ad is dismissed or fails.
     */
    @Override
    public void onAdShowedFullScreenContent() {
        String openLog = AppConfig.customAdsTitle + AppConfig.openAppLabel + AppConfig.showLabel;
        Log.e("AdsUtils", "onAdShowedFullScreenContent : " + openLog);
        Analytics.trackEvent(openLog);
    }
}
