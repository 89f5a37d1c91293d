package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose glyphs are also painted with a bitmap that slides sideways, so a light shade
 * sweeps across the text. The bitmap layer is drawn over the plain text at the given alpha.
 */
public class ShimmerTextView extends TextView {
    /**
     * Pixels the bitmap moves per second.
     */
    public static final float SHIMMER_SPEED = 120f;

    public Bitmap bitmap;
    public int bitmapAlpha = 255;
    public BitmapShader shader;
    public Matrix shaderMatrix = new Matrix();
    public long startTime;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An alpha below 0 draws the bitmap opaque.
     */
    public void setBitmap(Bitmap bitmap, int alpha) {
        this.bitmap = bitmap;
        this.bitmapAlpha = alpha < 0 ? 255 : alpha;
        shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void clearBitmap() {
        setBitmap(null, -1);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shader == null) {
            return;
        }
        float offset = (SystemClock.uptimeMillis() - startTime) * SHIMMER_SPEED / 1000f % bitmap.getWidth();
        shaderMatrix.setTranslate(offset, 0);
        shader.setLocalMatrix(shaderMatrix);
        int save = canvas.saveLayerAlpha(0, 0, getWidth() + getScrollX(), getHeight() + getScrollY(), bitmapAlpha);
        getPaint().setShader(shader);
        super.onDraw(canvas);
        getPaint().setShader(null);
        canvas.restoreToCount(save);
        postInvalidateOnAnimation();
    }
}
