/*
 * Draws four circles in a row, filled for each entered PIN digit and outlined for the rest, while
 * keeping the digits themselves. addDigit and deleteLast update the digit list and pinCount
 * together and redraw only when something changed, so pinCount stays equal to the list size.
 * getPassword turns the stored digits into a string. Sizes come from dimension resources loaded at
 * construction and again on reset.
 */
package com.yy.only.base.diy.element.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.only.base.R;

import java.util.LinkedList;

public class PasswordInputIndicator extends View {

    /**
     * Always equal to digits.size(), capped at 4 by addDigit.
     */
    public int pinCount = 0;

    public int outerRadius;
    public int spacing;

    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * The alpha bits here do not matter, because onDraw replaces the alpha with 229 after applying
     * this color.
     */
    public int color = 0x00ffffff;

    public LinkedList<Integer> digits = new LinkedList<Integer>();

    public PasswordInputIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDimens();
    }

    public PasswordInputIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimens();
    }

    public PasswordInputIndicator(Context context) {
        super(context);
        loadDimens();
    }

    /**
     * Returns false without redrawing when no digit is stored.
     */
    public boolean deleteLast() {
        boolean operated = false;
        if (pinCount > 0) {
            operated = true;

            digits.removeLast();
            pinCount--;
        }
        if (operated) {
            invalidate();
        }
        return operated;
    }

    public int getPinCount() {
        return pinCount;
    }

    /**
     * Appends each digit as the character digit + '0', so [1, 2, 3] gives "123" and an empty list
     * gives "".
     */
    public String getPassword() {
        StringBuilder sb = new StringBuilder();
        if (digits != null && digits.size() > 0) {
            for (int digit : digits) {
                sb.append((char) (digit + '0'));
            }
        }
        return sb.toString();
    }

    /**
     * The digit is not range-checked; a fifth call returns false and drops the digit.
     */
    public boolean addDigit(int digit) {
        boolean operated = false;

        if (pinCount < 4) {
            operated = true;
            pinCount++;
            digits.add(digit);
        }

        if (operated) {
            invalidate();
        }
        return operated;
    }

    /**
     * Final so a subclass cannot override it while the constructors are still running it.
     */
    public final void loadDimens() {
        outerRadius =
                getResources().getDimensionPixelSize(R.dimen.password_lock_indicator_outer_radius);
        getResources().getDimensionPixelSize(R.dimen.password_lock_indicator_inner_radius);
        spacing = getResources().getDimensionPixelSize(R.dimen.password_lock_indicator_spacing);

        // onDraw sets the stroke width to 5 on every draw, replacing this value.
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(
                R.dimen.password_lock_indicator_circle_stroke_width));
    }

    public void reset() {
        loadDimens();
        setColor(0xffffff);
        clear();
    }

    /**
     * Skips the redraw when nothing is stored.
     */
    public void clear() {
        if (pinCount != 0) {
            pinCount = 0;
            digits.clear();
            invalidate();
        }
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Distance between neighbouring circle centres.
        int step = spacing + outerRadius;

        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setStrokeWidth(5.0f);
        strokePaint.setColor(color);
        // 229 of 255 gives the circles slight transparency, set after setColor so it overrides
        // that color's alpha.
        strokePaint.setAlpha(229);

        fillPaint.setColor(color);
        fillPaint.setAlpha(229);
        // Puts the four centres at -1.5, -0.5, 0.5 and 1.5 steps from the middle; width 400 and
        // step 60 give 110, 170, 230, 290.
        int startX = (width) / 2 - 3 * step / 2;
        for (int i = 0; i < 4; i++) {
            // Filled circle for entered digits, outlined circle for the remaining slots
            if (i < pinCount) {
                // A filled circle has radius (outerRadius + 5) / 2 while an outline has
                // outerRadius / 2; outerRadius 20 gives 12.5 against 10.
                canvas.drawCircle(startX, height / 2.0f, (outerRadius + 5) / 2.0f, fillPaint);
            } else {
                canvas.drawCircle(startX, height / 2.0f, outerRadius / 2.0f, strokePaint);
            }
            startX += step;
        }
    }

}
