/*
 * Application base that holds a static instance, a main-thread handler, a bitmap store and the
 * current activity for the rest of the app. Only in the main process does onCreate run
 * initAppComponents, which sets up directories, config, default preferences, services,
 * notifications and the Picasso singleton. It also posts a check three minutes later that may add
 * a recommend shortcut, and a flag directory stops that from happening twice. updateKeyguard turns
 * the system keyguard off or back on from two preferences and the applied theme. Subclasses
 * override the hooks that return null or empty here, while onLowMemory and onTerminate release the
 * caches and the pending check.
 */
package com.yy.only.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.manager.NewsManager;
import com.yy.only.base.service.DaemonService;
import com.yy.only.base.service.FakeService;
import com.yy.only.base.service.JobScedulerService;

import app.report.UmengInitializer;
import ads.adapter.AdFactory;
import app.diy.element.BitmapCache;
import app.icon.AppIconRequestHandler;
import app.install.AddressLoader;
import app.install.ContextInitializer;
import app.install.ListenerHolder;
import app.install.ThemeManager;
import app.theme.PreferenceHelper;
import app.push.NotificationManager2;
import app.report.EventReporter;
import app.util.AppDownloader;
import app.util.DeviceUtils;
import app.util.FilePaths;
import app.util.LanguageUtil;
import app.util.Logger;
import app.util.MemoryBitmapStore;
import app.util.StickyManager;
import app.util.TypefaceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application {

    public static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * In-memory bitmap store; onLowMemory clears it.
     */
    public MemoryBitmapStore helper;
    public Activity currentActivity = null;
    public Handler mainHandler;
    public KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Kept so that onTerminate can cancel the three-minute check before it runs.
     */
    public Runnable delayedCheckTask;
    /**
     * True only for the first run after install, because the preference defaults to true and is
     * then stored as false.
     */
    public static boolean newlyInstalled;

    public BaseApplication() {
        Log.i("LockScreenTag", "BaseApplication()");
        Logger.log("LaunchTime", null);
        // The newest instance is the one in use (a test host creates one per test in the same
        // process).
        instance = this;
        helper = new MemoryBitmapStore();
        Logger.flush();
    }

    /**
     * The existence of this path, created as a directory by createRecommendShortcutFlag, is the
     * flag that the recommend shortcut was already added.
     */
    public final boolean hasRecommendShortcutFlag() {
        File file = new File(FilePaths.getRecommendShortcutFlagPath());
        return file.exists();
    }

    /**
     * Finds this process by matching its pid among running processes. It returns "" when there is
     * no match, so isMainProcess is then false.
     */
    public String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * These hooks return null or empty here; a subclass that needs one of them overrides it.
     */
    public ListenerHolder getLockConfig() {
        return null;
    }

    public AdManager createAdManager() {
        return null;
    }

    public void onAppReady() {

    }

    public AdFactory getDataReporter() {
        return null;
    }

    public NewsManager getNewsManager() {
        return null;
    }

    public ContextInitializer getSkinManager() {
        return null;
    }

    public String getAppChannel() {
        return "";
    }

    public AddressLoader getNetworkConfig() {
        return null;
    }

    public void onPostInit() {

    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public MemoryBitmapStore getHelper() {
        return helper;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.currentThread();
        Handler handler = new Handler(Looper.getMainLooper());
        // mainHandler is set before the process check, so getMainHandler works in secondary
        // processes too.
        mainHandler = handler;
        Log.v("LockScreenTag", "BaseApplication.onCreate, process launch: " + getCurrentProcessName());

        // Secondary processes stop here and skip all component setup.
        if (!isMainProcess()) {
            return;
        }
        initAppComponents();
    }

    public void initAppComponents() {
        FilePaths.createDirectories();
        AppDownloader.init(this);
        UmengInitializer.preInit(this);
        try {
            // A failed config init is only logged, and setup carries on with whatever state
            // ConfigManager is in.
            ConfigManager.getInstance().init();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Managers
        StickyManager.ensureDirectories();
        TypefaceManager.ensureDirs();
        TypefaceManager.getInstance(this);

        initDefaultPreferences();

        // Reset on every launch so that these once-per-launch actions can run again in this
        // process.
        PreferenceHelper.putBoolean("PREFERENCE_DID_REPORT_LAUNCH", false);
        PreferenceHelper.putBoolean("PREFERENCE_DID_SET_SERVICE_FOREGROUND", false);

        String lastVersionName = PreferenceHelper.getString2("PREFERENCE_KEY_VERSION", "");
        String currentVersionName = DeviceUtils.getVersionName();

        // Any change of version name, upgrade or downgrade, resets the stored version, the
        // action-dialog date and the compatibility hint. For example, a stored "1.2" against a
        // current "1.3" takes this branch, and so does a first run, where nothing was stored.
        if (currentVersionName.compareTo(lastVersionName) != 0) {
            PreferenceHelper.putString("PREFERENCE_KEY_VERSION", currentVersionName);
            PreferenceHelper.putLong("PREFERENCE_KEY_LAST_SHOW_ACTION_DIALOG_DATE", 0);
            PreferenceHelper.putBoolean("PREFS_KEY_DID_CLICK_SETTING_FOR_COMPATIBILITY_HINT", false);
        }

        newlyInstalled = PreferenceHelper.getBoolean2("PREFS_KEY_NEWLY_INSTALL_FLAG", true);
        if (newlyInstalled) {
            PreferenceHelper.putBoolean("PREFS_KEY_NEWLY_INSTALL_FLAG", false);
        }

        // The theme type icon directory is rebuilt from scratch on each launch.
        FilePaths.deleteRecursively(FilePaths.getThemeTypeIconDir());

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Clears any notification still posted under FakeService's foreground id before the
            // service starts again.
            manager.cancel(FakeService.foregroundId);
        }

        updateKeyguard();

        if (!DeviceUtils.isNewUser()) {
            EventReporter.reportNewUser();
            EventReporter.reportRootStatus();
        }

        // Service
        Intent intent2 = new Intent(this, FakeService.class);
        // From Android O a background start needs startForegroundService, which obliges the
        // service to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent2);
        } else {
            startService(intent2);
        }

        // Start failures, such as the background-start restriction on Android O and above, are
        // caught so that setup goes on.
        try {
            startService(new Intent(this, DaemonService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // JobScheduler exists only from Lollipop, so older devices get no scheduled job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScedulerService.scheduleJob(this);
        }

        NotificationManager2.getInstance().init();

        delayedCheckTask = new Runnable() {

            @Override
            public void run() {
                // The flag directory marks that the recommend shortcut was already added
                if (!hasRecommendShortcutFlag() && ConfigManager.getInstance().isAdEnable() && LanguageUtil.isChineseChannel()) {
                    addRecommendShortcut();
                }
            }
        };
        // 1000 * 60 * 3 is 180000 ms, three minutes after launch.
        mainHandler.postDelayed(delayedCheckTask, 1000 * 60 * 3L);

        // A separate flag from newlyInstalled, so the app shortcut is requested once per install.
        if (PreferenceHelper.getBoolean2("PREFERENCE_FIRST_INSTALLATION", true)) {
            addAppShortcut();
            PreferenceHelper.putBoolean("PREFERENCE_FIRST_INSTALLATION", false);
        }

        Picasso.Builder builder = new Picasso.Builder(this);
        builder.addRequestHandler(new AppIconRequestHandler(this));
        // Picasso's singleton can be set only once, and only before its first use. A later
        // Application in the same process (a test host) keeps the first one.
        try {
            Picasso.setSingletonInstance(builder.build());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the broadcasts for the matched packages go out first, then the install
     * broadcast, and createRecommendShortcutFlag last so the delayed check does not repeat.
     */
    public final void addRecommendShortcut() {
        addShortcutsForInstalledApps();
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        String shortcutName = getString(R.string.recommend_app_shortcut_title);

        Parcelable shortcutIcon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_recommend_app_logo);
        Intent viewIntent = new Intent();
        viewIntent.setAction("com.yy.only.action.VIEW_RECOMMEND_APP");
        // NEW_TASK is needed for a launch from the home screen; MULTIPLE_TASK lets each launch
        // open its own task.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        viewIntent.setPackage(this.getPackageName());

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcon);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, viewIntent);
        sendBroadcast(addShortcutIntent);

        createRecommendShortcutFlag();
    }

    public final void addAppShortcut() {
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        String shortcutName = getString(R.string.app_name);

        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_launcher);
        // The launcher's own launch intent for this app is used as the shortcut target.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // Tells a launcher that honours this extra not to add a second copy of the shortcut.
        addShortcutIntent.putExtra("duplicate", false);
        sendBroadcast(addShortcutIntent);
    }

    public boolean isMainProcess() {
        return getCurrentProcessName().equals(getPackageName());
    }

    /**
     * Scans installed packages for the three prefixes and sends one uninstall-shortcut broadcast
     * for each match, with the target pinned to that package. For example, a com.only.foo and a
     * com.vertical.bar give two broadcasts. The single rmShortcut Intent is reused, and each round
     * overwrites its extras before sending.
     */
    public final void addShortcutsForInstalledApps() {
        Intent rmShortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        long startTime = System.currentTimeMillis();
        ArrayList<String> recommendPackages = new ArrayList<String>();
        List<PackageInfo> packageInfos = this.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            if (info.packageName.startsWith("com.vertical.") || info.packageName.startsWith("com.only.") || info.packageName.startsWith("com.yy.only")) {
                recommendPackages.add(info.packageName);
            }
        }
        Log.i("BaseApplication", "scan packages cost: " + (System.currentTimeMillis() - startTime));
        for (String packageName : recommendPackages) {
            Intent viewIntent = new Intent();
            viewIntent.setAction("com.yy.only.action.VIEW_RECOMMEND_APP");
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            viewIntent.setPackage(packageName);

            String shortcutName = getString(R.string.recommend_app_shortcut_title);
            Parcelable shortcutIcon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_recommend_app_logo);
            rmShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            rmShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcon);
            rmShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, viewIntent);
            rmShortcut.putExtra("duplicate", false);
            sendBroadcast(rmShortcut);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees both bitmap caches under memory pressure; they can be refilled on demand.
        helper.clear();
        BitmapCache.getInstance().clearCache();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Cancels the recommend-shortcut check if it has not run yet.
        if (delayedCheckTask != null) {
            mainHandler.removeCallbacks(delayedCheckTask);
            delayedCheckTask = null;
        }
    }

    /**
     * putBooleanIfAbsent writes only missing keys, so these defaults never override a choice the
     * user has already made.
     */
    public final void initDefaultPreferences() {
        PreferenceHelper.putBooleanIfAbsent("PREFERENCE_KEY_ALLOW_AUTO_LAUNCH", true);
        PreferenceHelper.putBooleanIfAbsent(getString(R.string.enable_lock_fun), true);
        PreferenceHelper.putBooleanIfAbsent(getString(R.string.enable_auto_launch), true);
        PreferenceHelper.putBooleanIfAbsent(getString(R.string.sound_effect), true);
        PreferenceHelper.putBooleanIfAbsent(getString(R.string.vibrate_effect), false);
        PreferenceHelper.putBooleanIfAbsent(getString(R.string.enable_backup_password), false);
        PreferenceHelper.putBooleanIfAbsent(getString(R.string.show_notification_bar), false);
        int sdk_int = Build.VERSION.SDK_INT;
        PreferenceHelper.putBooleanIfAbsent("PREFERENCE_AUTO_DISABLE_SYSTEM_LOCK", true);
        PreferenceHelper.putBooleanIfAbsent("PREFERENCE_SHOW_MIUI_SETTING", true);
        PreferenceHelper.putBooleanIfAbsent(getString(R.string.hide_unlock_line), false);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void updateKeyguard() {
        if (isKeyguardDisableEnabled()) {
            Log.v("LockScreenTag", "BaseApplication.setKeyguard, keyguard disable");
            try {
                // The lock is created once and reused, so a later reenableKeyguard acts on the
                // same lock that disabled the keyguard.
                if (keyguardLock == null) {
                    keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("Only");
                }
                keyguardLock.disableKeyguard();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.v("LockScreenTag", "BaseApplication.setKeyguard, keyguard enable");
            // Nothing to re-enable if the keyguard was never disabled in this process.
            if (keyguardLock != null) {
                try {
                    keyguardLock.reenableKeyguard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * mkdirs creates the flag path and any missing parents; hasRecommendShortcutFlag only checks
     * that it exists.
     */
    public final void createRecommendShortcutFlag() {
        File flagDir = new File(FilePaths.getRecommendShortcutFlagPath());
        flagDir.mkdirs();
    }

    public boolean isKeyguardDisableEnabled() {
        // A failed resource lookup is logged rather than thrown, and the key stays empty.
        String enableLockInfoName = "";
        try {
            enableLockInfoName = getString(R.string.enable_lock_fun);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All three must hold: auto-disable on (default true), the lock feature on (default true),
        // and some theme applied rather than NO_THEME_ID.
        return PreferenceHelper.getBoolean2("PREFERENCE_AUTO_DISABLE_SYSTEM_LOCK", true) &&
                PreferenceHelper.getBoolean2(enableLockInfoName, true) &&
                !ThemeManager.getAppliedThemeId().equals("NO_THEME_ID");
    }
}
