package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe, not served): a row whose
 * last child (the surface) follows a horizontal drag and pulls the other children in beside it
 * from outside the row, as the library's default show mode does (the bottom views: one with
 * layout_gravity left/start is opened by a drag to the right, from the Left edge; any other by a
 * drag to the left, from the Right edge; without one the drag goes the row's width). Let go
 * past half the way it opens, else it closes; the listeners hear each step.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only Left and Right exist here, while AndroidSwipeLayout's DragEdge also has Top and Bottom.
     */
    public enum DragEdge {
        Left, Right
    }

    /**
     * This listener lacks the library's onStartClose and onHandRelease calls, so no closing start
     * or release is reported here.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.Right;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** The edge of the last drag: Left when the surface moved right, Right when it moved left. */
    public DragEdge getDragEdge() {
        return dragEdge;
    }

    public void open(boolean smooth) {
        moveTo(dragEdge == DragEdge.Left ? revealWidth(DragEdge.Left) : -revealWidth(DragEdge.Right), smooth);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                stopAnimation();
                startOffset = getOffset();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    setOffset(startOffset + dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float offset = getOffset();
                    int width = revealWidth(dragEdge);
                    moveTo(Math.abs(offset) * 2 > width ? (offset > 0 ? width : -width) : 0, true);
                }
                dragging = false;
                return false;
            default:
                return dragging;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        pullOut(getOffset());
    }

    /** Puts each bottom view beside the surface on its own side, so a closed row shows none. */
    private void pullOut(float offset) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            child.setTranslationX(offset + (isLeft(child) ? -child.getRight() : getWidth() - child.getLeft()));
        }
    }

    private boolean isLeft(View child) {
        return (Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private float getOffset() {
        View surface = getSurfaceView();
        return surface == null ? 0 : surface.getTranslationX();
    }

    private int revealWidth(DragEdge edge) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (isLeft(child) == (edge == DragEdge.Left)) {
                return child.getWidth();
            }
        }
        return getWidth();
    }

    private void setOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        float old = surface.getTranslationX();
        if (offset != 0) {
            dragEdge = offset > 0 ? DragEdge.Left : DragEdge.Right;
            int width = revealWidth(dragEdge);
            offset = Math.max(-width, Math.min(width, offset));
        }
        if (offset == old) {
            return;
        }
        surface.setTranslationX(offset);
        pullOut(offset);
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            if (old == 0) {
                listener.onStartOpen(this);
            }
            listener.onUpdate(this, (int) offset, 0);
        }
    }

    private void moveTo(final float target, boolean smooth) {
        stopAnimation();
        if (!smooth) {
            if (getOffset() == target) {
                return;
            }
            setOffset(target);
            notifySettled(target);
            return;
        }
        animator = ValueAnimator.ofFloat(getOffset(), target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (!canceled) {
                    notifySettled(target);
                }
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    private void notifySettled(float target) {
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            if (target == 0) {
                listener.onClose(this);
            } else {
                listener.onOpen(this);
            }
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
