/*
 * Receives the load result for the app-open ad requested by loadOpenAd, in test mode or from the
 * primary unit. On success it attaches OpenAdFullScreenCallback and shows the ad at once. On
 * failure it falls back to the custom unit. In test mode that fallback loads the same fixed unit
 * id again through AppOpenLoadCallback.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.utils.AdsUtils.AdController.OpenAdsListener;

public final class OpenAdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final Activity activity;
    final OpenAdsListener listener;

    OpenAdLoadCallback(Activity activity, OpenAdsListener openAdsListener) {
        this.activity = activity;
        this.listener = openAdsListener;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        // The callback is attached before show(), so dismissal and show failure are seen.
        ad.setFullScreenContentCallback(new OpenAdFullScreenCallback(listener, activity));
        ad.show(activity);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("AdsUtils", "error in loading");
        String openFailLog = AppConfig.adsLogPrefix + AppConfig.openAppLabel + AppConfig.failedLabel;
        Log.e("AdsUtils", "onAdFailedToLoad : " + openFailLog);
        Analytics.trackEvent(openFailLog);
        // onComplete is left to the custom loader, which calls it directly or through its
        // callbacks.
        AdsUtils.AdController.loadCustomAds(AdsUtils.controller, activity, listener);
    }
}
