/*
 * Fields are set through setters that store the value and call invalidate, and onDraw reads them
 * fresh on each pass. The drawable is painted first and the outline after it, so the white stroke
 * always lies on top of the image. With no drawable and no focus, nothing is drawn.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the stage background drawable over the whole view; a focused background is outlined so
 * the editor shows it is selected.
 */
public class BackgroundImageView extends View {
    public Drawable drawable;
    public boolean focus = false;
    public Paint focusPaint = new Paint();

    public BackgroundImageView(Context context) {
        super(context);
        init();
    }

    public BackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setColor(Color.WHITE);
        // The stroke is 4 dp turned into pixels: at density 2.0 it is 8 px wide. It is centred on
        // the view's edge, so only its inner half falls inside the bounds.
        focusPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null) {
            // Bounds are reset on every draw, so a resize needs no extra step. The drawable is
            // stretched to the view, not fitted to its own proportions.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        if (focus) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), focusPaint);
        }
    }
}
