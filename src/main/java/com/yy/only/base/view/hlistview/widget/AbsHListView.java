/*
 * Turns touches into horizontal scrolling and item clicks for subclasses that lay their children
 * out in one row and report its width through getContentWidth. onInterceptTouchEvent takes a
 * gesture once it passes the touch slop or lands on a running fling; onTouchEvent then scrolls by
 * the finger's movement, flings on release, or clicks the child under a tap. scrollX is kept
 * between 0 and getMaxScrollX, and the OverScroller is advanced frame by frame in computeScroll.
 * Checked positions live in checkStates and are mirrored onto the children's activated state by
 * child index plus firstPosition.
 */
package com.yy.only.base.view.hlistview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Scrolling, touch, selector and choice state of the horizontal list. Children sit side by side in
 * one row of content wider than the view; a drag or fling scrolls it, a tap on a child that does
 * not take the touch itself is an item click.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    public Drawable selector;
    public Rect selectorRect = new Rect();
    public int choiceMode = CHOICE_MODE_NONE;
    public SparseBooleanArray checkStates = new SparseBooleanArray();

    public OverScroller scroller;
    public VelocityTracker velocityTracker;
    public int touchSlop;
    public int minimumVelocity;
    public int maximumVelocity;
    public float downX;
    public float lastX;
    public boolean dragging;
    public View pressedChild;

    public AbsHListView(Context context) {
        super(context);
        initScroll();
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroll();
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroll();
    }

    public final void initScroll() {
        scroller = new OverScroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Slop and fling velocities come from ViewConfiguration, already scaled for the screen
        // density.
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    /**
     * Width of all children with their dividers, without padding.
     */
    public abstract int getContentWidth();

    public final int getMaxScrollX() {
        // Example: content 1000px, padding 10 each side, width 400 gives 620; content narrower
        // than the view gives 0, so it cannot scroll.
        return Math.max(0, getContentWidth() + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    public void setSelector(Drawable selector) {
        this.selector = selector;
        invalidate();
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        // Changing the mode drops every check.
        checkStates.clear();
        updateCheckedChildren();
    }

    public void setItemChecked(int position, boolean value) {
        // In mode NONE check requests are ignored.
        if (choiceMode == CHOICE_MODE_NONE) {
            return;
        }
        if (choiceMode == CHOICE_MODE_SINGLE && value) {
            // Single choice clears the old check before setting the new one; unchecking in single
            // mode only records false for that position.
            checkStates.clear();
        }
        checkStates.put(position, value);
        updateCheckedChildren();
    }

    public boolean isItemChecked(int position) {
        return checkStates.get(position);
    }

    public final void updateCheckedChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i shows position firstPosition + i, so the activated state follows positions,
            // not child indexes.
            getChildAt(i).setActivated(choiceMode != CHOICE_MODE_NONE && checkStates.get(firstPosition + i));
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            // Check state changes before the listener runs, so the listener already sees it; in
            // multiple mode each click toggles.
            setItemChecked(position, true);
        } else if (choiceMode == CHOICE_MODE_MULTIPLE) {
            setItemChecked(position, !checkStates.get(position));
        }
        return super.performItemClick(view, position, id);
    }

    public final View findChildAt(float x) {
        // Converts a view x to content x: x 50 with scrollX 300 tests 350 against each child's
        // edges, and since right is exclusive a tap in a divider gap hits no child.
        int contentX = (int) x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A down during a fling counts as a drag at once, so the touch stops the fling and
                // is taken from the children.
                dragging = !scroller.isFinished();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the slop the gesture is taken; lastX is reset here so scrolling starts from
                // this point without a jump.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture taken over on a move reaches here without a down, so the tracker is created
        // lazily on any event.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                scroller.abortAnimation();
                pressedChild = findChildAt(ev.getX());
                if (pressedChild != null) {
                    selectorRect.set(pressedChild.getLeft(), pressedChild.getTop(), pressedChild.getRight(),
                            pressedChild.getBottom());
                    invalidate();
                }
                // Returning true on down keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Once it is a drag the press highlight is dropped and no click will follow.
                    clearPressed();
                }
                if (dragging) {
                    // A finger moving left scrolls right: lastX 200, x 180 gives dx 20, so scrollX
                    // 100 becomes 120, clamped to 0..getMaxScrollX.
                    int dx = (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMaxScrollX(), getScrollX() + dx)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in pixels per second, capped at maximumVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minimumVelocity) {
                        // Velocity is negated because a rightward fling must lower scrollX; the
                        // fling is bounded to the same 0..getMaxScrollX range.
                        scroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else if (pressedChild != null) {
                    // indexOfChild gives -1 if the child left the view since the down, for example
                    // through a rebuild, and the click is then skipped.
                    int index = indexOfChild(pressedChild);
                    if (index >= 0) {
                        int position = firstPosition + index;
                        performItemClick(pressedChild, position, getItemIdAtPosition(position));
                    }
                }
                clearPressed();
                recycleVelocityTracker();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPressed();
                recycleVelocityTracker();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Maps a position to the item id passed to the click listener.
     */
    public abstract long getItemIdAtPosition(int position);

    public final void clearPressed() {
        pressedChild = null;
        selectorRect.setEmpty();
        invalidate();
    }

    public final void recycleVelocityTracker() {
        if (velocityTracker != null) {
            // The tracker goes back to the system pool; the next touch event obtains a new one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the fling's next offset and asks for another frame until the fling
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The selector is drawn before the children, so it sits behind them, in the same
        // coordinates as their layout bounds.
        if (selector != null && !selectorRect.isEmpty()) {
            selector.setBounds(selectorRect);
            selector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
