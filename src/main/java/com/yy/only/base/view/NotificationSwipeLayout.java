/*
 * A swipe layout that claims touch events from its parent on press. It hands them back once the
 * finger has moved more than 50px vertically and less than 50px horizontally from the press point.
 * The press and latest positions are kept in fields between events, and each event still goes on
 * to SwipeLayout's own handling.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;

public class NotificationSwipeLayout extends SwipeLayout {

    public float downX = 0;

    public float downY = 0;

    public float lastX = 0;

    public float lastY = 0;

    public NotificationSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotificationSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationSwipeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (getParent() != null) {
                    // Stops the parent from intercepting, so a scrolling parent cannot take over
                    // the gesture at the start.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // Up, cancel and the other actions skip the distance check.
                return super.onTouchEvent(event);
        }

        lastX = event.getX();
        lastY = event.getY();
        float dx = lastX - downX;
        float dy = lastY - downY;

        // a mostly vertical gesture is handed back to the parent
        if (Math.abs(dy) > 50) {
            // Raw pixel thresholds: a move of dy 60, dx 30 returns control to the parent, while dx
            // 50 keeps it here.
            if (Math.abs(dx) < 50) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return super.onTouchEvent(event);
    }

}
