/*
 * Keeps a persisted list of promoted apps, downloads their APK files, opens the system installer
 * and launches each app once it is installed. The list lives in appList; the constructor restores
 * it from preferences as JSON through loadApps, and saveApps writes it back after every reorder or
 * update. fetchApps pulls the server list and then either merges it, which rebuilds the order and
 * marks new entries, or refreshes the models in place, and then tells the list listeners.
 * Per-package state is held in three maps keyed by package name: live download controllers,
 * percent progress, and the status codes listed below. A successful download calls startInstall,
 * which records currentModel and arms a five-minute timeout; onActivityResult or that timeout then
 * ends the install through onInstallFinished.
 */
package app.install;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.ad.model.AppModel;

import app.remote.api.ApiRequests;
import app.report.EventReporter;
import app.theme.PreferenceHelper;
import app.util.AppDownloader;
import app.util.DeviceUtils;
import app.util.FilePaths;
import app.util.Logger;
import app.util.PackageUtils;
import app.util.ProviderAuthority;

import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.toolbox.FileDownloader.DownloadController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AppInstallManager {
    public static AppInstallManager instance;

    /**
     * The order shown to the user. After sortAppList or mergeApps, apps that are not installed
     * come first and installed ones come last. The reference is final and is passed to
     * onListChanged, so listeners see later in-place changes.
     */
    public final ArrayList<AppItem> appList;
    public NotificationManager notificationManager;

    // 文件下载相关
    public HashMap<String, DownloadController> downloadTasks;
    /**
     * Percent from 0 to 100 per package. onFinish removes the entry, so getProgress falls back to
     * 0 after a download ends.
     */
    public HashMap<String, Integer> progresses;
    // 状态：0 未下载，1 已取消，2 下载完成，3 下载中，4 下载失败，5 已安装
    public HashMap<String, Integer> statuses;

    // 应用安装相关
    public AppModel currentModel;

    /**
     * Created once in startInstall and then reused, so removeCallbacks with the same object
     * cancels the pending post.
     */
    public Runnable timeoutTask = null;

    /**
     * Both listener lists are changed only through synchronized add and remove methods, and the
     * add methods ignore duplicates.
     */
    public ArrayList<AppListListener> listListeners;
    public ArrayList<DownloadListener> downloadListeners;

    /**
     * loadApps runs last so the saved list is already restored when getInstance hands out the
     * object. BaseApplication must already be created.
     */
    public AppInstallManager() {
        appList = new ArrayList<>();
        downloadTasks = new HashMap<>();
        downloadListeners = new ArrayList<>();
        listListeners = new ArrayList<>();
        progresses = new HashMap<>();
        statuses = new HashMap<>();
        notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        loadApps();
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized AppInstallManager getInstance() {
        if (instance == null) {
            instance = new AppInstallManager();
        }
        return instance;
    }

    /**
     * If the current activity is null, startInstall falls back to the application context and
     * starts the installer without expecting a result, so only the timeout ends that install.
     */
    public final void installApp(AppModel app) {
        startInstall(BaseApplication.getInstance().getCurrentActivity(), app);
    }

    /**
     * 取消下载 Controller
     */
    public void cancelDownload(AppModel app) {
        if (app == null) {
            return;
        }
        // Status becomes 1 even when no controller was registered.
        DownloadController controller = downloadTasks.get(app.getPackageName());
        if (controller != null) {
            controller.cancel();
            // Removing the controller lets a later startDownload pass its existing-controller
            // check. It also stops the success and error callbacks from reaching listeners.
            downloadTasks.remove(app.getPackageName());
        }
        statuses.put(app.getPackageName(), 1);
    }

    public synchronized void removeDownloadListener(DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    public synchronized void removeListListener(AppListListener listener) {
        listListeners.remove(listener);
    }

    /******************************  应用列表数据管理  ****************************************************/
    public void sortAppList() {
        // 需要重新排列，已安装应用要放到底部

        ArrayList<AppItem> notInstalledApps = new ArrayList<>();
        ArrayList<AppItem> installedApps = new ArrayList<>();
        // This split keeps the relative order inside each group. For example, [A installed, B, C
        // installed, D] becomes [B, D, A, C].
        for (AppItem item : appList) {
            if (PackageUtils.isInstalled(item.appModel.getPackageName())) {
                installedApps.add(item);
            } else {
                notInstalledApps.add(item);
            }
        }
        appList.clear();
        appList.addAll(notInstalledApps);
        appList.addAll(installedApps);
        // The new order is saved before listeners are told about it.
        saveApps();

        notifyListListeners();
    }

    /**
     * 对请求的列表做数据比较，需要重新排列列表
     */
    public final void mergeApps(ArrayList<AppModel> serverApps) {
        // When nothing is cached locally (first run or an empty preference), no entry is marked
        // new.
        boolean isFirst = appList.isEmpty();
        ArrayList<AppItem> notInstalledApps = new ArrayList<>();
        ArrayList<AppItem> installedApps = new ArrayList<>();
        for (AppModel appModel : serverApps) {
            boolean exist = false; // 本地有缓存，就沒有新
            for (AppItem loadedApp : appList) {
                if (loadedApp.appModel.getPackageName().equals(appModel.getPackageName())) {
                    exist = true;
                    break;
                }
            }
            // Each item is built fresh from the server model, so a newFlag stored earlier for a
            // package that already existed is reset to false.
            AppItem item = new AppItem();
            item.appModel = appModel;
            item.newFlag = false;

            if (PackageUtils.isInstalled(appModel.getPackageName())) {
                // 本地已安装
                installedApps.add(item);
            } else {
                // Example: local [A], server [A, B], with B not installed. B gets newFlag true and
                // A gets false. Installed apps are never flagged.
                item.newFlag = !exist && !isFirst; // 第一次读取本地数据不显示new
                notInstalledApps.add(item);
            }
        }
        // The server list replaces the local one entirely, so packages that exist only locally are
        // dropped.
        appList.clear();
        appList.addAll(notInstalledApps);
        appList.addAll(installedApps);

        saveApps();
    }

    public final void loadApps() {
        try {
            Gson gson = new Gson();
            // An empty default means no list was saved yet, and appList stays empty.
            String appJson = PreferenceHelper.getString2("PREFS_KEY_APP_LIST", "");
            if (!TextUtils.isEmpty(appJson)) {
                // The TypeToken keeps the generic element type, so Gson builds AppItem objects
                // instead of plain maps.
                ArrayList<AppItem> tmp = gson.fromJson(appJson, new TypeToken<ArrayList<AppItem>>() {
                }.getType());
                appList.clear();
                appList.addAll(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveApps() {
        Gson gson = new Gson();
        PreferenceHelper.putString("PREFS_KEY_APP_LIST", gson.toJson(appList));
    }

    /**
     * Replaces the models of packages already in the list and keeps their order and newFlag.
     * Server entries that are not in the list are ignored; fetchApps calls this only when
     * hasNewApps found none.
     */
    public final void updateApps(ArrayList<AppModel> serverApps) {
        for (AppModel appModel : serverApps) {
            for (AppItem loadedApp : appList) {
                if (loadedApp.appModel.getPackageName().equals(appModel.getPackageName())) {
                    loadedApp.appModel = appModel;
                    break;
                }
            }
        }
        saveApps();
    }

    public void fetchApps() {
        ApiRequests.requestAppList(DeviceUtils.isMainApp() ? 1 : 0, 0, 50, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // If any package is missing locally, the list is fully merged and reordered;
                // otherwise the models are refreshed in place. Listeners are told in both cases.
                ArrayList<AppModel> serverApps = ApiRequests.parseOtherApps(json);
                if (hasNewApps(serverApps)) {
                    mergeApps(serverApps);
                } else {
                    updateApps(serverApps);
                }
                notifyListListeners();
            }
        });
    }

    public synchronized void addDownloadListener(DownloadListener listener) {
        if (!downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public synchronized void addListListener(AppListListener listener) {
        if (!listListeners.contains(listener)) {
            listListeners.add(listener);
        }
    }

    /**
     * Returns true at the first server package that is not in appList. An empty server list gives
     * false.
     */
    public final boolean hasNewApps(ArrayList<AppModel> serverApps) {
        for (AppModel model : serverApps) {
            boolean exist = false;
            for (AppItem loadedApp : appList) {
                if (loadedApp.appModel.getPackageName().equals(model.getPackageName())) {
                    exist = true;
                }
            }
            if (!exist) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes files in the APK directory whose name, minus the last extension, matches an
     * installed package.
     */
    public void cleanInstalledApks() {
        File file = new File(FilePaths.getAppApkDir());
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            String name = f.getName();
            int ext = name.lastIndexOf(".");
            // Skips names with no dot or with only a leading dot, such as ".tmp". For "a.b.apk"
            // the package checked is "a.b".
            if (ext <= 0) {
                continue;
            }
            String pkgName = name.substring(0, ext);
            if (PackageUtils.isInstalled(pkgName)) {
                f.delete();
            }
        }
    }

    /**
     * 开始下载
     */
    public void startDownload(final AppModel model) {
        // Starting a download clears the item's new mark, persists it and notifies only that item.
        for (AppItem item : appList) {
            if (item.appModel.getPackageName().equals(model.getPackageName())) {
                if (item.newFlag) {
                    item.newFlag = false;
                    notifyItemChanged(item);
                    saveApps();
                }
                break;
            }
        }

        // A second start for a package whose controller is still registered is ignored.
        if (model == null || downloadTasks.get(model.getPackageName()) != null) {
            Logger.info("controller exist");
            return;
        }
        String filePath = FilePaths.getAppApkPath(model.getPackageName());
        new File(filePath).exists();
        DownloadController controller = AppDownloader.download(filePath, model.getAppDownloadUrl(), new JsonCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                EventReporter.reportAppDownloadSuccess(model);
                // Listeners are told only while the controller is still registered, so a download
                // cancelled through cancelDownload reports nothing.
                DownloadController controller = downloadTasks.get(model.getPackageName());
                statuses.put(model.getPackageName(), 2);

                if (controller != null) {
                    for (DownloadListener listener : downloadListeners) {
                        listener.onDownloadSuccess(model);
                    }
                }

                // The controller is removed before installing so a retry can start a new download.
                downloadTasks.remove(model.getPackageName());
                // 下载成功后就立刻安装
                AppInstallManager.this.installApp(model);
            }

            @Override
            public void onError(NetroidError error) {
                Logger.error(error.getMessage());
                statuses.put(model.getPackageName(), 4);
                DownloadController controller = downloadTasks.get(model.getPackageName());
                if (controller != null) {
                    for (DownloadListener listener : downloadListeners) {
                        listener.onDownloadError(model);
                    }
                }
                downloadTasks.remove(model.getPackageName());
            }

            @Override
            public void onFinish() {
                // onFinish clears both the controller and the progress entry; the status code
                // stays as set by success or error.
                downloadTasks.remove(model.getPackageName());
                progresses.remove(model.getPackageName());
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                DownloadController controller = downloadTasks.get(model.getPackageName());
                if (controller != null) {
                    for (DownloadListener listener : downloadListeners) {
                        // Computed in float so the product cannot overflow a long before dividing.
                        // For example, 512 of 2048 bytes gives 25.
                        int progress = (int) ((downloadedSize * 100.0f) / fileSize);
                        progresses.put(model.getPackageName(), progress);
                        listener.onDownloadProgress(model, progress);
                    }
                }
            }
        });
        statuses.put(model.getPackageName(), 3);
        // Registering the controller here is what the duplicate check and the listener gating in
        // the callbacks rely on.
        downloadTasks.put(model.getPackageName(), controller);
        // Keeps any progress already recorded; otherwise it starts at 0.
        if (progresses.get(model.getPackageName()) == null) {
            progresses.put(model.getPackageName(), 0);
        }
    }

    /**
     * A package name that is not in appList does nothing.
     */
    public void downloadPackage(String packageName) {
        for (AppItem item : appList) {
            if (item.appModel.getPackageName().equals(packageName)) {
                startDownload(item.appModel);
                break;
            }
        }
    }

    /**
     * Returns 0 for a null model or when no progress is recorded.
     */
    public int getProgress(AppModel model) {
        if (model == null) {
            return 0;
        }
        if (progresses.get(model.getPackageName()) == null) {
            return 0;
        }
        return progresses.get(model.getPackageName());
    }

    public int getStatus(AppModel modelNew) {
        if (modelNew == null) {
            return 0;
        }
        boolean installed = PackageUtils.isInstalled(modelNew.getPackageName());
        if (installed) {
            // For any package other than the one checked in isIfontSupported, being installed is
            // enough to report 5.
            if (isIfontSupported(modelNew.getPackageName())) {
                statuses.put(modelNew.getPackageName(), 5);
                return 5;
            }
        }
        Integer status = statuses.get(modelNew.getPackageName());

        if (status != null) {
            // A package that was installed but is now gone falls back to 2 if its APK file still
            // exists, and to 0 if it does not.
            if (status == 5 && !installed) {
                File file = new File(FilePaths.getAppApkPath(modelNew.getPackageName()));
                boolean isExist = file.exists();
                int st = isExist ? 2 : 0;
                statuses.put(modelNew.getPackageName(), st);
                status = st;
            } else if (status == 2) {
                File file = new File(FilePaths.getAppApkPath(modelNew.getPackageName()));
                int st = file.exists() ? status : 0;
                statuses.put(modelNew.getPackageName(), st);
                status = st;
            }

            return status;
        }

        // With no stored status, an existing APK file counts as downloaded (2). This also covers
        // an installed package that failed the version check.
        File file = new File(FilePaths.getAppApkPath(modelNew.getPackageName()));
        boolean isExist = file.exists();
        if (isExist) {
            status = 2;
            statuses.put(modelNew.getPackageName(), status);
            return status;
        }
        return 0;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, because onInstallFinished decides success by checking
        // whether the package is now installed.
        if (requestCode == REQUEST_CODE) {
            onInstallFinished(false);
        }
    }

    /**
     * A timeout call (true) leaves currentModel set, so a later activity result can still finish
     * it. A normal call cancels the pending timeout and clears currentModel.
     */
    public final void onInstallFinished(boolean timeout) {
        if (currentModel == null) {
            return;
        }
        if (PackageUtils.isInstalled(currentModel.getPackageName())) {
            Logger.info("install " + currentModel.getPackageName() + " success.");
            EventReporter.reportAppInstallSuccess(currentModel);
            launchApp(BaseApplication.getInstance(), currentModel);
        } else {
            Logger.info("install " + currentModel.getPackageName() + " failure.");
        }
        if (!timeout) {
            BaseApplication.getInstance().getMainHandler().removeCallbacks(timeoutTask);
            currentModel = null;
        }
    }

    /**
     * 安装应用
     */
    public void startInstall(Context context, AppModel appModel) {
        if (appModel == null) {
            return;
        }
        // This overwrites any earlier model, so only the most recent install is tracked.
        currentModel = appModel;
        // Cancels the notification whose id is the hashCode of the package name.
        notificationManager.cancel(appModel.getPackageName().hashCode());
        EventReporter.reportAppInstall(appModel);

        try {
            if (context == null) {
                context = BaseApplication.getInstance();
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(FilePaths.getAppApkPath(appModel.getPackageName()));
                Uri apkUri = FileProvider.getUriForFile(context, ProviderAuthority.getProviderAuthority(context), file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setData(Uri.fromFile(new File(FilePaths.getAppApkPath(appModel.getPackageName()))));
            }

            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            // Asks the installer to return a result, which arrives through onActivityResult.
            intent.putExtra("android.intent.extra.RETURN_RESULT", true);
            // Only an Activity can receive a result. Starting from any other context needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            // A failure to start the installer is only logged; the timeout below is still armed.
            ex.printStackTrace();
        }

        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    onInstallFinished(true);
                }
            };
        }

        Handler mainHandler = BaseApplication.getInstance().getMainHandler();
        // Removing before posting keeps a single pending timeout, restarted at 300000 ms (five
        // minutes) on each install.
        mainHandler.removeCallbacks(timeoutTask);
        mainHandler.postDelayed(timeoutTask, 300000L);
    }

    /**
     * 验证 com.kapp.ifont 的版本是否为 5.2 及以上，其他包名直接通过
     */
    public final boolean isIfontSupported(String packageName) {
        // compareTo returning 0 means the strings are equal. Every other package name returns true
        // at the end.
        boolean ok = packageName.compareTo("com.kapp.ifont") == 0;
        if (ok) {
            PackageManager pm = BaseApplication.getInstance().getPackageManager();
            PackageInfo info;
            try {
                info = pm.getPackageInfo("com.kapp.ifont", 0);
                int versionCode = info.versionCode;
                String versionName = info.versionName;

                // Splits the version name on literal dots. For example, "5.10" gives 5 and 10,
                // which passes; "4.9" fails; "5" has fewer than two parts and fails; "5.2b" throws
                // NumberFormatException and ends in false.
                String[] split = versionName.split("\\.");
                if (split != null) {
                    if (split.length >= 2) {
                        String versionMainStr = split[0]; // MainVersion
                        String verisonSubStr = split[1]; // SubVersion
                        try {
                            int versionMain = Integer.parseInt(versionMainStr);
                            int versionSub = Integer.parseInt(verisonSubStr);
                            if (versionMain > 5) {
                                return true;
                            } else if (versionMain == 5 && versionSub >= 2) {
                                return true;
                            } else {
                                return false;
                            }
                        } catch (NumberFormatException e) {

                        }
                    }
                }
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

        }
        return true;
    }

    /**
     * 启动 App
     */
    public void launchApp(Context context, AppModel appModel) {
        if (appModel == null || context == null) {
            return;
        }
        EventReporter.reportAppOpen(appModel);
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // The call to setFlags then throws, the catch below handles it, and nothing is
            // launched.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appModel.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are called on the calling thread, in the order they were added.
     */
    public final void notifyItemChanged(AppItem item) {
        for (AppListListener l : listListeners) {
            l.onItemChanged(item);
        }
    }

    public final void notifyListListeners() {
        for (AppListListener l : listListeners) {
            l.onListChanged(appList);
        }
    }


    /**
     * Matched in onActivityResult to recognise the installer's result.
     */
    private static final int REQUEST_CODE = 29999;

    /**
     * Persisted by saveApps through Gson. The SerializedName keys fix the JSON names, so renaming
     * the fields does not break saved lists.
     */
    public static class AppItem {
        @SerializedName("model")
        public AppModel appModel;
        @SerializedName("newFlag")
        public boolean newFlag = false;
    }

    /**
     * onItemChanged reports a single item whose new mark changed; onListChanged receives the live
     * appList after a reorder or refresh.
     */
    public interface AppListListener {
        void onItemChanged(AppItem appItem);

        void onListChanged(ArrayList<AppItem> appList);
    }

    /**
     * Callbacks are made from the download callbacks, and only while the package's controller is
     * still registered.
     */
    public interface DownloadListener {

        void onDownloadSuccess(AppModel model);

        void onDownloadProgress(AppModel model, int progress);

        void onDownloadError(AppModel model);
    }

}
