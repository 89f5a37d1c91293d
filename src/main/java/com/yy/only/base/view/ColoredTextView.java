/*
 * Text view that paints a rounded rectangle in a chosen color behind its text. The color is kept
 * as a string and parsed on every draw by Color.parseColor. That method throws
 * IllegalArgumentException for a string it cannot parse, so setColor needs a form such as
 * "#RRGGBB".
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class ColoredTextView extends TextView{
    public String color = "#FF0000";

    public ColoredTextView(Context context) {
        super(context);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(String color){
        this.color = color;
        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(this.color));
        paint.setAntiAlias(true);
        paint.setTextSize(getTextSize());
        // Drawn before super.onDraw so the text lands on top of the filled rectangle; both corner
        // radii are 15 pixels.
        canvas.drawRoundRect(new RectF(0,0,getWidth(),getHeight()), 15.0f, 15.0f, paint);
        super.onDraw(canvas);
    }
}
