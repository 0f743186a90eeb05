/*
 * Receives the load result for the test-mode interstitial. A loaded ad is stored in
 * AppConfig.interstitialAd; a failure logs and clears that field, with no fallback unit.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class TestInterstitialLoadCallback extends InterstitialAdLoadCallback {
    TestInterstitialLoadCallback() {
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AppConfig.interstitialAd = interstitialAd;
        String interLog = AppConfig.testAdsTitle + AppConfig.interstitialLabel + AppConfig.loadedLabel;
        Log.e("AdsUtils", "onAdLoaded : " + interLog);
        Analytics.trackEvent(interLog);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        String interLog = AppConfig.testAdsTitle + AppConfig.interstitialLabel + AppConfig.failedLabel;
        Log.e("AdsUtils", "onAdLoaded : " + interLog);
        Analytics.trackEvent(interLog);
        // Once the field is cleared, showInterstitial takes its no-ad path and requests a new
        // load.
        AppConfig.interstitialAd = null;
    }
}
