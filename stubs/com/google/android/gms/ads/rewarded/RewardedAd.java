// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd), which can't be
// had here. The app only keeps a field of this type.
package com.google.android.gms.ads.rewarded;

/**
 * No load or show, unlike Mobile Ads.
 */
public abstract class RewardedAd {
}
