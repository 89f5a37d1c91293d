/*
 * Loads a snapshot of the session's theme sync collection, puts the applied theme first and passes
 * the list to the base grid through setThemes. A theme-collection status change reloads
 * everything, while the apply-theme broadcast only reorders the list already shown. onCreate adds
 * both the status listener and the receiver, and onDestroy removes both.
 */
package com.yy.only.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.yy.only.base.R;
import com.yy.only.diy.model.ThemePackageModel;

import app.session.manager.SessionManager;
import app.collection.store.ThemeSyncCollection;
import app.install.ThemeManager;
import app.report.ThemeEventReporter;
import ads.adapter.AdHelper;

import java.util.ArrayList;

/**
 * Shows the themes from the theme sync collection as one page, with the applied theme moved to
 * the front.
 */
public class MyCollectionFragment extends BaseThemeGridListFragment implements SessionManager.StatusListener {
    public BroadcastReceiver receiver;

    /**
     * Moves only the first theme whose id matches the applied id, e.g. [A, B, C] with C applied
     * becomes [C, A, B]. An empty id or NO_THEME_ID leaves the order as it is. The return right
     * after remove and add means the for-each iterator is never advanced over the changed list,
     * which would throw ConcurrentModificationException.
     */
    public final void moveCurrentThemeToFront(ArrayList<ThemePackageModel> themes) {
        String id = ThemeManager.getAppliedThemeId();
        if (TextUtils.isEmpty(id) || id.compareTo("NO_THEME_ID") == 0) {
            return;
        }
        for (ThemePackageModel theme : themes) {
            if (theme.getThemeID().compareTo(id) == 0) {
                themes.remove(theme);
                themes.add(0, theme);
                return;
            }
        }
    }

    @Override
    public boolean canLoadMore() {
        // The whole collection arrives in one snapshot, so the base grid has no further page to
        // request.
        return false;
    }

    public final void loadCollectionThemes() {
        ThemeSyncCollection collection = SessionManager.getInstance().getThemeSyncCollection();
        ArrayList<ThemePackageModel> themes = new ArrayList<>();
        // The themes go into a new list, so the reordering below changes only this list and not
        // the one returned by copyThemes.
        themes.addAll(collection.copyThemes());
        moveCurrentThemeToFront(themes);
        setThemes(themes);
    }

    @Override
    public void onThemeCollectionChanged() {
        loadCollectionThemes();
    }

    @Override
    public void onThemeSyncCollectionChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCollectionThemes();
        SessionManager.getInstance().addStatusListener(this);
        // Rebuilds from the themes field instead of re-reading the session, so applying a theme
        // only reorders what is shown; the new list keeps setThemes from getting the field it is
        // built from.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<ThemePackageModel> themes = new ArrayList<>();
                themes.addAll(MyCollectionFragment.this.themes);
                moveCurrentThemeToFront(themes);
                setThemes(themes);
            }
        };
        IntentFilter filter = new IntentFilter("com.yy.only.ACTION_APPLY_THEME_CHANGED");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lay = inflater.inflate(R.layout.fragment_my_collection, container, false);
        GridView gridView = (GridView) lay.findViewById(R.id.themes_grid_view);
        gridView.setEmptyView(lay.findViewById(R.id.my_collection_empty));
        initGridView(gridView);
        return lay;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeStatusListener(this);
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows of view type 0 are reported; AdHelper.getAdSlot maps the grid position to an
        // index into themes from the theme and ad counts. The theme is opened for every row type.
        if (adapter.getItemViewType(position) == 0) {
            int index = AdHelper.getAdSlot(position, themes.size(), ads.size());
            ThemePackageModel model = themes.get(index);
            ThemeEventReporter.getInstance().reportView(getActivity(), model.getThemeID());
        }
        openThemeWithOffset(position, 1);
    }
}
