/*
 * Failure listener for the primary native unit requested by loadNativeAd. It logs the failure and
 * then retries with loadCustomNativeAd, passing the same activity and callback. That call stores
 * the callback again, so a failure of the custom unit later reaches it through notifyFailure. A
 * successful load is handled by the forNativeAd handler, not here.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;
import com.nortenor.screenshare.webvideo.utils.AdsUtils.AdController.NativeAdCallback;

public final class NativeAdFailListener extends AdListener {
    final Activity activity;
    final NativeAdCallback listener;

    NativeAdFailListener(Activity activity, NativeAdCallback nativeAdCallback) {
        this.activity = activity;
        this.listener = nativeAdCallback;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // No onAdFailed is sent here; the caller hears of failure only if the custom unit also
        // fails or is disabled.
        super.onAdFailedToLoad(loadAdError);
        String nativeFailLog = AppConfig.adsLogPrefix + AppConfig.nativeLabel + AppConfig.failedLabel;
        Log.e("AdsUtils", "onAdFailedToLoad : " + nativeFailLog);
        Analytics.trackEvent(nativeFailLog);
        // Fall back to the custom native unit
        AdsUtils.controller.loadCustomNativeAd(activity, listener);
    }
}
