/*
 * Shows a list of apps supplied by AppInstallManager and lets the user act on each app's download
 * state from a button in its row. The manager pushes the whole list through onListChanged, which
 * refills appList in place for AppListAdapter. It also pushes per-app download events, which
 * findHolderFor routes to the ItemViewHolder of the matching visible row. Listeners are registered
 * only between onResume and onPause, so onResume also redraws visible rows to pick up changes made
 * in the meantime. updateButtonState maps the manager's numeric status to the button's look, and
 * handleAction maps it to the call made when the button is tapped.
 */
package com.yy.only.base.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.yy.only.base.view.FitScaleFrameLayout;
import com.yy.only.base.view.ProgressView;

import app.install.AppInstallManager;
import app.report.EventReporter;
import app.util.FilePaths;
import app.util.ImageLoader;

import java.util.ArrayList;

public class DiscoveryFragment extends BaseFragment implements AppInstallManager.DownloadListener, AppInstallManager.AppListListener {

    /**
     * Filled only by onListChanged and read by the adapter through getAppList; it is cleared and
     * refilled rather than replaced, so the adapter always sees the current contents.
     */
    public ArrayList<AppModel> appList;
    public AppListAdapter adapter;
    public ImageLoader imageLoader;

    public ListView listView;
    /**
     * When non-null, each list update scrolls to the first row whose package name equals this
     * model's package name.
     */
    public AppModel targetModel;
    public View loadingView;
    /**
     * Read once from the hosting activity's intent in onCreateView; when true, tapping download
     * also reports analytics events.
     */
    public boolean fromLockScreen = false;

    /**
     * Re-reads the status from the manager instead of assuming a fixed state, so the row shows
     * whatever the manager reports after the event.
     */
    @Override
    public void onDownloadSuccess(AppModel appModel) {
        ItemViewHolder holder = findHolderFor(appModel);
        if (holder != null)
            holder.updateButtonState(appModel, AppInstallManager.getInstance().getStatus(appModel));
    }

    @Override
    public void onDownloadError(AppModel appModel) {
        ItemViewHolder holder = findHolderFor(appModel);
        if (holder != null)
            holder.updateButtonState(appModel, AppInstallManager.getInstance().getStatus(appModel));
    }

    /**
     * Only the bar moves here; the button label stays as it was set by the last updateButtonState
     * call.
     */
    @Override
    public void onDownloadProgress(AppModel appModel, int progress) {
        ItemViewHolder holder = findHolderFor(appModel);
        if (holder != null)
            holder.progressView.setProgressAnimated(progress);
    }

