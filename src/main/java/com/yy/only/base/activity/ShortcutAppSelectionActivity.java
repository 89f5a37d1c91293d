/*
 * Edits the list of shortcut apps with two grids: the top one shows the saved shortcut packages,
 * and the lower one shows launchable packages that are not yet chosen. Both lists load on an IO
 * thread and arrive on the main thread in either order, so each callback removes the shortcut
 * packages from the installed list to keep the two lists disjoint. Tapping a package moves it to
 * the front of the other list, and every change to shortcutApps is saved through
 * ShortcutAppManager at once. The adapters are field initializers, so they already exist when
 * onCreate attaches them.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.yy.only.base.R;
import com.yy.only.base.view.FitScaleFrameLayout;

import app.install.ShortcutAppManager;
import app.ui.titlebar.TitleBarHelper;
import com.squareup.picasso.RequestCreator;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public class ShortcutAppSelectionActivity extends Activity {
    public GridView shortcutGrid;
    public GridView installedGrid;
    /**
     * Order here is the order that gets saved and displayed; new picks go to index 0.
     */
    public ArrayList<String> shortcutApps = new ArrayList<String>();
    public ArrayList<String> installedApps = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shortcut_app_selection);
        TitleBarHelper.setupTitleBar(this, getString(R.string.shortcut_panel));
        shortcutGrid = (GridView) findViewById(R.id.grid_shortcut_apps);
        installedGrid = (GridView) findViewById(R.id.grid_installed_apps);

        // The grids start empty and fill as the two asynchronous loads below notify their
        // adapters.
        shortcutGrid.setAdapter(shortcutAdapter);
        installedGrid.setAdapter(installedAdapter);
        ShortcutAppManager.getInstance().getShortcutApps()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> list) {
                        shortcutApps.clear();
                        for (String app : list) {
                            shortcutApps.add(app);
                        }

                        // The loaded list is saved straight back, so the stored copy matches what
                        // is shown.
                        ShortcutAppManager.getInstance().saveShortcutApps(shortcutApps);
                        shortcutAdapter.notifyDataSetChanged();
                        // Covers the case where the launchable list arrived first and still
                        // contains packages now known as shortcuts.
                        installedApps.removeAll(shortcutApps);
                        installedAdapter.notifyDataSetChanged();
                    }
                });
        // retry(9) resubscribes up to nine times when the app query fails, before the error is
        // passed on.
        ShortcutAppManager.getInstance().getLaunchableApps()
                .retry(9L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ShortcutAppManager.AppInfo>>() {
                    @Override
                    public void call(List<ShortcutAppManager.AppInfo> list) {
                        installedApps.clear();
                        for (ShortcutAppManager.AppInfo info : list) {
                            installedApps.add(info.packageName);
                        }
                        // Covers the reverse order, where shortcuts were already loaded when this
                        // list arrives.
                        installedApps.removeAll(shortcutApps);
                        installedAdapter.notifyDataSetChanged();
                    }
                });
        installedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = installedApps.get(position);
                // The contains checks keep a package from appearing twice in either list on
                // repeated taps.
                if (!shortcutApps.contains(packageName)) {
                    shortcutApps.add(0, packageName);
                    ShortcutAppManager.getInstance().saveShortcutApps(shortcutApps);
                    shortcutAdapter.notifyDataSetChanged();
                }
                if (installedApps.contains(packageName)) {
                    installedApps.remove(packageName);
                    installedAdapter.notifyDataSetChanged();
                }
            }
        });
        shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removing a shortcut saves the shorter list and puts the package back at the
                // front of the installed grid.
                String packageName = shortcutApps.get(position);
                if (shortcutApps.contains(packageName)) {
                    shortcutApps.remove(packageName);
                    ShortcutAppManager.getInstance().saveShortcutApps(shortcutApps);
                    shortcutAdapter.notifyDataSetChanged();
                }
                if (!installedApps.contains(packageName)) {
                    installedApps.add(0, packageName);
                    installedAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * getItem and getItemId are placeholders; the click handlers read shortcutApps by position
     * directly.
     */
    public BaseAdapter shortcutAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return shortcutApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // The delete flag is set only when inflating, because recycled views come back to this
            // same grid and still carry it.
            if (itemView == null) {
                FitScaleFrameLayout layout = (FitScaleFrameLayout) LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.item_shortcut_app, parent, false);
                itemView = layout;
                layout.setScaleMode(1);
                layout.setAspectRatio(1, 1);
                ImageView flagView = (ImageView) layout.findViewById(R.id.app_image_flag);
                flagView.setBackgroundResource(R.drawable.icon_delete_shortcuts);
            }
            // Picasso loads the icon from a pname: URI built from the package name, and fit()
            // scales it to the ImageView's measured size.
            RequestCreator request = Picasso.with(ShortcutAppSelectionActivity.this)
                    .load(Uri.parse("pname:"
                            + shortcutApps.get(position)));
            request.fit();
            request.into((ImageView) itemView.findViewById(R.id.app_image));
            return itemView;
        }
    };

    public BaseAdapter installedAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return installedApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                FitScaleFrameLayout layout = (FitScaleFrameLayout) LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.item_shortcut_app, parent, false);
                itemView = layout;
                layout.setScaleMode(1);
                layout.setAspectRatio(1, 1);
                ImageView flagView = (ImageView) layout.findViewById(R.id.app_image_flag);
                // Same row layout as the shortcut grid, but with the add flag, which marks these
                // packages as selectable.
                flagView.setBackgroundResource(R.drawable.icon_add_shortcuts);
            }
            RequestCreator request = Picasso.with(ShortcutAppSelectionActivity.this)
                    .load(Uri.parse("pname:"
                            + installedApps.get(position)));
            request.fit();
            request.into((ImageView) itemView.findViewById(R.id.app_image));
            return itemView;
        }
    };
}
