package com.nortenor.screenshare.webvideo.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Abstract ViewPager.PageTransformer that applies consistent page defaults:
 * rotation/scale/offset resets and alpha fading.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Defaults run first so transformContent and applyExtraTransform always start from a reset
        // page and never inherit values left by an earlier call on the same view.
        applyDefaults(page, position);
        transformContent(page, position);
        applyExtraTransform(page, position);
    }

    /**
     * Subclasses animate the page here.
     * The containing view itself is already reset to its defaults.
     */
    protected abstract void transformContent(View page, float position);

    /**
     * Override to return false to disable alpha fading.
     * Default is true.
     */
    protected boolean isFadeEnabled() {
        return true;
    }

    /**
     * Optional hook for subclasses to apply additional transforms
     * after the defaults and the content transform are applied.
     */
    protected void applyExtraTransform(View page, float position) {
    }

    protected abstract boolean isRtl();

    protected void applyDefaults(View page, float position) {
        final float width = page.getWidth();
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setRotation(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setPivotX(0f);
        page.setPivotY(0f);
        page.setTranslationY(0f);
        // Cancels the pager's own scroll so the page stays in place, e.g. width 1080 at position
        // 0.5 gives -540. With isRtl() true the offset stays 0.
        page.setTranslationX(isRtl() ? 0f : -width * position);
        if (isFadeEnabled()) {
            // Only pages strictly inside (-1, 1) are visible, so a page at exactly ±1 gets alpha
            // 0.
            page.setAlpha(position > -1f && position < 1f ? 1f : 0f);
        } else {
            page.setAlpha(1f);
        }
    }
}
