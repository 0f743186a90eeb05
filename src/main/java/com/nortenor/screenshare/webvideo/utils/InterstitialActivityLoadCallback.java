/*
 * Receives the load result for the primary interstitial unit requested by loadInterstitialAd. A
 * loaded ad goes into AppConfig.interstitialAd for showInterstitial. On failure it clears that
 * field and asks loadInterstitial for the custom unit, whose InterstitialLoadCallback fills the
 * field instead. The activity is kept only for that fallback call.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class InterstitialActivityLoadCallback extends InterstitialAdLoadCallback {
    final Activity activity;

    InterstitialActivityLoadCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        // Any ad already held in the shared field is replaced.
        AppConfig.interstitialAd = interstitialAd;
        String interstitialLog = AppConfig.adsLogPrefix + AppConfig.interstitialLabel + AppConfig.loadedLabel;
        Log.e("AdsUtils", "onAdLoaded : " + interstitialLog);
        Analytics.trackEvent(interstitialLog);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        String interstitialLog = AppConfig.adsLogPrefix + AppConfig.interstitialLabel + AppConfig.failedLabel;
        Log.e("AdsUtils", "onAdFailedToLoad : " + interstitialLog);
        Analytics.trackEvent(interstitialLog);
        // The field is cleared before the fallback request, so showInterstitial treats it as empty
        // until the custom load succeeds.
        AppConfig.interstitialAd = null;
        // Fall back to the custom interstitial unit
        AdsUtils.controller.loadInterstitial(activity);
    }
}
