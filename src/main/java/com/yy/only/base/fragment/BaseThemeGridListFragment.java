/*
 * Shared grid behaviour for theme lists that interleave ads. initGridView binds the adapter and
 * listeners, clicks on theme cells open the theme, and scrolling near the end of the loaded themes
 * asks for more. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * refreshes the in-use marker when the applied theme changes. The first visible position is saved
 * in onDestroyView and reapplied by the next initGridView, and onListRestored resets the ad list
 * from shownAds before redrawing.
 */
package com.yy.only.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import ads.adapter.AdHelper;
import app.install.ThemeManager;
import app.report.ThemeEventReporter;
import app.util.ThemeShareHistory;

public abstract class BaseThemeGridListFragment extends BaseThemeListFragment implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public BaseAdapter adapter;
    public GridView gridView;
    /**
     * Saved in onDestroyView and restored by initGridView, so the grid reopens at the same place
     * after its view is rebuilt.
     */
    public int firstVisiblePosition;

    public BroadcastReceiver themeChangedReceiver;

    public static void refreshCheckedState(BaseThemeGridListFragment fragment) {
        fragment.updateCheckedState();
    }

    public BaseListAdapter createAdapter() {
        return new ThemeListAdapter();
    }

    /**
     * onDestroyView, onItemClick and onScroll use gridView and adapter without null checks, so
     * this must run first.
     */
    public void initGridView(GridView gridView) {
        this.gridView = gridView;
        adapter = createAdapter();
        this.gridView.setAdapter(adapter);
        this.gridView.setSelection(firstVisiblePosition);
        this.gridView.setOnItemClickListener(this);
        this.gridView.setOnScrollListener(this);
    }

    @Override
    public void onAdsChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only rows currently attached to the grid are updated; each is marked in use when its
     * holder's themeId equals the applied id.
     */
    public final void updateCheckedState() {
        if (gridView == null) {
            return;
        }
        String appliedThemeId = ThemeManager.getAppliedThemeId();
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            if (child != null && child.getTag() instanceof ThemeViewHolder) {
                ThemeViewHolder holder = (ThemeViewHolder) child.getTag();
                if (holder == null) {
                    continue;
                }
                // holder.themeId must be non-null; a null applied id marks every row as not in
                // use.
                if (holder.themeId.equals(appliedThemeId)) {
                    holder.itemView.setInUse(true);
                } else {
                    holder.itemView.setInUse(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.yy.only.ACTION_APPLY_THEME_CHANGED")) {
                    refreshCheckedState(BaseThemeGridListFragment.this);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yy.only.ACTION_APPLY_THEME_CHANGED");
        // Registered on the activity, so the unregister in onDestroy must reach the same activity.
        getActivity().registerReceiver(themeChangedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(themeChangedReceiver);
        themeChangedReceiver = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        firstVisiblePosition = gridView.getFirstVisiblePosition();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // View type 0 marks a theme cell and other types are ignored; the grid position is mapped
        // through AdHelper to an index into themes, while openTheme receives the raw position.
        if (adapter.getItemViewType(position) == 0) {
            int pos = AdHelper.getAdSlot(position, themes.size(), ads.size());
            ThemeEventReporter.getInstance().reportView(getActivity(),
                    themes.get(pos).getThemeID());
            View outView = view;
            Object tag = outView.getTag();
            // Clears the unlocked marker on the tapped cell before the theme opens.
            if (tag instanceof ThemeViewHolder) {
                ((ThemeViewHolder) tag).itemView.setUnlocked(false);
            }
            openTheme(position);
            // The opened theme is dropped from the recent share history.
            ThemeShareHistory.getInstance().removeRecentShare(
                    themes.get(pos).getThemeID());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (gridView.getAdapter() != null) {
            // Maps the last visible grid position to a theme index; when 12 or fewer loaded themes
            // remain past it, more are requested, e.g. 40 themes with index 30 calls loadMore.
            int lastPos = AdHelper.getAdSlot(firstVisibleItem + visibleItemCount, themes.size(),
                    ads.size());
            if (themes.size() - lastPos <= 12) {
                loadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onListRestored(final int position) {
        super.onListRestored(position);

        // Ads are reset to the ones already shown so positions match the restored list.
        ads.clear();
        ads.addAll(shownAds);
        adapter.notifyDataSetChanged();
        if (position >= 0) {
            // Selection is posted so it runs after the grid handles the data change; a negative
            // position leaves the scroll as is.
            gridView.post(new Runnable() {

                @Override
                public void run() {
                    gridView.setSelection(position);
                }
            });
        }
    }

    @Override
    public void onThemesChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
