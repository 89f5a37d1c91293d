package com.yy.only.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps the proportion set by setAspectRatio. With fitWidth the width is
 * derived from the measured height, otherwise the height from the measured width. With no ratio
 * set it measures as a plain ImageView.
 */
public class FitScaleImageView extends ImageView {
    public boolean fitWidth = false;
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public FitScaleImageView(Context context) {
        super(context);
    }

    public FitScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
        requestLayout();
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    /**
     * Cropping fills the view and cuts what overflows, instead of fitting the whole image in.
     */
    public void setCropEnabled(boolean enabled) {
        setScaleType(enabled ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (fitWidth) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }
}
