// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), which can't be had here.
package com.google.android.gms.ads;

public class AdRequest {
    /** The ad service had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Only build exists; the Mobile Ads builder also sets keywords and a content URL.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
