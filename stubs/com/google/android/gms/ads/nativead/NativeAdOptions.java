// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAdOptions), which
// can't be had here.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    /**
     * Stored but never exposed; Mobile Ads offers getAdChoicesPlacement.
     */
    private final int adChoicesPlacement;

    private NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static class Builder {
        private int adChoicesPlacement;

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adChoicesPlacement);
        }
    }
}
