/*
 * Shows a list of apps supplied by AppInstallManager, each row with an icon, name, size and one
 * button that downloads, pauses, resumes, installs or opens the app according to its status code.
 * The manager pushes the whole list through onListChanged, which replaces the apps list, refreshes
 * the adapter, scrolls to a requested app and hides the loading view. Download callbacks are
 * registered only between onResume and onPause and are routed to the on-screen row bound to the
 * same package. Each ViewHolder reads the manager's status, acts on it, then reads the status
 * again to redraw its button.
 */
package com.yy.only.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.ad.model.AppModel;
import app.install.AppInstallManager;
import app.report.EventReporter;
import app.util.FilePaths;
import app.util.ImageLoader;
import app.util.PackageUtils;
import com.yy.only.base.view.FitScaleFrameLayout;
import com.yy.only.base.view.ProgressView;
import com.yy.only.base.view.TitleBar;

import java.util.ArrayList;

public class AppListActivity extends BasicActivity
        implements AppInstallManager.DownloadListener, AppInstallManager.AppListListener {

    public ListView appListView;
    public AppListAdapter adapter;
    public ArrayList<AppModel> apps;
    public ImageLoader imageLoader;
    public View loadingView;
    /**
     * App passed in the launching intent under KEY_INSTALL_APPMODEL; kept so that every list
     * refresh scrolls back to its row.
     */
    public AppModel installModel;
    /**
     * Read from EXTRA_SOURCE_FROM_LOCKSCREEN; when true, starting a fresh download also reports
     * two events.
     */
    public boolean fromLockScreen = false;

    /**
     * Caches one row's views and the model the row was last bound to. findViewHolder matches on
     * that model, so getView must set it on every bind.
     */
    public class ViewHolder {
        public AppModel model;
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public View detailView;
        public ProgressView progressView;
        public Button actionButton;

        // Status: 0/4 not downloaded, 1 paused, 2 downloaded, 3 downloading, 5 installed
        public void performAction(final AppModel appModel, int status) {
            switch (status) {
                case 0:
                case 4:
                    if (fromLockScreen) {
                        EventReporter.reportEvent("download_app_by_second_screen");
                        EventReporter.reportAppDownload(appModel);
                    }
                    // The bar is reset to zero so a fresh download starts from an empty bar rather
                    // than from whatever this recycled row last showed.
                    AppInstallManager.getInstance().startDownload(appModel);
                    progressView.setProgressAnimated(0);
                    break;
                // In this state the button carries the pause label (see updateButton), and the
                // call made is cancelDownload.
                case 3:
                    AppInstallManager.getInstance().cancelDownload(appModel);
                    break;
                case 2:
                    AppInstallManager.getInstance().startInstall(AppListActivity.this, appModel);
                    break;
                // Resuming reuses startDownload without resetting the bar, so progress continues
                // from the value the manager reports.
                case 1:
                    AppInstallManager.getInstance().startDownload(appModel);
                    break;
                case 5:
                    AppInstallManager.getInstance().launchApp(AppListActivity.this, appModel);
                    break;
            }
            // The status is fetched again instead of reusing the argument, so the button shows the
            // state the manager reports after the call. For example, a tap on status 0 redraws as
            // downloading if the manager now returns 3.
            updateButton(appModel, AppInstallManager.getInstance().getStatus(appModel));
        }

        /**
         * Only views change here, and a status outside 0 to 5 leaves the row as it was. States 1
         * and 3 swap the name for the detail area. The other states hide the detail area with
         * INVISIBLE, so the row keeps its layout space.
         */
        public void updateButton(final AppModel appModel, int status) {
            switch (status) {
                case 0:
                case 4:
                    nameView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.download);
                    actionButton.setTextColor(Color.WHITE);
                    actionButton
                            .setBackgroundResource(R.drawable.app_list_item_download_button);
                    break;
                case 3:
                    nameView.setVisibility(View.INVISIBLE);
                    detailView.setVisibility(View.VISIBLE);
                    // Progress comes from the manager on each redraw, so a row recycled for
                    // another app shows that app's progress.
                    progressView.setProgressAnimated(AppInstallManager.getInstance()
                            .getProgress(appModel));
                    actionButton.setText(R.string.app_download_pause);
                    actionButton.setTextColor(Color.rgb(0x47, 0x47, 0x57));
                    actionButton.setBackgroundResource(R.drawable.app_list_item_button);
                    break;
                case 1:
                    nameView.setVisibility(View.INVISIBLE);
                    detailView.setVisibility(View.VISIBLE);
                    progressView.setProgressAnimated(AppInstallManager.getInstance()
                            .getProgress(appModel));
                    actionButton.setText(R.string.app_download_resume);
                    actionButton.setTextColor(Color.rgb(0x47, 0x47, 0x57));
                    actionButton.setBackgroundResource(R.drawable.app_list_item_button);
                    break;
                case 2:
                    nameView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.app_install);
                    actionButton.setTextColor(Color.rgb(0x47, 0x47, 0x57));
                    actionButton.setBackgroundResource(R.drawable.app_list_item_button);
                    break;
                case 5:
                    nameView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.app_open);
                    actionButton.setTextColor(Color.rgb(0x47, 0x47, 0x57));
                    actionButton.setBackgroundResource(R.drawable.app_list_item_button);
                    break;
            }
        }
    }

    /**
     * Reads straight from the shared apps list. getItem returns the position rather than the
     * model, so callers look models up in apps themselves.
     */
    public class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            if (convertView == null) {
                FitScaleFrameLayout itemLayout = (FitScaleFrameLayout) LayoutInflater
                        .from(AppListActivity.this)
                        .inflate(R.layout.app_list_item_new, parent, false);
                itemLayout.setScaleMode(1);
                itemLayout.setAspectRatio(86, 35);
                view = itemLayout;
                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) view.findViewById(R.id.app_image);
                viewHolder.nameView = (TextView) view.findViewById(R.id.app_name);
                viewHolder.sizeView = (TextView) view.findViewById(R.id.app_size);
                viewHolder.detailView = view.findViewById(R.id.app_download_detail);
                viewHolder.progressView = (ProgressView) view
                        .findViewById(R.id.app_download_progress);
                viewHolder.actionButton = (Button) view.findViewById(R.id.app_action);
                // Views are looked up once per inflated row and stored as the tag; the else
                // branch, findViewHolder and refreshVisibleItems all rely on the tag being a
                // ViewHolder.
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            final AppModel appModel = apps.get(position);

            String url = appModel.getAppBgImage();
            // The icon is reloaded only for a new row or one previously bound to another package,
            // so rebinding the same app keeps its loaded icon. Clearing to transparent first stops
            // the previous app's icon showing while the new one loads.
            if (viewHolder.model == null
                    || !viewHolder.model.getPackageName().equals(appModel.getPackageName())) {
                viewHolder.iconView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (!TextUtils.isEmpty(url)) {
                    // The cache file is the image cache directory plus the URL's hashCode, so rows
                    // with the same URL share one file.
                    imageLoader.loadImage(viewHolder.iconView, null, url,
                            FilePaths.getImageCacheDir() + url.hashCode(), true);
                }
            }
            viewHolder.model = appModel;
            viewHolder.nameView.setText(appModel.getAppName());
            // Bytes to megabytes, e.g. 5242880 bytes gives 5.00MB. The decimal separator follows
            // the default locale because no locale is passed.
            viewHolder.sizeView.setText(
                    String.format("%.2fMB", appModel.getAppSize() * 1.0 / 1024 / 1024));

            viewHolder.updateButton(appModel, AppInstallManager.getInstance().getStatus(appModel));
            // A new listener is set on each bind so it captures the current appModel. The status
            // is read at click time, not at bind time.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.performAction(appModel,
                            AppInstallManager.getInstance().getStatus(appModel));
                }
            });
            return view;
        }
    }

    /**
     * Matches on-screen rows by the app each row was last bound to. Returns null when the app's row
     * is not on screen, so callbacks for off-screen apps are ignored.
     */
    public ViewHolder findViewHolder(AppModel appModel) {
        int count = appListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = appListView.getChildAt(i);
            if (v != null && v.getTag() instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                // Matching is by package name, so if two entries share a package, the first
                // visible row wins.
                if (viewHolder.model != null && viewHolder.model.getPackageName().equals(appModel.getPackageName())) {
                    return viewHolder;
                }
            }
        }
        return null;
    }

    /**
     * Redraws the buttons of on-screen rows from current statuses, e.g. after a pause during which
     * no download callbacks arrived.
     */
    public final void refreshVisibleItems() {
        int count = appListView.getChildCount();
        for (int i = 0; i < count; i++) {
            // Child i maps to adapter position first-visible plus i. For example, with first
            // visible 7 and three children, positions 7, 8 and 9 are redrawn.
            int pos = appListView.getFirstVisiblePosition() + i;
            AppModel model = apps.get(pos);

            View v = appListView.getChildAt(i);
            if (v != null) {
                if (v.getTag() != null && v.getTag() instanceof ViewHolder) {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    vh.updateButton(model, AppInstallManager.getInstance().getStatus(model));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager sees every result whatever the request code, and it sees it before the
        // superclass does.
        AppInstallManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list_activity);
        TitleBar.setTitle(this, getString(R.string.fun_app));
        TitleBar.showBackButton(this);
        // apps starts empty and is filled only by onListChanged. Unless that callback has already
        // run, the selection loop at the end of this method finds nothing, and the scroll happens
        // on the first list change.
        apps = new ArrayList<AppModel>();
        imageLoader = new ImageLoader();
        appListView = (ListView) this.findViewById(R.id.app_list);
        adapter = new AppListAdapter();
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        loadingView = this.findViewById(R.id.loading);
        Intent intent = getIntent();
        fromLockScreen = intent.getBooleanExtra("EXTRA_SOURCE_FROM_LOCKSCREEN", false);
        // The list listener lives from creation to onDestroy, while the download listener is tied
        // to onResume and onPause.
        AppInstallManager.getInstance().addListListener(this);
        Intent in = getIntent();
        if (in != null) {
            installModel = (AppModel) in.getSerializableExtra("KEY_INSTALL_APPMODEL");
            // A download is requested only for a package that is not already installed, for both
            // the model extra and the package-name extra.
            if (installModel != null && !PackageUtils.isInstalled(installModel.getPackageName())) {
                AppInstallManager.getInstance().startDownload(installModel);
            }
            // The package-name extra is read as a Serializable and cast to String.
            String packageName = (String) in.getSerializableExtra("KEY_INSTALL_APP");
            if (packageName != null && !PackageUtils.isInstalled(packageName)) {
                AppInstallManager.getInstance().downloadPackage(packageName);
            }
        }
        if (installModel != null) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).getPackageName().equals(installModel.getPackageName())) {
                    appListView.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppInstallManager.getInstance().removeListListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppInstallManager.getInstance().removeDownloadListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppInstallManager.getInstance().addDownloadListener(this);
        // Visible rows are redrawn before sorting, because progress and completion callbacks were
        // not received while paused.
        refreshVisibleItems();
        AppInstallManager.getInstance().sortAppList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDownloadSuccess(AppModel app) {
        ViewHolder vh = findViewHolder(app);
        if (vh != null) {
            vh.updateButton(app, AppInstallManager.getInstance().getStatus(app));
        }
    }

    @Override
    public void onDownloadError(AppModel app) {
        ViewHolder vh = findViewHolder(app);
        if (vh != null) {
            vh.updateButton(app, AppInstallManager.getInstance().getStatus(app));
        }
    }

    @Override
    public void onDownloadProgress(AppModel app, int progress) {
        ViewHolder vh = findViewHolder(app);
        if (vh != null) {
            vh.progressView.setProgressAnimated(progress);
        }
    }

    @Override
    public void onListChanged(ArrayList<AppInstallManager.AppItem> items) {
        // The list is replaced wholesale, and the order of items becomes the display order.
        apps.clear();
        for (AppInstallManager.AppItem item : items) {
            apps.add(item.appModel);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The scroll repeats on every list change, so each refresh jumps back to installModel's
        // row while it is set.
        if (installModel != null) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).getPackageName().equals(installModel.getPackageName())) {
                    appListView.setSelection(i);
                    break;
                }
            }
        }
        // Hidden once any list arrives, including an empty one.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemChanged(AppInstallManager.AppItem item) {
    }
}
