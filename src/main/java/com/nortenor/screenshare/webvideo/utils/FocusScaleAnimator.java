/*
 * Focus listener that grows a view to 107% of its size when it gains focus and shrinks it back to
 * normal when focus leaves. Each axis is animated by its own 150 ms ObjectAnimator.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class FocusScaleAnimator implements View.OnFocusChangeListener {

    /**
     * This is static, so every view and instance shares it. It only records the last requested
     * scale, and the animations take their target from the argument instead.
     */
    private static float currentScale = 1.0f;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            scaleUp(v);
        } else {
            resetScale(v);
        }
    }

    public static void resetScale(View view) {
        currentScale = 1.0f;
        animateScaleX(view, currentScale);
        animateScaleY(view, currentScale);
    }

    public static void scaleUp(View view) {
        currentScale = 1.07f;
        animateScaleX(view, currentScale);
        animateScaleY(view, currentScale);
    }

    /**
     * ofFloat with a single value animates from the view's current scaleX to the target. A reset
     * that arrives mid-animation therefore starts from wherever the view is at that moment.
     */
    public static void animateScaleX(View view, float scale) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", scale);
        animator.setDuration(150); // Set the animation duration in milliseconds
        animator.start();
    }

    public static void animateScaleY(View view, float scale) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", scale);
        animator.setDuration(150); // Set the animation duration in milliseconds
        animator.start();
    }
}
