/*
 * Creates a child for every header and every adapter item at once, keeping each item's view for
 * reuse rather than recycling off-screen ones. Any change, whether a data-set notification, a new
 * adapter or a header, only sets dataChanged and requests layout; the next onMeasure or onLayout
 * calls populate to rebuild the children before sizing them. onMeasure gives children their
 * natural widths, onLayout places them left to right with dividerWidth gaps and clamps the scroll,
 * and dispatchDraw paints the divider into each gap. Positions count headers first, as
 * getItemIdAtPosition expects.
 */
package com.yy.only.base.view.hlistview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A horizontal ListView: header views first, then one child per adapter item, left to right, with
 * a divider of dividerWidth between neighbours. Each item view is kept and handed back to getView
 * as convertView for the same position when the data changes.
 */
public class HListView extends AbsHListView {
    public ListAdapter adapter;
    public ArrayList<View> headerViews = new ArrayList<View>();
    /**
     * Item views by adapter index, kept across rebuilds to be passed back to getView as
     * convertView.
     */
    public ArrayList<View> itemViews = new ArrayList<View>();
    public Drawable divider;
    public int dividerWidth = 0;
    /**
     * Set by every change; cleared only in populate.
     */
    public boolean dataChanged = false;

    public DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The rebuild waits for the next measure or layout pass.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // After invalidation no old view is handed back to the adapter.
            itemViews.clear();
            onChanged();
        }
    };

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        headerViews.add(v);
        dataChanged = true;
        requestLayout();
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
        invalidate();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        itemViews.clear();
        // Check states refer to the old adapter's positions, so they are dropped.
        checkStates.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Scroll returns to the start, since the old offset does not apply to new content.
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
    }

    @Override
    public long getItemIdAtPosition(int position) {
        // Positions include the headers: with 2 headers, position 5 is adapter index 3, and
        // positions 0 and 1 give -1.
        int index = position - headerViews.size();
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return -1;
        }
        return adapter.getItemId(index);
    }

    /**
     * Rebuilds the children from the headers and the adapter, reusing each position's old view.
     */
    public final void populate() {
        dataChanged = false;
        // The InLayout calls avoid requesting another layout while measure or layout is running.
        removeAllViewsInLayout();
        for (View header : headerViews) {
            addChild(header);
        }
        ArrayList<View> oldViews = itemViews;
        itemViews = new ArrayList<View>();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The view last shown at index i is offered back for index i; past the old count there
            // is none.
            View convertView = i < oldViews.size() ? oldViews.get(i) : null;
            View child = adapter.getView(i, convertView, this);
            itemViews.add(child);
            addChild(child);
        }
        updateCheckedChildren();
    }

    public final void addChild(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            lp = generateLayoutParams(lp);
        }
        // A view still attached to another parent is detached first, since a view can have only
        // one parent.
        if (child.getParent() instanceof ViewGroup && child.getParent() != this) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        addViewInLayout(child, -1, lp, true);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default size: the child's own width and the list's full height.
        return new AbsHListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new AbsHListView.LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof AbsHListView.LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            populate();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is measured exactly; wrap or match width is measured unconstrained, so
            // each child takes its natural width.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                // A match_parent height in an exact parent fills the inner height exactly;
                // otherwise the inner height is only an upper limit.
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight),
                        lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
                                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // With an unspecified width the list asks for all its content plus padding; otherwise it
        // takes the given width and scrolls the rest.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getContentWidth() + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : maxChildHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            // Example: AT_MOST 200, tallest child 150, padding 10 each gives 170; a fixed-height
            // child of 250 would give 270, capped to 200.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public int getContentWidth() {
        // Example: three children 100px wide with dividerWidth 8 give 300 + 2*8 = 316; a single
        // child adds no divider.
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        if (getChildCount() > 1) {
            width += dividerWidth * (getChildCount() - 1);
        }
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (dataChanged) {
            populate();
            // If data changed after the last measure, the children are rebuilt and measured at the
            // size just assigned before being placed.
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Each child starts dividerWidth past the previous one's right edge; that gap is where
            // dispatchDraw paints the divider.
            left += child.getMeasuredWidth() + dividerWidth;
        }
        // When content shrinks, the scroll is pulled back so the row's end meets the right edge.
        if (getScrollX() > getMaxScrollX()) {
            scrollTo(getMaxScrollX(), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dividers are drawn after the children, so they cover anything a child paints into the
        // gap.
        super.dispatchDraw(canvas);
        if (divider != null && dividerWidth > 0) {
            // One divider per gap, none after the last child, spanning from the top padding to the
            // bottom padding.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                divider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + dividerWidth,
                        getHeight() - getPaddingBottom());
                divider.draw(canvas);
            }
        }
    }
}
