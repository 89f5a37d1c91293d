/*
 * Masked image view whose mask comes from one of two sources chosen by shapeType: 1 uses the
 * drawable's own bitmap, 2 renders the SVG resource resId through SvgImageView.createSvgBitmap.
 * getShapeType returns 2 unconditionally, so BaseImageView's masking path always runs; onDraw and
 * onMeasure add nothing to the parent's behaviour.
 */
package com.yy.only.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

public class CustomShapeImageView extends BaseImageView {

    /**
     * 1 : the drawable's own bitmap is the mask
     * 2 : the SVG resource resId is the mask
     */
    public int shapeType = 1;
    /**
     * Read only when shapeType is 2.
     */
    public int resId;

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomShapeImageView(Context context) {
        super(context);
    }

    @Override
    public int getShapeType() {
        return 2;
    }

    @Override
    public Bitmap createMask() {
        switch (shapeType) {
            case 1:
                // Requires the drawable to be a BitmapDrawable; the bitmap's own alpha then masks
                // the image, placed at its natural size at the origin.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
                return bitmapDrawable.getBitmap();
            case 2:
                return SvgImageView.createSvgBitmap(context, getWidth(), getHeight(), resId);
            default:
                // A null mask makes the drawBitmap call in BaseImageView.onDraw throw, and its
                // catch leaves the frame without the image.
                return null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);

    }
}
