/*
 * Receives the load result for the custom app-open unit requested by loadCustomAdsInternal. On
 * success it attaches AppOpenFullScreenCallback and shows the ad on the stored activity. On
 * failure it calls onComplete at once and then logs.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.utils.AdsUtils.AdController.OpenAdsListener;

public final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final Activity activity;
    final OpenAdsListener listener;

    AppOpenLoadCallback(Activity activity, OpenAdsListener openAdsListener) {
        this.activity = activity;
        this.listener = openAdsListener;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        // The full-screen callback is attached before show(), so dismissal and show failure both
        // reach the listener.
        ad.setFullScreenContentCallback(new AppOpenFullScreenCallback(listener));
        ad.show(activity);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("AdsUtils", "error in loading");
        // The listener runs before the failure event is logged and tracked.
        listener.onComplete();
        String openLog = AppConfig.customAdsTitle + AppConfig.openAppLabel + AppConfig.failedLabel;
        Log.e("AdsUtils", "onAdFailedToLoad : " + openLog);
        Analytics.trackEvent(openLog);
    }
}
