/*
 * Lays out a lock element's content container and an optional password tip text, and reports its
 * own half width and half height through HalfSizeProvider. onFinishInflate looks up both child
 * views by id, so container must be set by then, before addToContainer or onMeasure run. onMeasure
 * then narrows the layout to the container's measured width and derives the half sizes from the
 * children's measured heights.
 */
package com.yy.only.base.diy.element.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;

import com.yy.only.base.diy.HalfSizeProvider;
import app.util.ScreenUtils;

public class LockElementBaseLayout extends LinearLayout implements HalfSizeProvider {

    public ViewGroup container;
    public TextView passwordTrip;
    public int halfWidth;
    public int halfHeight;
    
    public LockElementBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LockElementBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockElementBaseLayout(Context context) {
        super(context);
    }

    @Override
    public int getHalfHeight() {
        return halfHeight;
    }

    @Override
    public int getHalfWidth() {
        return halfWidth;
    }

    /**
     * Returns null until onFinishInflate has found the container view.
     */
    public View getContainer() {
        return container;
    }

    public void addToContainer(View v) {
        container.addView(v);
    }

    /**
     * The tip view may be absent from the inflated layout, so both tip setters silently do nothing
     * in that case.
     */
    public void setTipText(int resId) {
        if (passwordTrip != null) {
            passwordTrip.setText(resId);
        }
    }

    public void setTipVisibility(int visibility) {
        if (passwordTrip != null) {
            passwordTrip.setVisibility(visibility);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        container = (ViewGroup) findViewById(R.id.lock_view_container);
        passwordTrip = (TextView) findViewById(R.id.password_trip);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width is forced to the container's width while the height chosen by the superclass
        // measure pass is kept.
        int width = container.getMeasuredWidth();
        setMeasuredDimension(width, getMeasuredHeight());
        // Sums container height, tip height and a 19dp gap only while the tip is VISIBLE, then
        // halves with integer division; e.g. 300 + 40 + 38 px gap (19dp at density 2) gives 189.
        halfHeight = (container.getMeasuredHeight() + passwordTrip.getMeasuredHeight()
                + (passwordTrip.getVisibility() == VISIBLE ? ScreenUtils.dpToPx(19.0F) : 0)) / 2;
        halfWidth = width / 2;
    }
}
