/*
 * Receives the load result for the custom interstitial unit requested by loadInterstitial. A
 * loaded ad goes into AppConfig.interstitialAd. A failure clears that field and ends the chain,
 * because the custom unit has no further fallback. Until the next loadInterstitialAd call,
 * showInterstitial finds no ad.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    InterstitialLoadCallback() {
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AppConfig.interstitialAd = interstitialAd;
        String interstitialLog = AppConfig.customAdsTitle + AppConfig.interstitialLabel + AppConfig.loadedLabel;
        Log.e("AdsUtils", "onAdLoaded : " + interstitialLog);
        Analytics.trackEvent(interstitialLog);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // Clearing here makes showInterstitial take its no-ad path, which starts a new primary
        // load.
        AppConfig.interstitialAd = null;
        String interstitialLog = AppConfig.customAdsTitle + AppConfig.interstitialLabel + AppConfig.failedLabel;
        Log.e("AdsUtils", "onAdFailedToLoad : " + interstitialLog);
        Analytics.trackEvent(interstitialLog);
    }
}
