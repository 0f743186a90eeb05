// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd), which can't be
// had here. No native ad is ever loaded, so none is ever made.
package com.google.android.gms.ads.nativead;

/**
 * Only getHeadline is offered, of the many Mobile Ads NativeAd getters.
 */
public abstract class NativeAd {
    public abstract String getHeadline();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
