/*
 * Image view masked by the SVG raw resource resId, rendered at the view's current size each time
 * BaseImageView rebuilds its cache. The static createSvgBitmap also serves CustomShapeImageView.
 */
package com.yy.only.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.util.SvgLoader;

public class SvgImageView extends BaseImageView {

    public int resId;

    public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgImageView(Context context) {
        super(context);
    }

    @Override
    public int getShapeType() {
        return 2;
    }

    /**
     * Renders the raw SVG resource scaled to width x height when resId is positive; otherwise
     * fills the whole bitmap with opaque black, which under DST_IN leaves the image fully visible.
     * A zero width or height makes createBitmap throw.
     */
    public static Bitmap createSvgBitmap(Context context, int width, int height, int resId) {
        // Create an empty, mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint black = new Paint(Paint.ANTI_ALIAS_FLAG);
        black.setColor(Color.BLACK);

        if (resId > 0) {
            canvas.drawPicture(SvgLoader.load(context.getResources().openRawResource(resId), width, height).toPicture());
        } else {
            canvas.drawRect(new RectF(0, 0, width, height), black);
        }

        return bitmap;
    }

    @Override
    public Bitmap createMask() {
        return createSvgBitmap(context, getWidth(), getHeight(), resId);
    }
}
