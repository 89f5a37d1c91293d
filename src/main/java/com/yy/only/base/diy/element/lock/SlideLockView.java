/*
 * Frame container with 5 px padding on each side. Children added through addView(View) are centred
 * at their own size. It measures itself 80 px narrower than the width it is offered.
 */
package com.yy.only.base.diy.element.lock;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlideLockView extends FrameLayout
{

    public SlideLockView(Context context)
    {
        super(context);
        int p = 5;
        setPadding(p, p, p, p);
    }

    @Override
    public void addView(View child)
    {
        addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setSlideEnabled(boolean enabled)
    {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is always narrowed by this many pixels and forced exact, whatever mode the
        // incoming spec has; the height spec passes through.
        int padding = 80;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width - padding, MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }
}