    /**
     * Matches on-screen rows by the model each row was last bound to, so only
     * visible rows are found. Off-screen rows pick up the new state when getView binds them again.
     * Returns null when no visible row shows that package.
     */
    public ItemViewHolder findHolderFor(AppModel model) {
        int index = listView.getChildCount();
        for (int i = 0; i < index; i++) {
            View item = listView.getChildAt(i);
            if (item != null && item.getTag() != null && item.getTag() instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) item.getTag();
                if (holder.boundModel != null && holder.boundModel.getPackageName().equals(model.getPackageName()))
                    return holder;
            }
        }
        return null;
    }

    /**
     * Child i of the ListView shows adapter position getFirstVisiblePosition() + i, e.g. with the
     * first visible position 7, child 2 is bound to appList.get(9).
     */
    public final void refreshVisibleHolders() {
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            int position = listView.getFirstVisiblePosition() + i;
            AppModel value = appList.get(position);
            View item = listView.getChildAt(i);
            if (item != null && item.getTag() != null && item.getTag() instanceof ItemViewHolder) {
                ((ItemViewHolder) item.getTag()).updateButtonState(value, AppInstallManager.getInstance().getStatus(value));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the manager unchanged; the fragment does nothing else with it.
        AppInstallManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null root, so the layout params declared on the XML root are not
        // applied.
        View content = inflater.inflate(R.layout.app_list_activity, null);

        appList = new ArrayList<AppModel>();
        imageLoader = new ImageLoader();

        listView = (ListView) content.findViewById(R.id.app_list);
        adapter = new AppListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });

        loadingView = content.findViewById(R.id.loading);

        // The layout may contain a title bar; when present it is detached so this screen shows
        // without it.
        View titlebar = content.findViewById(R.id.title_bar);
        if (titlebar != null) {
            ((ViewGroup) titlebar.getParent()).removeView(titlebar);
        }
        Intent it = getActivity().getIntent();
        fromLockScreen = it.getBooleanExtra("EXTRA_SOURCE_FROM_LOCKSCREEN", false);

        // At this point appList has just been created, so the same search in onListChanged is the
        // one that runs after data arrives.
        if (targetModel != null) {
            for (int i = 0; i < appList.size(); i++) {
                if (appList.get(i).getPackageName().equals(targetModel.getPackageName())) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
        return content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the shared appList, so after onListChanged refills it, notifyDataSetChanged
            // is enough to show the new rows.
            return getAppList(DiscoveryFragment.this).size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the model; getView reads the model straight from
            // appList.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View itemView = arg1;
            ItemViewHolder holder = null;
            // A new row is built only when no recycled view is offered; the holder is stored as
            // the view's tag, which is how recycled rows, findHolderFor and refreshVisibleHolders
            // reach it.
            if (arg1 == null) {
                FitScaleFrameLayout scaleLayout = (FitScaleFrameLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.app_list_item_new, arg2, false);
                itemView = scaleLayout;
                scaleLayout.setScaleMode(1);
                scaleLayout.setAspectRatio(86, 35);
                holder = new ItemViewHolder();
                holder.iconView = (ImageView) itemView.findViewById(R.id.app_image);
                holder.nameView = (TextView) itemView.findViewById(R.id.app_name);
                holder.sizeView = (TextView) itemView.findViewById(R.id.app_size);
                holder.downloadDetailView = itemView.findViewById(R.id.app_download_detail);
                holder.progressView = (ProgressView) itemView.findViewById(R.id.app_download_progress);
                holder.actionButton = (Button) itemView.findViewById(R.id.app_action);
                itemView.setTag(holder);
            } else {
                holder = (ItemViewHolder) itemView.getTag();
            }

            final AppModel model = (AppModel) getAppList(DiscoveryFragment.this).get(arg0);
            String imageUrl = model.getAppBgImage();
            // The icon is reset and reloaded only when the row switches to a different package, so
            // rebinding a row to the same app keeps its current image. The transparent
            // ColorDrawable(0) stops a recycled row from showing the previous app's icon while the
            // new one loads.
            if (holder.boundModel == null || !holder.boundModel.getPackageName().equals(model.getPackageName())) {
                holder.iconView.setImageDrawable(new ColorDrawable(0));
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The cache file name is the image cache directory followed by the URL's
                    // hashCode, so the same URL always maps to the same file.
                    getImageLoader(DiscoveryFragment.this).loadImage(holder.iconView, null, imageUrl,
                            FilePaths.getImageCacheDir() + Integer.valueOf(imageUrl.hashCode()), true);
                }
            }

            // Set after the icon check because that check compares against the previously bound
            // model; findHolderFor also matches rows by this field.
            holder.boundModel = model;
            holder.nameView.setText(model.getAppName());
            // Multiplying by 1.0 makes the division floating-point, e.g. 1572864 bytes becomes 1.5
            // and is shown as "1.50MB".
            holder.sizeView.setText(String.format("%.2fMB", model.getAppSize() * 1.0 / 1024 / 1024));
            holder.updateButtonState(model, AppInstallManager.getInstance().getStatus(model));

            // The listener is replaced on every bind so it captures the row's current model, and
            // the status is read at click time rather than bind time.
            final ItemViewHolder clickHolder = holder;
            holder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickHolder.handleAction(model, AppInstallManager.getInstance().getStatus(model));
                }
            });

            return itemView;
        }
    }

    public class ItemViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public View downloadDetailView;
        public ProgressView progressView;
        public Button actionButton;
        public AppModel boundModel;

        /**
         * Statuses 0 and 4 get the same download look, 1 and 3 hide the name and show the progress
         * bar, and a status not listed leaves the row unchanged because the switch has no default.
         */
        public void updateButtonState(AppModel model, int status) {
            switch (status) {
                case 0: // not downloaded
                case 4:
                    nameView.setVisibility(View.VISIBLE);
                    downloadDetailView.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.download);
                    actionButton.setTextColor(Color.WHITE);
                    actionButton.setBackgroundResource(R.drawable.app_list_item_download_button);
                    break;
                case 3: // downloading
                    nameView.setVisibility(View.INVISIBLE);
                    downloadDetailView.setVisibility(View.VISIBLE);
                    progressView.setProgressAnimated(AppInstallManager.getInstance().getProgress(model));
                    actionButton.setText(R.string.app_download_pause);
                    actionButton.setTextColor(Color.rgb(71, 71, 87));
                    actionButton.setBackgroundResource(R.drawable.app_list_item_button);
                    break;
                case 1: // paused
                    nameView.setVisibility(View.INVISIBLE);
                    downloadDetailView.setVisibility(View.VISIBLE);
                    progressView.setProgressAnimated(AppInstallManager.getInstance().getProgress(model));
                    actionButton.setText(R.string.app_download_resume);
                    actionButton.setTextColor(Color.rgb(71, 71, 87));
                    actionButton.setBackgroundResource(R.drawable.app_list_item_button);
                    break;
                case 2: // downloaded, ready to install
                    nameView.setVisibility(View.VISIBLE);
                    downloadDetailView.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.app_install);
                    actionButton.setTextColor(Color.rgb(71, 71, 87));
                    actionButton.setBackgroundResource(R.drawable.app_list_item_button);
                    break;
                case 5: // installed
                    nameView.setVisibility(View.VISIBLE);
                    downloadDetailView.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.app_open);
                    actionButton.setTextColor(Color.rgb(71, 71, 87));
                    actionButton.setBackgroundResource(R.drawable.app_list_item_button);
                    break;
            }
        }

        /**
         * Statuses 0 and 4 share one branch; after any branch the status is read again and the
         * button redrawn, so the row reflects the manager's new state right away.
         */
        public void handleAction(AppModel model, int status) {
            switch (status) {
                case 0: // not downloaded
                case 4:
                    if (fromLockScreen) {
                        EventReporter.reportEvent("download_app_by_second_screen");
                        EventReporter.reportAppDownload(model);
                    }
                    // For Play Store links the market: scheme is tried first; if no app handles
                    // it, the https page is opened instead, and the manager starts no download.
                    if (model.getAppDownloadUrl().contains("play.google.com/store/apps")) {
                        String id = model.getPackageName();
                        try {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException anfe) {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                    } else {
                        AppInstallManager.getInstance().startDownload(model);
                    }
                    // Resets the bar so the row starts from empty rather than from the value a
                    // recycled row last showed.
                    progressView.setProgressAnimated(0);
                    break;
                case 3: // downloading
                    AppInstallManager.getInstance().cancelDownload(model);
                    break;
                case 1: // paused
                    AppInstallManager.getInstance().startDownload(model);
                    break;
                case 2: // downloaded, ready to install
                    AppInstallManager.getInstance().startInstall(getActivity(), model);
                    break;
                case 5: // installed
                    AppInstallManager.getInstance().launchApp(getActivity(), model);
                    break;
            }
            updateButtonState(model, AppInstallManager.getInstance().getStatus(model));
        }
    }

    public static boolean isFromLockScreen(DiscoveryFragment fragment) {
        return fragment.fromLockScreen;
    }

    public static ImageLoader getImageLoader(DiscoveryFragment fragment) {
        return fragment.imageLoader;
    }

    /**
     * Returns the raw ArrayList type, so getView casts each element to AppModel.
     */
    public static ArrayList getAppList(DiscoveryFragment fragment) {
        return fragment.appList;
    }

    /**
     * Unregistered here, so no callbacks touch the rows while the fragment is not resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppInstallManager.getInstance().removeDownloadListener(this);
        AppInstallManager.getInstance().removeListListener(this);
    }

    /**
     * Listeners are added first, so later events reach this fragment; refreshVisibleHolders then
     * redraws rows whose state may have changed while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppInstallManager.getInstance().addListListener(this);
        AppInstallManager.getInstance().addDownloadListener(this);
        refreshVisibleHolders();
        AppInstallManager.getInstance().sortAppList();
    }

    @Override
    public void onListChanged(ArrayList<AppInstallManager.AppItem> items) {
        appList.clear();

        for (AppInstallManager.AppItem item : items) {
            appList.add(item.appModel);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();

        // Runs after notifyDataSetChanged so the selected index refers to the refilled list.
        if (targetModel != null) {
            for (int i = 0; i < appList.size(); i++) {
                if (appList.get(i).getPackageName().equals(targetModel.getPackageName())) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
        // Hidden after the first list arrives and never shown again by this class.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemChanged(AppInstallManager.AppItem item) {
    }
}
