// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener), which can't be had here.
package com.google.android.gms.ads;

/**
 * Lacks onAdLoaded, onAdOpened and the other Mobile Ads callbacks.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
