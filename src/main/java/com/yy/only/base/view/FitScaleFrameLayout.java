package com.yy.only.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps the proportion set by setAspectRatio. Scale mode 1 takes the width
 * from the parent and derives the height (given no width, it works as mode 2); mode 2 takes the
 * height and derives the width; any other mode measures as a plain FrameLayout.
 */
public class FitScaleFrameLayout extends FrameLayout {
    public int scaleMode = 0;
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public FitScaleFrameLayout(Context context) {
        super(context);
    }

    public FitScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitScaleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
        requestLayout();
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth > 0 && ratioHeight > 0) {
            // A parent that leaves the width open (a horizontal list) gives none to scale from:
            // the height gives it, as in mode 2.
            if (scaleMode == 1 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * ratioHeight / ratioWidth,
                        MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else if (scaleMode == 1 || scaleMode == 2) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(height * ratioWidth / ratioHeight,
                        MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
