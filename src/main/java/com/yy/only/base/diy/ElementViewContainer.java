package com.yy.only.base.diy;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The stage's view: holds one ElementView per element in z-order. Each element view is measured
 * as a FrameLayout child and laid out with its centre at the container's centre plus its offset.
 * A view pinned by gravity is placed by it and moved by its offset. Touches go to the listener (the editor) when one is set.
 */
public class ElementViewContainer extends FrameLayout {
    public interface ElementViewContainerListener {
        default boolean onTouchIntercepted(MotionEvent event) {
            return false;
        }

        boolean onTouchEvent(MotionEvent event);

        /**
         * Whether the touch (in container coordinates) is on what the handler drags.
         */
        default boolean isTouchInside(MotionEvent event) {
            return false;
        }
    }

    private ElementViewContainerListener listener;
    private ElementViewContainerListener touchedHandler;

    public ElementViewContainer(Context context) {
        super(context);
        setClipChildren(false);
    }

    public void setContainerListener(ElementViewContainerListener listener) {
        this.listener = listener;
    }

    public ElementView getElementViewAt(int index) {
        return (ElementView) getChildAt(index);
    }

    /**
     * Mode 0 shows the stage (children draw from their caches), mode 1 edits it.
     */
    public void setMode(int mode) {
        setChildrenDrawingCacheEnabled(mode == 0);
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void updateLayout(ElementView view) {
        view.requestLayout();
    }

    public void updatePosition(ElementView view) {
        requestLayout();
    }

    /**
     * Scrolls so that the view's bottom stays within the top visibleHeight pixels.
     */
    public void setLayer(ElementView view, int visibleHeight) {
        scrollTo(0, Math.max(0, view.getBottom() - visibleHeight));
    }

    /**
     * The view's bounds in this container's coordinates, rotation and scale applied.
     */
    public Rect getElementRect(ElementView view) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        rect.offset(-getScrollX(), -getScrollY());
        return rect;
    }

    /**
     * An element sets plain ViewGroup.LayoutParams on its view when it swaps its content while on
     * the stage (BaseElement.setContentView); they become this container's own before measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!checkLayoutParams(child.getLayoutParams())) {
                child.setLayoutParams(generateLayoutParams(child.getLayoutParams()));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int centerX = (right - left) / 2;
        int centerY = (bottom - top) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ElementView && child.getVisibility() != GONE) {
                ElementView view = (ElementView) child;
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                if (lp.gravity != LayoutParams.UNSPECIFIED_GRAVITY) {
                    // Pinned by gravity (pinTop, pinBottom): the offset moves it from there.
                    view.offsetLeftAndRight(view.getOffsetX());
                    view.offsetTopAndBottom(view.getOffsetY());
                    continue;
                }
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                int l = centerX + view.getOffsetX() - w / 2;
                int t = centerY + view.getOffsetY() - h / 2;
                view.layout(l, t, l + w, t + h);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener != null) {
            return listener.onTouchIntercepted(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchedHandler = null;
            for (int i = getChildCount() - 1; i >= 0 && touchedHandler == null; i--) {
                View child = getChildAt(i);
                if (child instanceof ElementView && child.getVisibility() == VISIBLE) {
                    ElementViewContainerListener handler = ((ElementView) child).getElement().getTouchEventHandler();
                    if (handler != null && handler.isTouchInside(ev)) {
                        touchedHandler = handler;
                    }
                }
            }
        }
        return touchedHandler != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            return listener.onTouchEvent(event);
        }
        if (touchedHandler != null) {
            return touchedHandler.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

}
