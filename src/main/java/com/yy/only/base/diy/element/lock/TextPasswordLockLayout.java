/*
 * Holds a password input indicator and a text password lock view, found by id after inflation, and
 * supplies a centre point as a LockCenterProvider. onMeasure narrows the layout to the lock view's
 * width and computes the centre from the children's measured sizes. getCenterX and getCenterY
 * therefore hold real values only after a measure pass.
 */
package com.yy.only.base.diy.element.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yy.only.base.R;

import com.yy.only.base.diy.LockCenterProvider;

public class TextPasswordLockLayout extends LinearLayout implements LockCenterProvider
{

    public TextPasswordLockLayout(Context context)
    {
        super(context);
    }

    public TextPasswordLockLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TextPasswordLockLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PasswordInputIndicator indicator;
    public TextPasswordLockView   lockView;
    public int centerX;
    public int centerY;

    @Override
    public int getCenterY()
    {
        return centerY;
    }

    @Override
    public int getCenterX()
    {
        return centerX;
    }

    public PasswordInputIndicator getIndicator()
    {
        return indicator;
    };

    public TextPasswordLockView getLockView()
    {
        return lockView;
    };

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout, because onMeasure reads these views without
        // null checks.
        indicator = (PasswordInputIndicator)this.findViewById(R.id.password_input_indicator);
        lockView = (TextPasswordLockView)this.findViewById(R.id.password_lock_view);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int lockViewWidth = lockView.getMeasuredWidth();
        setMeasuredDimension(lockViewWidth, getMeasuredHeight());

        // Half the summed heights of the two children, ignoring padding and margins; heights of
        // 600 and 40 give 320.
        centerY = (lockView.getMeasuredHeight() + indicator.getMeasuredHeight()) / 2;
        centerX = lockViewWidth / 2;
    }
}
