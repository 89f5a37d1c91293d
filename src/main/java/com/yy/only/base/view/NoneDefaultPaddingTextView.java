/*
 * Draws its text as a single line placed by the glyph bounds of the text, rather than by
 * TextView's own layout. Measuring and layout both use the text's tight bounding rect plus
 * padding. The cached text field is the string that gets measured and drawn, and it is refreshed
 * from onTextChanged. Text size, typeface and text changes each call refreshLayout, which requests
 * both a new measure and a redraw.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.util.ScreenUtils;

public class NoneDefaultPaddingTextView extends AppCompatTextView {

    /**
     * Null while the superclass constructor runs, so onTextChanged skips those calls. Then set to
     * the text the view holds after construction; empty text measures as a zero-size rect.
     */
    public String text;


    public NoneDefaultPaddingTextView(Context context) {
        super(context);
        text = "";
    }

    public NoneDefaultPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = getText().toString();
    }

    public final void refreshLayout() {
        requestLayout();
        invalidate();
    }

    public final int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

    public final int getVerticalPadding() {
        return getPaddingBottom() + getPaddingTop();
    }

    /**
     * The paint's size is synced before measuring so the bounds match the current text size.
     * Bounds are relative to the baseline, so top is negative: for example 20px text might give
     * left 1, top -15, right 60, bottom 4, which is 59 wide and 19 high.
     */
    public final Rect measureTextRect() {
        Rect bound = new Rect();
        getPaint().setTextSize(getTextSize());
        getPaint().getTextBounds(text, 0, text.length(), bound);
        return bound;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int color = getCurrentTextColor();
        getPaint().setColor(color);
        getPaint().setTextSize(getTextSize());
        // With bound.top -15 and paddingTop 4, the baseline lands at y 19, so the glyph top sits
        // exactly 4px from the top edge.
        Rect bound = measureTextRect();
        // draw the text flush with the padding, ignoring the font's built-in spacing
        canvas.drawText(text, -bound.left + getPaddingLeft(), -bound.top + getPaddingTop(), getPaint());
        Drawable[] drawables = getCompoundDrawables();
        // Only a four-entry array is handled, in the order left, top, right, bottom; the top and
        // bottom drawables are never drawn here.
        if (drawables != null && drawables.length == 4) {
            Drawable right = drawables[2];
            Drawable left = drawables[0];
            if (right != null) {
                canvas.save();
                // The right drawable is drawn from 1dp inside the right edge, using its own
                // bounds; the MULTIPLY filter tints it with the text colour.
                canvas.translate(getWidth() - ScreenUtils.dpToPx(1.0F), 0);
                right.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                right.draw(canvas);
                canvas.restore();
            }
            if (left != null) {
                canvas.save();
                canvas.translate(ScreenUtils.dpToPx(1.0F), 0);
                left.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                left.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Rect boundRect = measureTextRect();
        // Passes a frame of the text's bounds at the origin to the superclass instead of the frame
        // the parent assigned.
        super.onLayout(changed, 0, 0, boundRect.width(), boundRect.height());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: text bounds of 59x19 with 8px padding on every side give
        // a 75x35 view, even if the parent offers less.
        setMeasuredDimension(measureTextRect().width() + getHorizontalPadding(), measureTextRect().height() + getVerticalPadding());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        refreshLayout();
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Compares typeface instances and sets it on the paint directly, so the relayout runs only
        // when a different instance is given.
        if (getPaint().getTypeface() != tf) {
            getPaint().setTypeface(tf);
            refreshLayout();
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The equality check skips a relayout when the new text matches the cached string.
        if (this.text != null && !this.text.equals(text.toString())) {
            this.text = text.toString();
            refreshLayout();
        }
    }
}
