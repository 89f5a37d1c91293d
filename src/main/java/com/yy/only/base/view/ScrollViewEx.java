/*
 * Scrolls together with its children instead of taking gestures from them. It never claims a touch
 * stream, but passes events it judges vertical to its own scroll handling. Scrolling is held back
 * while the top bar child is fully shown and the finger is not moving up, or while the bar is off
 * screen and the finger is not moving down. Over-scroll effects are off in every constructor.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.yy.only.base.R;

public class ScrollViewEx extends ScrollView {
    public boolean shouldIntercept = true;
    public float lastX = 0;
    public float lastY = 0;

    public float totalDeltaX = 0;
    public float totalDeltaY = 0;

    public float currentX = 0;
    public float currentY = 0;

    public View topBarView;
    public Rect topBarRect;

    public ScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public ScrollViewEx(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * True only when the top bar is completely visible inside this view, because a partly clipped
     * bar reports a visible rect shorter than its height. The bar and its rect are looked up once
     * and shared with the global check.
     */
    public boolean isTopBarLocallyVisible() {
        if (topBarView == null) {
            topBarView = this.findViewById(R.id.topbar);
            topBarRect = new Rect();
            this.getHitRect(topBarRect);
        }
        boolean result = topBarView.getLocalVisibleRect(topBarRect);
        if (result) {
            return topBarRect.height() == topBarView.getHeight();
        }
        return result;
    }

    public boolean isTopBarGloballyVisible() {
        if (topBarView == null) {
            topBarView = this.findViewById(R.id.topbar);
            topBarRect = new Rect();
            this.getHitRect(topBarRect);
        }
        return topBarView.getGlobalVisibleRect(topBarRect);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction is not masked, so secondary-pointer actions match no case and keep the
        // previous decision.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = 0;
                totalDeltaX = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                shouldIntercept = true;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = ev.getX();
                currentY = ev.getY();

                totalDeltaX += Math.abs(currentX - lastX);
                totalDeltaY += Math.abs(currentY - lastY);

                // Motion is summed as absolute distances since the down event, and mostly
                // horizontal drags are left alone. For example, X 12 against Y 10 gives 12 > 11,
                // which stops scrolling.
                if (totalDeltaX > (totalDeltaY * 1.1)) {
                    shouldIntercept = false;
                    lastX = currentX;
                    lastY = currentY;
                } else {
                    // Downward finger motion, or the bar being anywhere on screen, allows
                    // scrolling unless the bar is fully shown and the finger is not moving up.
                    // Upward or no motion with the bar off screen does not scroll.
                    if ((currentY > lastY || isTopBarGloballyVisible())) {
                        if (currentY >= lastY && isTopBarLocallyVisible()) {
                            shouldIntercept = false;
                        } else {
                            shouldIntercept = true;
                        }
                    } else {
                        shouldIntercept = false;
                    }
                    lastX = currentX;
                    lastY = currentY;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Up and cancel always reach onTouchEvent so the scroll gesture can finish.
                shouldIntercept = true;
                lastX = currentX;
                lastY = currentY;
                break;
            case MotionEvent.ACTION_CANCEL:
                shouldIntercept = true;
                lastX = currentX;
                lastY = currentY;
                break;
        }
        if (shouldIntercept) {
            try {
                onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false means children keep receiving every event.
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Children cannot stop this view from seeing touch events.
    }
}
