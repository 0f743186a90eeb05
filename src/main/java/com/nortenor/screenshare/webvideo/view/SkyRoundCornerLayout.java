/*
 * A FrameLayout that clips the drawing of its children to a rectangle whose chosen corners are
 * rounded. The constructor reads the radius and which corners to round from XML attributes once,
 * then sets a software layer so clipping is drawn in software. dispatchDraw rebuilds the clip path
 * on each draw from the current flags and radius, so setRadius only has to store the value and
 * invalidate.
 */
package com.nortenor.screenshare.webvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.nortenor.screenshare.webvideo.R;

public class SkyRoundCornerLayout extends FrameLayout {
    private boolean topLeftRounded = true;
    private boolean topRightRounded = true;
    private boolean bottomLeftRounded = true;
    private boolean bottomRightRounded = true;
    /**
     * This raw value of 10 is replaced in setupAttributes by 10dp in pixels when no radius
     * attribute is given.
     */
    private float cornerRadius = 10;

    public SkyRoundCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkyRoundCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAttributes(attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Converts by screen density, for example 10dp at density 2.0 gives 20px.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void setupAttributes(AttributeSet attrs) {
        float defaultRadius = dpToPx(10);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);

        cornerRadius = a.getDimension(R.styleable.RoundCornerLayout_rcl_radius, defaultRadius);

        // When rcl_top is present it sets both top corners and the per-corner top attributes are
        // ignored, and rcl_bottom works the same way below.
        if (a.hasValue(R.styleable.RoundCornerLayout_rcl_top)) {
            topLeftRounded = topRightRounded = a.getBoolean(R.styleable.RoundCornerLayout_rcl_top, true);
        } else {
            topLeftRounded = a.getBoolean(R.styleable.RoundCornerLayout_rcl_topLeft, true);
            topRightRounded = a.getBoolean(R.styleable.RoundCornerLayout_rcl_topRight, true);
        }

        if (a.hasValue(R.styleable.RoundCornerLayout_rcl_bottom)) {
            bottomLeftRounded = bottomRightRounded = a.getBoolean(R.styleable.RoundCornerLayout_rcl_bottom, true);
        } else {
            bottomLeftRounded = a.getBoolean(R.styleable.RoundCornerLayout_rcl_bottomLeft, true);
            bottomRightRounded = a.getBoolean(R.styleable.RoundCornerLayout_rcl_bottomRight, true);
        }
        // The TypedArray goes back to the pool here and must not be read after this.
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The saved count lets the clip be undone after the children draw, so the clip does not
        // carry over to later drawing on this canvas.
        int count = canvas.save();
        Path clipPath = new Path();
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // Holds x and y radius pairs in the order top-left, top-right, bottom-right, bottom-left,
        // for example only the top corners at radius 20 gives {20,20,20,20,0,0,0,0}.
        float radii[] = {0, 0, 0, 0, 0, 0, 0, 0};
        if (topLeftRounded)
            radii[1] = radii[0] = cornerRadius;

        if (topRightRounded)
            radii[3] = radii[2] = cornerRadius;

        if (bottomRightRounded)
            radii[5] = radii[4] = cornerRadius;

        if (bottomLeftRounded)
            radii[7] = radii[6] = cornerRadius;

        clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    public float getRadius() {
        return cornerRadius;
    }

    public void setRadius(final float radius) {
        this.cornerRadius = radius;
        // The radius is taken as pixels, not dp, and invalidate triggers a redraw that rebuilds
        // the clip path.
        invalidate();
    }
}
