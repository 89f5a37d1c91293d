package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * The text of the editor's text elements: the glyphs can be filled with a bitmap instead of the
 * text colour, outlined with a border colour, and carry a shimmer (see ShimmerTextView).
 */
public class LWTextView extends ShimmerTextView {
    /**
     * The plain style: no border, no shadow, fully opaque, left aligned.
     */
    public static final int DEFAULT_STYLE = 0;

    public int borderColor = Color.TRANSPARENT;
    public Bitmap fillBitmap;
    public BitmapShader fillShader;

    public LWTextView(Context context) {
        super(context);
    }

    public LWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setFillBitmap(Bitmap bitmap) {
        fillBitmap = bitmap;
        fillShader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Color.alpha(borderColor) != 0) {
            // The border is the glyphs stroked wider underneath the fill.
            Paint paint = getPaint();
            int textColor = getCurrentTextColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2f, getTextSize() / 12f));
            setTextColorQuietly(borderColor);
            drawGlyphs(canvas);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            setTextColorQuietly(textColor);
        }
        if (fillShader != null) {
            getPaint().setShader(fillShader);
        }
        super.onDraw(canvas);
        getPaint().setShader(null);
    }

    /**
     * TextView sets the paint colour from its own text colour on every draw, so the border pass
     * draws the layout directly.
     */
    public final void drawGlyphs(Canvas canvas) {
        if (getLayout() == null) {
            return;
        }
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }

    public final void setTextColorQuietly(int color) {
        getPaint().setColor(color);
    }
}
