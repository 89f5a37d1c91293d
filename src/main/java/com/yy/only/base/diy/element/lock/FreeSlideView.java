/*
 * A full-surface view that calls its listener when a touch is released at least half of
 * ScreenUtils.getScreenHeight() away, in straight-line distance, from where it went down.
 * ACTION_DOWN records the start point in downX/downY and ACTION_UP measures from it. Moves are
 * ignored.
 */
package com.yy.only.base.diy.element.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.util.ScreenUtils;

public class FreeSlideView extends View {
    public float downX;
    public float downY;

    public OnSlideCompleteListener listener;

    public FreeSlideView(Context context) {
        super(context);
    }

    /**
     * Euclidean distance. For example, (0,0) to (3,4) gives 5. The abs calls do not change the
     * squares.
     */
    public final float distance(float x1, float y1, float x2, float y2) {
        float x = Math.abs(x1 - x2) * Math.abs(x1 - x2);
        float y = Math.abs(y1 - y2) * Math.abs(y1 - y2);
        return (float) Math.sqrt(x + y);
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_UP:
            // The direction of the slide does not matter. For example, if the screen height is
            // 1920, any release 960 or more pixels away fires.
            if (distance(downX, downY, x, y) >= ScreenUtils.getScreenHeight() / 2f) {
                if (listener != null) {
                    listener.onSlideComplete();
                }
            }
            break;
        default:
            break;
        }

        // Consuming every event, ACTION_DOWN included, is what keeps the later ACTION_UP coming to
        // this view.
        return true;
    }

    public interface OnSlideCompleteListener {
        void onSlideComplete();
    }
}
