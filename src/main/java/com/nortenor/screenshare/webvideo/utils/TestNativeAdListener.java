/*
 * Failure listener for the test-mode native ad. It logs, then reports to the stored native
 * listener through notifyFailure, with no fallback unit.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

public final class TestNativeAdListener extends AdListener {
    TestNativeAdListener() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        String nativeFailLog = AppConfig.testAdsTitle + AppConfig.nativeLabel + AppConfig.failedLabel;
        Log.e("AdsUtils", "onAdFailedToLoad : " + nativeFailLog);
        Analytics.trackEvent(nativeFailLog);
        AdsUtils.AdController.notifyFailure(AdsUtils.controller);
    }
}
