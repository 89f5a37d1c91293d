/*
 * Shows wallpapers and ads in a GridView and keeps each visible cell's in-use mark matched to the
 * applied wallpaper. setGridView attaches the adapter and makes this fragment the click and scroll
 * listener, restoring the position saved in onDestroyView. Scrolling near the end of the loaded
 * wallpapers asks for the next page, and a click on a type 0 cell passes its position to
 * dispatchLoad. A theme-changed broadcast, registered from onCreate until onDestroy, marks the
 * visible cells again.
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

public abstract class BaseWallpaperGridListFragment extends BaseWallpaperListFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public BroadcastReceiver themeChangedReceiver;

    public int firstVisiblePosition;

    public GridView gridView;

    public BaseAdapter adapter;

    public static void refreshAppliedState(BaseWallpaperGridListFragment fragment) {
        fragment.updateAppliedState();
    }

    public BaseWallpaperListFragment.BaseGridAdapter createAdapter() {
        return new WallpaperGridAdapter();
    }

    /**
     * Must run before any scroll or onDestroyView, which use gridView without a null check; the
     * saved position brings the grid back to where it was.
     */
    public void setGridView(GridView listView) {
        gridView = listView;
        adapter = createAdapter();
        gridView.setAdapter(adapter);
        gridView.setSelection(firstVisiblePosition);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
    }

    /**
     * Only walks the cells that currently exist. A cell counts as applied when its id equals the
     * applied wallpaper id.
     */
    public final void updateAppliedState() {
        if (gridView != null) {
            String wallpaperId = ThemeManager.getAppliedWallpaperId();
            for (int i = 0; i < gridView.getChildCount(); i++) {
                View view = gridView.getChildAt(i);
                if (view != null && view.getTag() instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (holder != null) {
                        // String.equals with a null applied id is false, so no cell is marked when
                        // nothing is applied.
                        if (holder.wallpaperId.equals(wallpaperId)) {
                            holder.imageView.setInUse(true);
                        } else {
                            holder.imageView.setInUse(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the activity, so onDestroy must unregister this same object there.
        themeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.yy.only.ACTION_APPLY_THEME_CHANGED")) {
                    updateAppliedState();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yy.only.ACTION_APPLY_THEME_CHANGED");

        getActivity().registerReceiver(themeChangedReceiver, intentFilter);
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
        // Saved so the next setGridView scrolls back here.
        firstVisiblePosition = gridView.getFirstVisiblePosition();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only type 0 cells respond; other cell types are ignored.
        if (adapter.getItemViewType(position) == 0) {
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.imageView.setUnlocked(false);
            }
            dispatchLoad(position);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (gridView.getAdapter() != null) {
            // AdHelper maps the adapter position just past the visible cells to a wallpaper index.
            int first = AdHelper.getAdSlot(firstVisibleItem + visibleItemCount, wallpapers.size(),
                    ads.size());
            // Load the next page when few items are left below the visible area
            if (wallpapers.size() - first <= 12) {
                // With 40 wallpapers and an index of 30, 10 remain, so the next page is requested;
                // this check runs on every scroll callback.
                loadNextPage();
            }
        }
    }

    @Override
    public void onAdsChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemCountChanged(final int position) {
        super.onItemCountChanged(position);
        // Ads are replaced by displayedAds before the refresh, so the grid lays out with the ads
        // now shown.
        ads.clear();
        ads.addAll(displayedAds);
        adapter.notifyDataSetChanged();
        // Posted so the selection applies after the grid has taken the new data.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(position);
            }
        });
    }

    @Override
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
