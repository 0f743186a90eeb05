/*
 * Holds a single TextView child that it creates itself; setNativeAd writes the ad's headline into
 * it, and setStyles only stores the style object.
 */
package com.nortenor.screenshare.webvideo.nativeTemplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import adstyle.NativeAdStyle;

/**
 * Frame that shows a loaded native ad. The screens hide it when no ad loads.
 */
public class TemplateView extends FrameLayout {

    private final TextView headlineView;
    private NativeAdStyle styles;

    public TemplateView(Context context) {
        // Views created in code pass a null AttributeSet through the two-argument constructor, so
        // both paths build the same child.
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headlineView = new TextView(context);
        addView(headlineView);
    }

    public void setStyles(NativeAdStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        headlineView.setText(nativeAd.getHeadline());
    }
}
