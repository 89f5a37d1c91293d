/*
 * A vertical container that pairs a password input indicator with an ImagePasswordLockView and
 * reports half of its content size through HalfSizeProvider. The two children are looked up by id
 * once inflation is done. Each measure pass narrows the layout's width to the lock view's width
 * and recomputes halfWidth and halfHeight, so the getters return values from the last measure.
 */
package com.yy.only.base.diy.element.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yy.only.base.R;

import com.yy.only.base.diy.HalfSizeProvider;

public class ImagePasswordLockLayout extends LinearLayout implements HalfSizeProvider {

    public PasswordInputIndicator indicator;
    public ImagePasswordLockView lockView;

    public int halfWidth;
    public int halfHeight;

    public ImagePasswordLockLayout(Context context) {
        super(context);
    }

    public ImagePasswordLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePasswordLockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getHalfHeight() {
        return halfHeight;
    }

    @Override
    public int getHalfWidth() {
        return halfWidth;
    }

    public PasswordInputIndicator getIndicator() {
        return indicator;
    }

    public ImagePasswordLockView getLockView() {
        return lockView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // If either id is missing from the inflated layout, findViewById returns null and
        // onMeasure then fails on that field.
        indicator = (PasswordInputIndicator) findViewById(R.id.password_input_indicator);
        lockView = (ImagePasswordLockView) findViewById(R.id.password_lock_view);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = lockView.getMeasuredWidth();
        // Only the width is replaced. The height LinearLayout measured is kept.
        setMeasuredDimension(measuredWidth, getMeasuredHeight());
        // The half height comes from the sum of the two children's heights, not from the layout's
        // own height, so padding is not counted. For example, 600 plus 40 gives halfHeight 320.
        int height = lockView.getMeasuredHeight() + indicator.getMeasuredHeight();
        halfHeight = height / 2;
        halfWidth = measuredWidth / 2;
    }

}
