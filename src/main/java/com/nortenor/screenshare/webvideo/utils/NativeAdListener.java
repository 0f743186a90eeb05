/*
 * Failure listener for the custom native unit. It ends the native chain by reporting through
 * notifyFailure to whichever listener AdsUtils stored last, because it holds no listener of its
 * own.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

public final class NativeAdListener extends AdListener {
    NativeAdListener() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        String nativeFailLog = AppConfig.customAdsTitle + AppConfig.nativeLabel + AppConfig.failedLabel;
        Log.e("AdsUtils", "onAdFailedToLoad : " + nativeFailLog);
        Analytics.trackEvent(nativeFailLog);
        AdsUtils.AdController.notifyFailure(AdsUtils.controller);
    }
}
