/*
 * A TextView that can draw a dot bitmap just past the end of its text, 5 dp from the top.
 * setShowRedDot toggles the dot and redraws. onMeasure always reserves the extra width, whether or
 * not the dot is showing.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yy.only.base.R;

import app.util.Logger;
import app.util.ScreenUtils;

public class RedDotTextView extends TextView {
    /**
     * Gap between the end of the text and the dot, in dp. It is converted to pixels on each use.
     */
    public int redDotOffset = 13;// dp;

    public boolean showRedDot;

    public RedDotTextView(Context context) {
        super(context);
    }

    public RedDotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedDotTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
        Logger.debug("isShowRedDot->" + this.showRedDot);
        // Only a redraw is needed, because onMeasure already holds the space for the dot.
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showRedDot) {
            Bitmap redDotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_dot);
            // 得到画笔对象
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(getTextSize());

            // The width comes from a fresh paint at the view's text size, so padding is not
            // counted. Example: 60 px of text and 13 dp at density 2 put the dot's left edge at 86
            // px.
            int textWidth = (int) paint.measureText(getText().toString());
            canvas.drawBitmap(redDotBitmap, textWidth + ScreenUtils.dpToPx(redDotOffset), ScreenUtils.dpToPx(5.0F), paint);
        }
    }

    // Widens the view so the red dot fits beside the text.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY spec gets the incoming size plus the offset; otherwise the measured text width plus the offset.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) + ScreenUtils.dpToPx(redDotOffset),
                    MeasureSpec.EXACTLY), heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: AT_MOST 200 px with text at 150 and a 26 px offset gives 176; text at 190 would
        // give 216, capped to 200.
        int width = getMeasuredWidth() + ScreenUtils.dpToPx(redDotOffset);
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        // Measuring again with an EXACTLY spec makes the TextView lay out at the widened size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
