/*
 * Lists installed apps that look like other lock screens, so the user can open each app's system
 * settings page. A background thread fills apps from the package manager, then on the UI thread
 * attaches the adapter and replaces the loading view with the list. Tapping a row opens the
 * application details settings for that package.
 */
package com.yy.only.base.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.LoadingView;
import com.yy.only.base.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CloseOtherLockScreenActivity extends BasicActivity implements AdapterView.OnItemClickListener {
    public class AppAdapter extends BaseAdapter {

        public AppAdapter() {
        }

        @Override
        public int getCount() {
            // Reports zero rows while apps is null; the adapter is attached only after loading
            // finishes.
            return apps == null ? 0 : apps.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the app; rows are read straight from apps.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, and a new row is inflated only when no view is passed in.
                convertView = getLayoutInflater().inflate(R.layout.other_lockscreen_list_item, null);
            }
            ApplicationInfo item = apps.get(position);

            TextView title = (TextView) convertView.findViewById(R.id.cola_item_app_name);
            title.setText(item.loadLabel(getPackageManager()));

            ImageView icon = (ImageView) convertView.findViewById(R.id.cola_item_app_icon);

            // The icon is set and made visible unless it is a BitmapDrawable whose bitmap is
            // recycled. In that case the row's ImageView is left as it was.
            Drawable d = item.loadIcon(getPackageManager());
            if (d instanceof BitmapDrawable) {
                if (!((BitmapDrawable) d).getBitmap().isRecycled()) {
                    Drawable iconDraw = item.loadIcon(getPackageManager());
                    icon.setImageDrawable(iconDraw);
                    icon.setVisibility(View.VISIBLE);
                }
            } else {
                icon.setImageDrawable(d);
                icon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    // Collects installed apps that look like other lock screen apps, then shows them in the list.
    public class AppLoaderThread extends Thread {
        @Override
        public void run() {
            // Runs off the UI thread and adds to apps directly; the adapter is created only after
            // the loop, so the list is never shown while it is being filled.
            PackageManager packageManager = getPackageManager();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // Home activities, whose labels are compared below with apps that contain only the
            // shorter literal.
            List<ResolveInfo> list = packageManager.queryIntentActivities(homeIntent, 0);

            List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

            for (ApplicationInfo pkgInfo : installedApps) {

                String label = (String) pkgInfo.loadLabel(packageManager);
                // This app itself is never listed.
                if (getPackageName().equals(pkgInfo.packageName)) {
                    continue;
                }

                if (TextUtils.isEmpty(label)) {
                    continue;
                }

                // Three tests in order: the label contains the longer literal; the label equals a
                // white-list entry exactly; or the label contains the shorter literal and
                // overlaps, either way, with a home activity's label. A label with only the
                // shorter literal that matches no home label is skipped.
                if (label.contains("锁屏")) {
                    apps.add(pkgInfo);
                } else {
                    boolean added = false;

                    for (String app : whiteList) {
                        if (app.equals(label)) {
                            added = true;
                            break;
                        }
                    }

                    if (added) {
                        apps.add(pkgInfo);
                    } else {
                        if (!label.contains("锁")) {
                            continue;
                        }
                        // An app is added once, at the first matching home activity.
                        for (ResolveInfo info : list) {
                            String homeLabel = (String) info.loadLabel(packageManager);

                            if (homeLabel != null && label != null) {
                                if (homeLabel.contains(label) || label.contains(homeLabel)) {
                                    apps.add(pkgInfo);
                                    break;
                                }
                            }
                        }
                    }

                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter = new AppAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public AppAdapter adapter;
    public List<ApplicationInfo> apps;
    public LoadingView loadingView;
    public ListView listView;

    public static String[] whiteList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.close_other_lockscreen_view);

        // Loaded before the loader thread starts, because the thread reads it; the field is
        // static, so the last activity to load it sets it.
        whiteList = getResources().getStringArray(R.array.lock_app_white_list);

        TitleBar.setTitle(this, getString(R.string.disable_other_lock));

        listView = (ListView) findViewById(R.id.cola_list_view);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.cola_progress_bar);

        // Created before the loader starts so the thread has a list to add to.
        apps = new ArrayList<ApplicationInfo>();
        new AppLoaderThread().start();

        findViewById(R.id.feed_back).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any failure to open the settings screen, such as no activity handling the action, is
        // ignored and the tap does nothing.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", apps.get(position).packageName, null));
            startActivity(intent);
        } catch (Exception e) {

        }
    }
}
