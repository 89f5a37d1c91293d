/*
 * Shows a horizontal strip of icons, one per entry in StickyLayoutSpecs.specs, and tracks which
 * one is highlighted. initView must run first: it styles the list, adds a spacer header and
 * creates the IconAdapter. Before that, setSelectedIcon does nothing because the adapter is null.
 * The highlight changes either through setSelectedIcon or through a tap on an icon. A tap also
 * redraws the list and reports the tapped spec's index to the OnIconSelectedListener.
 */
package com.yy.only.base.activity.editionflow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.yy.only.base.R;
import com.yy.only.base.view.hlistview.widget.AbsHListView;
import com.yy.only.base.view.hlistview.widget.HListView;

import app.ui.settings.StickyLayoutSpecs;
import app.util.ScreenUtils;

public class GeneralPluginPatternItemHListView extends HListView {

    public IconAdapter iconAdapter;
    public OnIconSelectedListener selectionListener;

    public GeneralPluginPatternItemHListView(Context context) {
        super(context);
    }

    public GeneralPluginPatternItemHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralPluginPatternItemHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calling this again creates a new adapter and calls addHeaderView a second time.
     */
    public void initView() {
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.tab_menu_color_listview_background));
        setDivider(null);
        setSelected(true);
        setVerticalScrollBarEnabled(false);

        // A fully transparent selector, so the list itself draws no highlight; the icons show
        // selection through their own drawable state instead.
        Drawable transparentDrawable = new ColorDrawable(0);
        setSelector(transparentDrawable);

        // Empty leading spacer before the first icon
        ImageView localImageView = new ImageView(getContext());
        // 9dp wide and full height, so the first icon starts 9dp in from the left edge.
        localImageView.setLayoutParams(new AbsHListView.LayoutParams(ScreenUtils.dpToPx(9.0F), AbsHListView.LayoutParams.MATCH_PARENT));
        addHeaderView(localImageView);

        iconAdapter = new IconAdapter();

        setAdapter(iconAdapter);
    }

    /**
     * Takes a position in StickyLayoutSpecs.specs and ignores values outside it, such as -1 or
     * specs.length. It passes that spec's own index field to the adapter, which compares it
     * against adapter positions when drawing rows.
     */
    public void setSelectedIcon(int index) {
        if (index >= 0 && index <= StickyLayoutSpecs.specs.length - 1) {
            StickyLayoutSpecs.LayoutSpec layoutSpec = StickyLayoutSpecs.specs[index];
            if (iconAdapter != null) {
                iconAdapter.setSelectedIndex(layoutSpec.index);
            }
        }
    }

    public void setSelectionListener(OnIconSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public class IconAdapter extends BaseAdapter {

        /**
         * Adapter position of the highlighted icon, starting at 0. The spacer header is not
         * counted in these positions.
         */
        public int selectedIndex = 0;

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return StickyLayoutSpecs.specs.length;
        }

        @Override
        public Object getItem(int position) {
            return StickyLayoutSpecs.specs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; the 7dp side padding is set only when a row is
            // first built.
            ImageView imageView = (ImageView) convertView;

            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setPadding(ScreenUtils.dpToPx(7.0F), 0, ScreenUtils.dpToPx(7.0F), 0);
            }

            final StickyLayoutSpecs.LayoutSpec spec = (StickyLayoutSpecs.LayoutSpec) getItem(position);

            // A recycled row may still carry the selected state from another position, so the
            // other branch clears that state explicitly.
            if (position == selectedIndex) {
                imageView.setImageResource(spec.itemDrawable);
                imageView.setImageState(new int[]{android.R.attr.state_selected}, false);
            } else {
                imageView.setImageState(null, false);
                imageView.setImageResource(spec.itemDrawable);
            }

            // The tag holds the adapter position this row was last bound to, which the click
            // handler reads back.
            imageView.setTag(position);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight follows the tapped row's position, while the listener below
                    // receives spec.index instead.
                    selectedIndex = (int) v.getTag();
                    notifyDataSetChanged();
                    if (selectionListener != null) {
                        selectionListener.onIconSelected(spec.index);
                    }
                }
            });

            return imageView;
        }
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int index);
    }
}
