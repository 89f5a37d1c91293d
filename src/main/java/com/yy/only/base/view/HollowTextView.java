/*
 * Setters store the texts, colours and opacities and request a new layout or a redraw. cutPaint
 * mirrors the above text's size and typeface, so the size and typeface setters update both paints.
 * onMeasure fits the wider text and the taller line. onDraw paints the below text, erases the
 * above text's glyph shapes, thickened by a stroke, with cutPaint, then paints the above text
 * inside that gap.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * A large "below" text with a smaller "above" text laid across it: where the above text runs, the
 * below text is cut away around its glyphs, so it reads as hollow. The position places the above
 * text from the top (0) to the bottom (1) of the below text.
 */
public class HollowTextView extends View {
    public Paint abovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint belowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With DST_OUT, whatever this paint covers removes what was drawn before it, so it erases
     * instead of painting.
     */
    public Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String aboveText = "";
    public String belowText = "";
    public int aboveColor = Color.WHITE;
    public int belowColor = Color.WHITE;
    public float aboveOpacity = 1f;
    public float belowOpacity = 1f;
    /**
     * The position is not clamped: values outside 0 to 1 move the above text past the padded area.
     */
    public float position = 0.5f;

    public HollowTextView(Context context) {
        super(context);
        init();
    }

    public HollowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        abovePaint.setTextAlign(Paint.Align.CENTER);
        belowPaint.setTextAlign(Paint.Align.CENTER);
        cutPaint.setTextAlign(Paint.Align.CENTER);
        cutPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // A software layer gives the view its own bitmap, so DST_OUT clears only this view's
        // pixels and what lies behind the view shows through the gap.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setAboveText(String text) {
        // Null is stored as an empty string, so measureText and drawText always get a string.
        aboveText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setBelowText(String text) {
        belowText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setAboveColor(int color) {
        aboveColor = color;
        invalidate();
    }

    public void setBelowColor(int color) {
        belowColor = color;
        invalidate();
    }

    public void setAboveOpacity(float opacity) {
        aboveOpacity = opacity;
        invalidate();
    }

    public void setBelowOpacity(float opacity) {
        belowOpacity = opacity;
        invalidate();
    }

    public void setPosition(float position) {
        this.position = position;
        invalidate();
    }

    public void setAboveTextSize(float size) {
        abovePaint.setTextSize(size);
        cutPaint.setTextSize(size);
        // The stroke is one sixth of the text size: at 60 px it is 10 px wide and centred on the
        // glyph outline, leaving about a 5 px gap around each letter.
        cutPaint.setStrokeWidth(size / 6f);
        requestLayout();
        invalidate();
    }

    public void setBelowTextSize(float size) {
        belowPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setAboveTypeface(Typeface typeface) {
        abovePaint.setTypeface(typeface);
        cutPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setBelowTypeface(Typeface typeface) {
        belowPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is as wide as the wider text and as tall as the taller line (descent − ascent).
        float width = Math.max(belowPaint.measureText(belowText), abovePaint.measureText(aboveText));
        Paint.FontMetrics below = belowPaint.getFontMetrics();
        float height = Math.max(below.descent - below.ascent, abovePaint.getFontMetrics().descent
                - abovePaint.getFontMetrics().ascent);
        // resolveSize lets an exact or at-most size from the parent override the content size.
        setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        Paint.FontMetrics below = belowPaint.getFontMetrics();
        // The ascent is negative, so subtracting it puts the top of the below line at the top
        // padding.
        float belowBaseline = getPaddingTop() - below.ascent;
        belowPaint.setColor(belowColor);
        // The opacity scales the colour's own alpha: 255 × 0.5 gives 127.
        belowPaint.setAlpha((int) (Color.alpha(belowColor) * belowOpacity));
        canvas.drawText(belowText, centerX, belowBaseline, belowPaint);

        Paint.FontMetrics above = abovePaint.getFontMetrics();
        float aboveHeight = above.descent - above.ascent;
        // With a height of 200, no padding, a 40 px above line and position 0.5, the above line's
        // top is 0.5 × (200 − 40) = 80.
        float top = getPaddingTop() + position * (getHeight() - getPaddingTop() - getPaddingBottom() - aboveHeight);
        float aboveBaseline = top - above.ascent;
        // The cut must come before the above text is drawn, or it would erase the above text as
        // well.
        canvas.drawText(aboveText, centerX, aboveBaseline, cutPaint);
        abovePaint.setColor(aboveColor);
        abovePaint.setAlpha((int) (Color.alpha(aboveColor) * aboveOpacity));
        canvas.drawText(aboveText, centerX, aboveBaseline, abovePaint);
    }
}
