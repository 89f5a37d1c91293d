/*
 * loadOriginalThemes builds a fresh list and hands it to setThemes, after which the base grid, the
 * click handler and selectThemeById all read it back through the themes field. onCreate loads,
 * adds the session status listener and registers an apply-theme receiver that only reorders the
 * list already shown; onDestroy removes both. MyFragment uses selectThemeById to open a theme by
 * its id.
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
import app.install.ThemeManager;
import app.report.ThemeEventReporter;
import ads.adapter.AdHelper;

import java.util.ArrayList;

/**
 * Lists the themes from the theme collection followed by those from the theme sync collection,
 * with the applied theme moved to the front. Both status changes trigger a full reload.
 */
public class MyOriginalThemesFragment extends BaseThemeGridListFragment implements SessionManager.StatusListener {
    public BroadcastReceiver receiver;

    /**
     * Moves only the first theme with the applied id, e.g. [A, B, C] with B applied becomes [B, A,
     * C]. An empty id or NO_THEME_ID leaves the order unchanged. Returning straight after the move
     * keeps the for-each iterator from advancing over the changed list.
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
        return false;
    }

    public final void loadOriginalThemes() {
        ArrayList<ThemePackageModel> themes = new ArrayList<>();
        themes.addAll(SessionManager.getInstance().getThemeCollection().copyThemes());
        // Collection themes come first and sync-collection themes follow. If an id is in both,
        // both copies stay and only the first one found is moved to the front.
        themes.addAll(SessionManager.getInstance().getThemeSyncCollection().copyThemes());
        moveCurrentThemeToFront(themes);
        setThemes(themes);
    }

    /**
     * Searches by id for the first match in the list as shown, and passes that index to openTheme.
     * If the id is absent or the list is empty, nothing happens.
     */
    public void selectThemeById(String id) {
        int position = -1;
        for (int i = 0; i < themes.size(); ++i) {
            ThemePackageModel model = themes.get(i);
            if (model.getThemeID().compareTo(id) == 0) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            openTheme(position);
        }
    }

    @Override
    public void onThemeCollectionChanged() {
        loadOriginalThemes();
    }

    @Override
    public void onThemeSyncCollectionChanged() {
        loadOriginalThemes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadOriginalThemes();
        SessionManager.getInstance().addStatusListener(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Copies the current field and reorders the copy, so a theme change does not
                // reload from the session.
                ArrayList<ThemePackageModel> themes = new ArrayList<>();
                themes.addAll(MyOriginalThemesFragment.this.themes);
                moveCurrentThemeToFront(themes);
                setThemes(themes);
            }
        };
        IntentFilter filter = new IntentFilter("com.yy.only.ACTION_APPLY_THEME_CHANGED");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lay = inflater.inflate(R.layout.fragment_my_original_themes, container, false);
        GridView gridView = (GridView) lay.findViewById(R.id.themes_grid_view);
        View emptyView = lay.findViewById(R.id.my_original_theme_empty);
        gridView.setEmptyView(emptyView);
        // Setting a listener makes the empty view clickable, so taps on it are consumed without
        // any action.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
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
        int type = adapter.getItemViewType(position);
        if (type == 0) {
            // Only rows of view type 0 are reported; AdHelper.getAdSlot turns the grid position
            // into an index into themes.
            int index = AdHelper.getAdSlot(position, themes.size(), ads.size());
            ThemePackageModel model = themes.get(index);
            ThemeEventReporter.getInstance().reportView(getActivity(), model.getThemeID());
        }
        openThemeWithOffset(position, 2);
    }
}
