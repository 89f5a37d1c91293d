/*
 * Shows the wallpapers in the session's wallpaper collection as a grid, with the currently applied
 * wallpaper moved to the front. The grid is rebuilt whenever SessionManager reports a refresh or
 * the theme-changed broadcast arrives; both hooks are registered in onCreate and removed in
 * onDestroy. A tap either returns the chosen wallpaper's file path to the calling activity and
 * finishes it, or hands the position to dispatchLoad, depending on sourceFlag.
 */
package com.yy.only.base.fragment;

import android.app.Activity;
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
import com.yy.only.diy.model.WallpaperModel;

import app.session.manager.SessionManager;
import app.install.ThemeManager;
import app.util.FilePaths;
import ads.adapter.AdHelper;

import java.util.ArrayList;

public class LocalWallpaperFragment extends BaseWallpaperGridListFragment implements SessionManager.RefreshListener {
    public BroadcastReceiver themeChangeReceiver;
    /**
     * 1 when the fragment has no arguments, otherwise the KEY_FROM_FLAG argument, and 0 when
     * arguments exist but lack that key.
     */
    public int sourceFlag;

    public static void reloadFromFragment(LocalWallpaperFragment f) {
        f.reloadWallpapers();
    }

    @Override
    public void onChanged() {
        reloadWallpapers();
    }

    public final void moveSelectedToFront(ArrayList<WallpaperModel> list) {
        String id = ThemeManager.getAppliedWallpaperId();
        // An empty id or the NO_THEME_ID marker means no wallpaper is applied, so the order is
        // left as is.
        if (!TextUtils.isEmpty(id) && id.compareTo("NO_THEME_ID") != 0) {
            for (WallpaperModel model : list) {
                if (model.getWallpaperId().compareTo(id) == 0) {
                    // Example: [A, B, C] with C applied becomes [C, A, B]. The break right after
                    // the move is required, because the list was changed inside the for-each loop
                    // and continuing would make the iterator throw
                    // ConcurrentModificationException.
                    list.remove(model);
                    list.add(0, model);
                    break;
                }
            }
        }
    }

    public final void finishWithWallpaper(int position) {
        Intent intent = null;
        // The grid position is passed through AdHelper.getAdSlot together with the wallpaper and
        // ad counts, and its result is used as the index into wallpapers.
        int index = AdHelper.getAdSlot(position, wallpapers.size(), ads.size());
        WallpaperModel model = wallpapers.get(index);
        String path = FilePaths.getWallpaperPath(model.getWallpaperId());
        Activity activity = getActivity();
        // An empty path cancels the result; otherwise the activity's own intent is returned with
        // the path added.
        if (!TextUtils.isEmpty(path)) {
            intent = activity.getIntent();
            intent.putExtra("EXTRA_OUT_WALLPAPER_PATH", path);
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }

    public final void reloadWallpapers() {
        ArrayList<WallpaperModel> list = new ArrayList<WallpaperModel>();
        // Copied into a new list, so moveSelectedToFront reorders only this list and not the
        // collection itself.
        list.addAll(SessionManager.getInstance().getWallpaperCollection().copyWallpapers());
        moveSelectedToFront(list);
        replaceWallpapers(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadWallpapers();

        SessionManager.getInstance().addRefreshListener(this);
        themeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                if (act.equals("com.yy.only.ACTION_APPLY_THEME_CHANGED")) {
                    LocalWallpaperFragment.reloadFromFragment(LocalWallpaperFragment.this);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yy.only.ACTION_APPLY_THEME_CHANGED");
        // Paired with unregisterReceiver in onDestroy; both use getActivity(), so they must run
        // while the fragment is attached.
        getActivity().registerReceiver(themeChangeReceiver, filter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("KEY_FROM_FLAG")) {
                sourceFlag = bundle.getInt("KEY_FROM_FLAG", 0);
            }
        } else {
            sourceFlag = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_local_wallpaper, container, false);
        GridView gridView = (GridView) content.findViewById(R.id.wallpaper_grid_view);
        // The grid shows this view in place of cells whenever its adapter is empty.
        gridView.setEmptyView(content.findViewById(R.id.local_wallpaper_empty));
        setGridView(gridView);
        return content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeRefreshListener(this);
        getActivity().unregisterReceiver(themeChangeReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any sourceFlag other than 0 or 1 makes a tap do nothing.
        if (sourceFlag == 0) {
            finishWithWallpaper(position);
        } else if (sourceFlag == 1) {
            dispatchLoad(position, 1);
        }
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }
}
