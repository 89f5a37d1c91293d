/*
 * Moves the last child vertically with a ViewDragHelper, from fully below the bottom edge to
 * resting on the bottom, and only when there are at least two children. slideOffset records how
 * much of that child shows, from 0 to 1. Touches go to the helper: edge drags from the bottom
 * capture the drawer, a release settles it open or closed, and computeScroll drives the animation.
 * When the helper goes idle, updateOpenState turns slideOffset into the opened flag and the open
 * or close callbacks. onLayout reapplies slideOffset, so a relayout keeps the drawer where it was
 * dragged. The handle line is painted over the children only while the drawer is fully closed and
 * not hidden.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose last child is a drawer hidden below the bottom edge. Dragging up from the bottom
 * line pulls it into view; dragging it down, or closeDrawer, hides it again. The line is a short
 * handle drawn at the bottom while the drawer is closed.
 */
public class VerticalDrawerLayout extends FrameLayout {
    public interface DrawerStateListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerClosed(View drawerView);

        void onDrawerOpened(View drawerView);
    }

    public ViewDragHelper dragHelper;
    public DrawerStateListener drawerListener;
    /**
     * 0 is fully hidden and 1 is fully shown. It is set on every drag move, and onLayout reads it.
     */
    public float slideOffset = 0f;
    /**
     * This changes only when the helper goes idle (in updateOpenState), not during a drag.
     */
    public boolean opened = false;
    public boolean lineHidden = false;
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalDrawerLayout(Context context) {
        super(context);
        init();
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        setWillNotDraw(false);
        linePaint.setColor(Color.argb(180, 255, 255, 255));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // The line is 4 dp thick, with round ends.
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // A closed drawer cannot be grabbed while the line is hidden; an open drawer can
                // always be dragged.
                return child == getDrawer() && (opened || !lineHidden);
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                View drawer = getDrawer();
                if (drawer != null && !lineHidden) {
                    // A closed drawer lies below the bottom edge where no touch can land on it, so
                    // a drag from the bottom edge is what captures it.
                    dragHelper.captureChildView(drawer, pointerId);
                }
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Keeps the top between open and closed. For example, with a height of 1000 and a
                // drawer of 400, the top stays within 600 to 1000.
                return Math.max(getHeight() - child.getHeight(), Math.min(getHeight(), top));
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return child == getDrawer() ? child.getHeight() : 0;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // For example, a top of 800 with a height of 1000 and a drawer of 400 gives (1000
                // - 800) / 400 = 0.5.
                slideOffset = changedView.getHeight() == 0 ? 0
                        : (float) (getHeight() - changedView.getTop()) / changedView.getHeight();
                // Fully closed hides the drawer; any part showing makes it visible.
                changedView.setVisibility(slideOffset == 0 ? INVISIBLE : VISIBLE);
                if (drawerListener != null) {
                    drawerListener.onDrawerSlide(changedView, slideOffset);
                }
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // An upward fling (negative yvel) opens and a downward one closes. With no
                // velocity, more than half showing opens, so 0.6 opens and 0.5 closes.
                boolean open = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(),
                        open ? getHeight() - releasedChild.getHeight() : getHeight());
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Open and closed state is settled only once movement stops, so listeners get one
                // open or close call per gesture or animation.
                if (state == ViewDragHelper.STATE_IDLE) {
                    updateOpenState();
                }
            }
        });
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
    }

    public final View getDrawer() {
        // With a single child there is no drawer, and the drag, layout and line code all skip
        // their work.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    public final void updateOpenState() {
        View drawer = getDrawer();
        if (drawer == null) {
            return;
        }
        // Only the exact ends flip the flag; anything between them leaves the previous state.
        boolean nowOpen = slideOffset >= 1f;
        boolean nowClosed = slideOffset <= 0f;
        if (nowOpen && !opened) {
            opened = true;
            if (drawerListener != null) {
                drawerListener.onDrawerOpened(drawer);
            }
        } else if (nowClosed && opened) {
            opened = false;
            if (drawerListener != null) {
                drawerListener.onDrawerClosed(drawer);
            }
        }
        invalidate();
    }

    public void setDrawerListener(DrawerStateListener listener) {
        drawerListener = listener;
    }

    public boolean isDrawerOpen() {
        return opened;
    }

    public void openDrawer() {
        View drawer = getDrawer();
        // smoothSlideViewTo starts a settle only when the drawer has to move; computeScroll then
        // carries it on, and the idle state updates the opened flag.
        if (drawer != null && dragHelper.smoothSlideViewTo(drawer, drawer.getLeft(), getHeight() - drawer.getHeight())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void closeDrawer() {
        View drawer = getDrawer();
        if (drawer != null && dragHelper.smoothSlideViewTo(drawer, drawer.getLeft(), getHeight())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Only the bottom drawer exists; other gravities are ignored.
     */
    public void closeDrawer(int gravity) {
        // The mask ignores horizontal bits, so BOTTOM | CENTER_HORIZONTAL still closes the drawer.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            closeDrawer();
        }
    }

    public void hideLine(boolean hide) {
        lineHidden = hide;
        invalidate();
    }

    /**
     * Puts the drawer back at its resting place for the current size and redraws the line.
     */
    public void refreshLines() {
        View drawer = getDrawer();
        if (drawer != null) {
            // Moves the drawer at once by the difference to its open or closed top. No listener is
            // called and slideOffset is left as it is.
            drawer.offsetTopAndBottom((opened ? getHeight() - drawer.getHeight() : getHeight()) - drawer.getTop());
            drawer.setVisibility(opened ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View drawer = getDrawer();
        if (drawer != null) {
            // FrameLayout has just laid the drawer out at its gravity position, so it is moved
            // back by slideOffset. For example, a height of 1000, a drawer of 400 and an offset of
            // 0.5 give a top of 800.
            int drawerTop = (int) (getHeight() - slideOffset * drawer.getHeight());
            drawer.offsetTopAndBottom(drawerTop - drawer.getTop());
            drawer.setVisibility(slideOffset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides when to take over touches from the children, such as on a bottom-edge
        // drag.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances a running settle one frame at a time until it finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The line is drawn only while the drawer is fully closed, after the children so it sits
        // above them.
        if (!lineHidden && !opened && slideOffset == 0 && getDrawer() != null) {
            // The line sits two stroke widths above the bottom and is 40 dp long, centred
            // horizontally.
            float y = getHeight() - linePaint.getStrokeWidth() * 2;
            float half = 20 * getResources().getDisplayMetrics().density;
            canvas.drawLine(getWidth() / 2f - half, y, getWidth() / 2f + half, y, linePaint);
        }
    }
}
