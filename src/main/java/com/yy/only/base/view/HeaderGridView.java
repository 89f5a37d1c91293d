/*
 * Each header is wrapped in a FullWidthFixedViewLayout and kept in headerViews. setAdapter wraps
 * the caller's adapter in HeaderViewGridAdapter, which puts headers × columns cells before the
 * data and shifts every data position past them. The click wrapper subtracts the same offset.
 * onMeasure tracks the real column count so that offset follows auto-fitted columns.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header rows above the items. Each header takes a whole row: the
 * first cell of the row holds it at the grid's width and the other cells are empty fillers of its
 * height. Click positions reach the listener without the header cells.
 */
public class HeaderGridView extends GridView {
    /**
     * This list holds the wrapping containers, not the caller's views. The list index is the
     * header's row.
     */
    public ArrayList<View> headerViews = new ArrayList<View>();
    public HeaderViewGridAdapter wrapperAdapter;
    /**
     * This is the fallback column count when getNumColumns gives no positive value. It starts at
     * 1, so before any measure each header takes a single cell.
     */
    public int lastNumColumns = 1;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Headers must be added before setAdapter, as with ListView.
     */
    public void addHeaderView(View v) {
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        headerViews.add(container);
        // If an adapter is already set, the grid is told that the cell count grew by one row.
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public final int getColumnCount() {
        int columns = getNumColumns();
        return columns > 0 ? columns : lastNumColumns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped, which clears the grid.
        wrapperAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 2 headers and 3 columns, positions 0 to 5 are header cells. A click at 7
                // reaches the listener as data position 1, and a click on a header cell gives a
                // negative value and is dropped.
                int dataPosition = position - getHeaderViewCount() * getColumnCount();
                if (dataPosition >= 0) {
                    listener.onItemClick(parent, view, dataPosition, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int columns = getNumColumns();
        // The column count is only final after measuring. When it changes, so does the number of
        // header cells, and the adapter must report the new count and positions.
        if (columns > 0 && columns != lastNumColumns) {
            lastNumColumns = columns;
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Measures its header at the grid's full inner width, not at the column width.
     */
    public class FullWidthFixedViewLayout extends FrameLayout {
        public FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The spec the grid passes in carries the column width. The header is measured at the
            // grid's own measured width less its horizontal padding, so it spans the row.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    public class HeaderViewGridAdapter extends BaseAdapter {
        public ListAdapter adapter;

        /**
         * Changes in the wrapped adapter are forwarded to whoever observes this wrapper, which is
         * the grid.
         */
        private final DataSetObserver innerObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        private int observerCount;

        public HeaderViewGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // The inner observer is registered when the first outer observer arrives and removed
            // when the last one leaves. This keeps exactly one registration on the wrapped
            // adapter, however many observers come and go.
            if (observerCount++ == 0) {
                adapter.registerDataSetObserver(innerObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--observerCount == 0) {
                adapter.unregisterDataSetObserver(innerObserver);
            }
        }

        /**
         * For example, 2 headers in a 3-column grid take 6 cells.
         */
        public final int getHeaderCellCount() {
            return headerViews.size() * getColumnCount();
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + adapter.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                return false;
            }
            // Data positions are shifted back by the header cells before being asked of the
            // wrapped adapter. The same shift is used by getItem, getItemId and getView.
            return adapter.isEnabled(position - headerCells);
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? null : adapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells have no item, so they report null and id -1.
            return position < headerCells ? -1 : adapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Header cells are never recycled.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return adapter.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position >= headerCells) {
                return adapter.getView(position - headerCells, convertView, parent);
            }
            // The header row is the position divided by the column count. With 3 columns, position
            // 4 is row 1, column 1, so it gets a filler.
            final View header = headerViews.get(position / getColumnCount());
            if (position % getColumnCount() == 0) {
                // The same header instance is returned every time its first cell is asked for.
                return header;
            }
            // A filler of the header's height keeps the rest of the row empty.
            View filler = new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The filler takes the column width from the spec and the header's measured
                    // height, so the row's other cells match the header.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            // INVISIBLE keeps the filler's space in the layout but draws nothing.
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }
    }
}
