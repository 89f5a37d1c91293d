/*
 * Base activity for theme and wallpaper browsing screens. When the subclass's list fragment
 * reports a click, the activity hides every child of the container view and adds a pager fragment
 * under a fixed tag. A back press or the pager's close callback removes the pager, shows the
 * children again and tells the list the pager's last position. Result intents arrive through
 * onActivityResult, onResult or onResult2, and handleThemeIntent stores each one as pendingIntent
 * and starts the lock screen flow. When the lock-screen-finish broadcast arrives, the pending
 * intent is applied once and picks a single follow-up dialog, popup or ad, while one loading
 * dialog is shared by the receiver and the share helper.
 */
package com.yy.only.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.accessibility.AutoFixActivity;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.base.fragment.BaseWallpaperListFragment;
import com.yy.only.base.fragment.ThemeShareFragment;
import com.yy.only.base.fragment.ThemeViewPagerFragment;
import com.yy.only.base.fragment.WallpaperViewPagerFragment;
import com.yy.only.base.manager.AdManager;
import com.yy.only.diy.model.ThemeModel;
import com.yy.only.diy.model.ThemePackageModel;
import com.yy.only.diy.model.WallpaperModel;

import app.session.manager.SessionManager;
import app.install.ToastHelper;
import app.theme.PreferenceHelper;
import app.util.FilePaths;
import app.util.AppNavigator;
import app.util.BitmapLoader;
import app.util.ThemeApplyReporter;
import app.util.LockScreenUtils;
import app.util.DeviceUtils;
import app.ui.settings.LoadingDialog2;
import app.ui.settings.PreviewPopup;
import app.diy.element.Stage;
import app.install.ThemeManager;
import app.share.WeChatShare;

import java.io.File;
import java.util.List;

import android.text.TextUtils;

