/*
 * Lets the user choose which apps' notifications are shown, using two grids: the chosen packages
 * (shortcutApps) and the remaining launchable packages (installedApps). Both lists load off the
 * main thread. One load reads the saved JSON list, or the default packages when none is saved, and
 * the other reads the launchable apps; results are applied on the main thread. Each result handler
 * removes the chosen packages from installedApps, so the grids do not overlap whichever load
 * arrives first. A tap moves a package from one grid to the other, and every change to the chosen
 * list is broadcast locally and saved as JSON on an io thread.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.yy.only.base.R;
import com.yy.only.base.view.FitScaleFrameLayout;

import app.install.ShortcutAppManager;
import app.theme.PreferenceHelper;
import app.ui.titlebar.TitleBarHelper;

import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import rx.schedulers.Schedulers;

public class NotificationAppSelectionActivity extends Activity {
    public GridView shortcutGrid;
    public GridView installedGrid;
    /**
     * Chosen package names in display order; new picks go to the front.
     */
    public ArrayList<String> shortcutApps = new ArrayList<>();
    /**
     * Launchable package names that are not currently chosen.
     */
    public ArrayList<String> installedApps = new ArrayList<>();
    /**
     * getItem returns null and getItemId returns 0; the click handlers read shortcutApps by
     * position instead.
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
            // A cell is inflated once and then recycled; only its icon is rebound per position,
            // and the delete badge set here stays on it.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                FitScaleFrameLayout view =
                        (FitScaleFrameLayout) inflater.inflate(R.layout.item_shortcut_app, parent, false);
                convertView = view;
                view.setScaleMode(1);
                // A 1:1 aspect ratio makes each cell square.
                view.setAspectRatio(1, 1);
                ImageView flag = (ImageView) view.findViewById(R.id.app_image_flag);
                flag.setBackgroundResource(R.drawable.icon_delete_shortcuts);
            }
            // The "pname:" scheme loads the icon of the installed package
            Uri packageUri = Uri.parse("pname:" + shortcutApps.get(position));
            RequestCreator request = Picasso.with(NotificationAppSelectionActivity.this).load(packageUri);
            // fit() scales the image to the measured size of the target ImageView.
            request.fit();
            request.into((ImageView) convertView.findViewById(R.id.app_image));
            return convertView;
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
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                FitScaleFrameLayout view =
                        (FitScaleFrameLayout) inflater.inflate(R.layout.item_shortcut_app, parent, false);
                convertView = view;
                view.setScaleMode(1);
                view.setAspectRatio(1, 1);
                ImageView flag = (ImageView) view.findViewById(R.id.app_image_flag);
                // Cells in this grid get the add badge, where the chosen grid gets the delete
                // badge.
                flag.setBackgroundResource(R.drawable.icon_add_shortcuts);
            }
            Uri packageUri = Uri.parse("pname:" + installedApps.get(position));
            RequestCreator request = Picasso.with(NotificationAppSelectionActivity.this).load(packageUri);
            request.fit();
            request.into((ImageView) convertView.findViewById(R.id.app_image));
            return convertView;
        }
    };

    /**
     * Sends the list to local listeners and saves a copy as JSON. The copy is taken right away on
     * the calling thread, so later taps that edit shortcutApps do not change what the io thread
     * writes.
     */
    public void persistNotificationApps(ArrayList<String> apps) {
        Intent intent = new Intent("ACTION_NOTIFICATION_APP_LIST_CHANGED");
        intent.putExtra("EXTRA_NOTIFICATION_APP_LIST", apps);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Nothing is emitted to the subscriber; the write happens in doOnNext.
        Observable.just((List<String>) new ArrayList<>(apps))
                .doOnNext(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> strings) {
                        PreferenceHelper.putString("PREFS_KEY_NOTIFICATION_APP_LIST_JSON",
                                new Gson().toJson(strings));
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shortcut_app_selection);
        TitleBarHelper.setupTitleBar(this, getString(R.string.message_notification));
        shortcutGrid = (GridView) findViewById(R.id.grid_shortcut_apps);
        installedGrid = (GridView) findViewById(R.id.grid_installed_apps);
        shortcutGrid.setAdapter(shortcutAdapter);
        installedGrid.setAdapter(installedAdapter);
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                // A missing or empty saved string falls back to the default shortcut packages.
                String json = PreferenceHelper.getString2("PREFS_KEY_NOTIFICATION_APP_LIST_JSON", "");
                if (TextUtils.isEmpty(json)) {
                    subscriber.onNext(ShortcutAppManager.getDefaultShortcutPackages());
                } else {
                    subscriber.onNext(new Gson().<List<String>>fromJson(json, new TypeToken<ArrayList<String>>() {
                    }.getType()));
                }
                subscriber.onCompleted();
            }
        })
                .retry(6L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> strings) {
                        shortcutApps.clear();
                        shortcutApps.addAll(strings);
                        // Saving right after loading stores the defaults on first run, so the next
                        // launch takes the JSON branch.
                        persistNotificationApps(shortcutApps);
                        shortcutAdapter.notifyDataSetChanged();
                        // The launchable list may already be loaded; drop the chosen apps from it.
                        installedApps.removeAll(shortcutApps);
                        installedAdapter.notifyDataSetChanged();
                    }
                });
        ShortcutAppManager.getInstance()
                .getLaunchableApps()
                .retry(8L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ShortcutAppManager.AppInfo>>() {
                    @Override
                    public void call(List<ShortcutAppManager.AppInfo> appInfos) {
                        installedApps.clear();
                        for (ShortcutAppManager.AppInfo appInfo : appInfos) {
                            installedApps.add(appInfo.packageName);
                        }
                        // removeAll uses shortcutApps as it is when this runs. If the saved list
                        // has not arrived yet, its handler removes the chosen apps later.
                        installedApps.removeAll(shortcutApps);
                        installedAdapter.notifyDataSetChanged();
                    }
                });
        installedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // The position i indexes installedApps as it is displayed.
                String packageName = installedApps.get(i);
                if (!shortcutApps.contains(packageName)) {
                    // The new pick is inserted at index 0, so it appears first in the chosen grid
                    // and in the saved order.
                    shortcutApps.add(0, packageName);
                    persistNotificationApps(shortcutApps);
                    shortcutAdapter.notifyDataSetChanged();
                }
                if (installedApps.contains(packageName)) {
                    // remove(Object) takes out the first equal package name.
                    installedApps.remove(packageName);
                    installedAdapter.notifyDataSetChanged();
                }
            }
        });
        shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                String packageName = shortcutApps.get(i);
                if (shortcutApps.contains(packageName)) {

                    // The list is saved and broadcast after every removal, so deselection persists
                    // at once.
                    shortcutApps.remove(packageName);
                    persistNotificationApps(shortcutApps);
                    shortcutAdapter.notifyDataSetChanged();
                }
                if (!installedApps.contains(packageName)) {
                    // The returned app goes to the front of the installed grid, not back to its
                    // earlier place.
                    installedApps.add(0, packageName);
                    installedAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
