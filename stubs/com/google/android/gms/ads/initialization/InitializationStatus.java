// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization.InitializationStatus),
// which can't be had here.
package com.google.android.gms.ads.initialization;

/**
 * No adapter status map, unlike Mobile Ads.
 */
public class InitializationStatus {
}