public abstract class BaseThemeActivity extends BasicActivity
        implements BaseThemeListFragment.ThemeClickCallback, ThemeViewPagerFragment.ThemeFragmentListener,
        ThemeShareFragment.ShareListener, BaseWallpaperListFragment.OnLoadListener,
        WallpaperViewPagerFragment.WallpaperActionListener {
    /**
     * Tags under which onThemeClick and onLoad add the pagers and under which dismissTopFragment
     * looks them up; both sides rely on the same strings.
     */
    private static final String THEME_VIEW_PAGER_FRAGMENT_TAG = "THEME_VIEW_PAGER_FRAGMENT_TAG";
    private static final String WALLPAPER_VIEW_PAGER_FRAGMENT_TAG =
            "WALLPAPER_VIEW_PAGER_FRAGMENT_TAG";

    /**
     * Result intent kept from handleThemeIntent until the lock-screen-finish broadcast applies it.
     * It is cleared after use, so a repeated broadcast applies nothing, and each newly handled
     * result replaces it.
     */
    public Intent pendingIntent;

    public WeChatShare dialogHelper;
    public LoadingDialog2 loadingDialog;
    /**
     * Created in handleThemeIntent only when the apply-after ad switch is on, and shown later by
     * applyThemeIntent. It stays null otherwise and is not cleared after being shown.
     */
    public AdManager.AdShower interstitialAd;
    /**
     * Both are set by setContainerId, which must run before a pager opens: pagers are added into
     * containerId, and container's children are hidden and shown around them. With container null,
     * the hide and show loops are skipped.
     */
    public ViewGroup container;
    public int containerId;

    // Handles the lock screen finishing (apply the pending result) and the lock screen being shown.
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // A receiver registered without a handler runs on the main thread, so runOnUiThread
            // runs onDismissed at once, before the pending result is applied.
            if ("com.yy.only.ACTION_REUQEST_FINISH_LOCK_SCREEN_ACTIVITY".equals(intent.getAction())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDismissed();
                    }
                });
                if (pendingIntent != null) {
                    applyThemeIntent(pendingIntent);
                    pendingIntent = null;
                }
            } else if ("com.yy.only.ACTION_SHOW_LOCKSCREEN".equals(intent.getAction())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onShown();
                    }
                });
                // The show broadcast puts up the loading dialog and then starts the locker
                // service.
                LockScreenUtils.startLockerService(BaseThemeActivity.this);
            }
        }
    };

    public abstract BaseThemeListFragment getThemeListFragment();

    public abstract BaseWallpaperListFragment getWallpaperListFragment();

    /**
     * Stores a result intent and, if it reports a theme applied or modified, starts the lock
     * screen: the auto fix relaunches if it has run before, otherwise the locker service starts.
     * The interstitial is created here so it is ready when the result is applied. A null intent,
     * such as a cancelled activity result, does nothing and keeps any earlier pending intent. An
     * intent with neither flag is still stored as pending.
     */
    public final void handleThemeIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        pendingIntent = intent;

        boolean themeModified = intent.getBooleanExtra("KEY_THEME_MODIFIED", false);
        boolean themeApplied = intent.getBooleanExtra("KEY_THEME_APPLIED", false);

        if (themeApplied || themeModified) {
            // Once the user has used the auto fix, it runs again for the new theme instead of
            // the locker service being started here.
            if (AutoFixActivity.hasRunAutoFix()){
                AutoFixActivity.launch(true);
            } else {
                LockScreenUtils.startLockerService(this);
            }

            ConfigManager configManager = ConfigManager.getInstance();
            boolean adApplyAfterEnabled = configManager.isAdApplyAfterEnable();
            if (adApplyAfterEnabled) {
                interstitialAd = BaseApplication.getInstance().createAdManager()
                        .createInterstitial(BaseThemeActivity.this);
            }
        }
    }

    /**
     * Closes whichever pager is open, checking the theme pager first. It returns true when it
     * handled the back press: a pager that cancels a running download stays open, and otherwise it
     * is removed through its own close callback. It returns false when no pager is attached, so
     * the normal back handling runs.
     */
    public boolean dismissTopFragment() {
        ThemeViewPagerFragment themeViewPagerFragment = (ThemeViewPagerFragment) getSupportFragmentManager()
                .findFragmentByTag(THEME_VIEW_PAGER_FRAGMENT_TAG);

        if (themeViewPagerFragment != null) {
            if (themeViewPagerFragment.cancelDownload()) {
                return true;
            }
            onRequestClose(themeViewPagerFragment);
            return true;
        } else {
            WallpaperViewPagerFragment wallpaperViewPagerFragment = (WallpaperViewPagerFragment) getSupportFragmentManager()
                    .findFragmentByTag(WALLPAPER_VIEW_PAGER_FRAGMENT_TAG);
            if (wallpaperViewPagerFragment != null) {
                if (wallpaperViewPagerFragment.cancelDownload()) {
                    return true;
                }
                onSetWallpaper(wallpaperViewPagerFragment);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the share helper used by the share dialogs and the preview popup; onCreate calls it,
     * so dialogHelper exists before any result is applied. The listener shows the loading dialog
     * before a share and hides it on a message or a launch, showing a toast only for a non-empty
     * message.
     */
    public final void setupDialogHelper() {
        dialogHelper = new WeChatShare(this);
        dialogHelper.setListener(new WeChatShare.ShareListener() {

            @Override
            public void onBeforeShare() {
                BaseThemeActivity.this.onShown();
            }

            @Override
            public void onMessage(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.getInstance().showToast(BaseThemeActivity.this, msg,
                            Toast.LENGTH_SHORT);
                }
                BaseThemeActivity.this.onDismissed();
            }

            @Override
            public void onLaunch() {
                BaseThemeActivity.this.onDismissed();
            }
        });
    }

    /**
     * Chooses one follow-up in priority order: the score dialog, then a first-time share-upload
     * dialog for a modified theme, then, for a plain apply, the phone case preview, the
     * interstitial or a share dialog. Example: applied, not modified, no score dialog due, case
     * switch and ad switch both off, which gives the delayed share dialog for the wallpaper if the
     * extras hold a wallpaper id, else for the theme. With themeApplied false, show2 and show stay
     * false and nothing is shown.
     */
    public final void applyThemeIntent(final Intent intent) {
        boolean themeModified = intent.getBooleanExtra("KEY_THEME_MODIFIED", false);
        boolean themeApplied = intent.getBooleanExtra("KEY_THEME_APPLIED", false);
        ConfigManager config = ConfigManager.getInstance();
        boolean phoneCase = config.isPhoneCaseAfterApplySwitch();
        final String themeId = intent.getStringExtra("KEY_THEME_ID");
        boolean show2 = false;
        boolean show = false;
        // Only an applied theme sends the apply notice carrying this package name, and only an
        // unmodified one is added to the synced collection.
        if (themeApplied) {
            show2 = AppNavigator.shouldShowScoreDialog();
            boolean didShareUpload = PreferenceHelper.getBoolean2("PREFERENCE_DID_SHAREUPLOAD", false);
            show = themeModified && !didShareUpload;
            Intent intentSend=new Intent("com.yy.only.ACTION_APPLY_THEME_UNUSE");
            intentSend.putExtra("packageName", BaseApplication.getInstance().getPackageName());
            BaseApplication.getInstance().sendBroadcast(intentSend);
            if (!themeModified) {
                ThemePackageModel themePackageModel = (ThemePackageModel) intent
                        .getSerializableExtra("KEY_THEME_PACKAGE_MODEL");
                // A theme already in the collection is neither added again nor reported.
                boolean alreadyExists = SessionManager.getInstance().getThemeSyncCollection().containsTheme(themeId);

                if (themePackageModel != null && !alreadyExists) {
                    SessionManager.getInstance().getThemeSyncCollection().addTheme(themePackageModel);

                    long serverId = themePackageModel.getServerID();
                    // A server id of -1 is not reported, and reporting happens only in the main
                    // app.
                    if (serverId != -1 && DeviceUtils.isMainApp()) {
                        ThemeApplyReporter.getInstance().recordTheme(themeId, serverId);
                    }
                }

            }

        }

        // Each follow-up is posted with a 10 ms delay on the application's main handler instead of
        // running inside this call.
        if (show2) {
            BaseApplication.getInstance().getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    AppNavigator.showScoreDialog(BaseThemeActivity.this);
                }
            }, 10);
        } else {

            if (show) {

                BaseApplication.getInstance().getMainHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AppNavigator.showShareDialog(BaseThemeActivity.this, themeId,
                                true, false, dialogHelper);
                        // Once set, later modified themes skip this share-upload dialog; the flag
                        // is written only after the dialog has been shown.
                        PreferenceHelper.putBoolean("PREFERENCE_DID_SHAREUPLOAD", true);
                    }
                }, 10);

            } else if (themeApplied) {
                final AdManager adManager = BaseApplication.getInstance().createAdManager();
                if (phoneCase) {
                    showPreviewPopup(intent);
                } else if (ConfigManager.getInstance().isAdApplyAfterEnable() && adManager != null) {
                    if (interstitialAd != null) {
                        interstitialAd.show();
                    }
                } else {
                    BaseApplication.getInstance().getMainHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The presence of the wallpaper id key, not of the model, decides
                            // between the wallpaper and theme share dialogs.
                            if (intent.getExtras().containsKey("KEY_WALLPAPER_ID")) {
                                WallpaperModel wallpaperModel = (WallpaperModel) intent
                                        .getSerializableExtra("KEY_WALLPAPER_MODEL");
                                AppNavigator.showWallpaperShareDialog(BaseThemeActivity.this, wallpaperModel);
                            } else {
                                AppNavigator.showShareDialog(
                                        BaseThemeActivity.this, themeId, false, false,
                                        dialogHelper);
                            }

                        }
                    }, 10);
                }
            }
        }
    }

    /**
     * Call this after the layout holding viewId is set: before that, findViewById returns null and
     * container stays null.
     */
    public void setContainerId(int viewId) {
        this.containerId = viewId;
        container = (ViewGroup) findViewById(viewId);
    }

    /**
     * Shows the phone case preview for the intent's theme. A cached image at the theme's case
     * cache path is decoded if present; otherwise the theme is loaded and its stage rendered with
     * bitmaps from the theme directory. An empty id, unknown theme or failed decode or render
     * returns without showing anything. The popup gets the share helper, so sharing from it uses
     * the same loading dialog callbacks.
     */
    public final void showPreviewPopup(Intent intent) {
        String themeId = intent.getStringExtra("KEY_THEME_ID");
        if (TextUtils.isEmpty(themeId)) {
            return;
        }
        String path = FilePaths.getCaseCachePath(themeId);
        File file = new File(path);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            BitmapLoader bitmapLoader = new BitmapLoader(FilePaths.getThemeDir(themeId));
            ThemeModel themeModel = ThemeManager.getInstance().loadThemeById(themeId);
            if (themeModel == null) {
                return;
            }
            bitmap = Stage.renderElements(BaseThemeActivity.this, themeModel.getStageModel(),
                    bitmapLoader, true);
        }
        if (bitmap == null) {
            return;
        }
        PreviewPopup mPopup = new PreviewPopup(this, themeId);
        mPopup.setBitmap(bitmap);
        mPopup.setShareHelper(dialogHelper);
        mPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onDismissed() {
        // Dropping the dialog after dismissing makes the next onShown build a new one; a dialog
        // that exists but is not showing is kept.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onShown() {
        // Reuses the existing dialog, so repeated calls show the same instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 9, 1 and 2 carry theme results; a null data intent is ignored by
        // handleThemeIntent.
        if (requestCode == 9 || requestCode == 1
                || requestCode == 2) {
            handleThemeIntent(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (dismissTopFragment()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yy.only.ACTION_SHOW_LOCKSCREEN");
        filter.addAction("com.yy.only.ACTION_REUQEST_FINISH_LOCK_SCREEN_ACTIVITY");
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // activity's whole life, not only while it is visible.
        registerReceiver(receiver, filter);

        setupDialogHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);

        if (dialogHelper != null) {
            dialogHelper.cancelRequests();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onShareDismissed(ThemeShareFragment shareFragment) {
        // Shows the children that were hidden when a pager opened, then removes the share
        // fragment.
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(shareFragment);
        // commitAllowingStateLoss lets the removal run even after the activity state is saved; the
        // change is then lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onSetWallpaper(WallpaperViewPagerFragment wallpaperViewPagerFragment) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }

        BaseWallpaperListFragment wallpaperListFragment = getWallpaperListFragment();
        int pos = -1;

        FragmentManager fm = getSupportFragmentManager();
        // The position is read after the commit is scheduled; commit is asynchronous, so the
        // fragment still holds its state. The list gets -1 when no pager is passed.
        if (wallpaperViewPagerFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(wallpaperViewPagerFragment);
            ft.commitAllowingStateLoss();
            pos = wallpaperViewPagerFragment.getCurrentPosition();
        }

        if (wallpaperListFragment != null) {
            wallpaperListFragment.onItemCountChanged(pos);
        }
    }

    /**
     * Theme counterpart of onSetWallpaper: the list receives onListRestored with the pager's last
     * position, or -1 when no pager is passed.
     */
    @Override
    public void onRequestClose(ThemeViewPagerFragment themeViewPagerFragment) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }

        BaseThemeListFragment themeListFragment = getThemeListFragment();
        int pos = -1;

        FragmentManager fm = getSupportFragmentManager();
        if (themeViewPagerFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(themeViewPagerFragment);
            ft.commitAllowingStateLoss();
            pos = themeViewPagerFragment.getCurrentPosition();
        }

        if (themeListFragment != null) {
            themeListFragment.onListRestored(pos);
        }
    }

    /**
     * Opens the wallpaper pager over the list: the container's children are hidden, and the pager
     * is added into containerId under its tag so that dismissTopFragment can find it.
     */
    @Override
    public void onLoad(List<WallpaperModel> wallpaperModels, List<AdManager.AdItem> adItems,
                       int startPosition, int defaultAdId) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != null) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        WallpaperViewPagerFragment wallpaperViewPagerFragment = WallpaperViewPagerFragment.newInstance(wallpaperModels, adItems,
                defaultAdId);
        wallpaperViewPagerFragment.setStartPosition(startPosition);
        ft.add(containerId, wallpaperViewPagerFragment, WALLPAPER_VIEW_PAGER_FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * The list's native ads are rows of the list, not pages: the pager gets only the themes.
     */
    @Override
    public void onThemeClick(List<ThemePackageModel> themePackageModels, List<AdManager.NativeAd> adItems,
                             int startPosition, int defaultAdId) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != null) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ThemeViewPagerFragment themeViewPagerFragment = ThemeViewPagerFragment
                .newInstance(themePackageModels, null, defaultAdId);
        themeViewPagerFragment.setStartPosition(startPosition);
        ft.add(containerId, themeViewPagerFragment, THEME_VIEW_PAGER_FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * Pager results take the same path as activity results.
     */
    @Override
    public void onResult(Intent data) {
        handleThemeIntent(data);
    }

    public void onResult2(Intent data) {
        handleThemeIntent(data);
    }
}
