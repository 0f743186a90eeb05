/*
 * Checks that SkyRoundCornerLayout takes its radius and per-corner switches from XML attributes
 * and clips its drawing to match. A red 100 by 100 child is laid out and drawn into a bitmap, with
 * native graphics mode so real pixels are produced, and then the four corner pixels are read.
 */
package com.nortenor.screenshare.webvideo.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nortenor.screenshare.webvideo.R;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyRoundCornerLayoutTest {

    @Test
    public void cornersComeFromTheXmlAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A radius of 40px is set, with the top corners and the bottom-right corner switched off,
        // which leaves only the bottom-left corner rounded.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rcl_radius, "40px")
                .addAttribute(R.attr.rcl_top, "false")
                .addAttribute(R.attr.rcl_bottomRight, "false")
                .build();
        SkyRoundCornerLayout layout = new SkyRoundCornerLayout(activity, attrs);
        View child = new View(activity);
        child.setBackgroundColor(Color.RED);
        layout.addView(child, new ViewGroup.LayoutParams(100, 100));
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));

        assertEquals(40f, layout.getRadius(), 0f);
        // The three square corners keep the child's red right up to their outermost pixel.
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.RED, bitmap.getPixel(99, 0));
        assertEquals(Color.RED, bitmap.getPixel(99, 99));
        // The rounded bottom-left corner is clipped, so its outermost pixel stays transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 99));
    }
}
