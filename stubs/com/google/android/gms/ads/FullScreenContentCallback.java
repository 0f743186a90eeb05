// Stand-in for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback), which
// can't be had here.
package com.google.android.gms.ads;

/**
 * Lacks the onAdClicked and onAdImpression callbacks of Mobile Ads.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
