/*
 * Page transformer that swings each page around its bottom-centre point. The rotation is position
 * multiplied by 18.75 degrees, so a page at position 1 tilts 18.75 degrees clockwise and one at -1
 * tilts the same amount the other way.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.view.View;

public class PivotRotationTransformer extends BasePageTransformer {

    @Override
    protected void transformContent(View view, float position) {
        float height = view.getHeight();
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(height);
        float rotatePosition=position * -15;
        float rotationAngle = rotatePosition* -1.25f;

        view.setRotation(rotationAngle);
    }

    @Override
    protected boolean isRtl() {
        return true;
    }
}
