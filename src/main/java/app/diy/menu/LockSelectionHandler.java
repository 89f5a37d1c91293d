/*
 * Runs a two-entry password setup for a lock element and then applies the new lock type.
 * attachEditor registers this handler as the element's password listener. The first entry is
 * stored and a confirm hint is shown. A matching second entry applies the password, while a
 * mismatch returns to the first step. Applying saves the password and lock type and broadcasts the
 * change. When no theme is applied yet, it first generates and applies a wallpaper theme, then
 * launches the secure question setup, the auto-fix screen or the lock service, and finishes the
 * activity.
 */
package app.diy.menu;

import android.app.Activity;
import android.content.Intent;

import com.yy.only.base.accessibility.AutoFixActivity;
import com.yy.only.base.activity.SecureQuetionActivity;
import com.yy.only.diy.model.WallpaperModel;

import app.diy.element.Stage;
import app.diy.element.lock.LockElement;
import app.diy.element.lock.PasswordListener;
import app.install.ThemeManager;
import app.session.manager.SessionManager;
import app.util.DiyLauncher;
import app.util.LockScreenUtils;
import app.util.PasswordUtils;
import app.util.SecureQuestionHelper;
import wallpaper.support.WallpaperSetter;

public class LockSelectionHandler implements PasswordListener {
    public Activity activity;
    public LockElement lockElement;
    public int targetType;
    /**
     * True after the first entry, while waiting for the confirming entry; firstPassword is only
     * compared while this is set.
     */
    public boolean busy = false;
    public String firstPassword;

    public LockSelectionHandler(Activity activity, LockElement lockElement, int type) {
        this.lockElement = lockElement;
        this.activity = activity;
        this.targetType = type;
    }

    public void attachEditor() {
        lockElement.setListener(this);
        lockElement.showSetupHint(false);
    }

    public void detachEditor() {
        busy = false;
        lockElement.refresh();
        lockElement.hideHint();
        lockElement.setListener(null);
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onPasswordEntered(String password) {
        if (!busy) {
            busy = true;
            firstPassword = password;
            lockElement.showConfirmHint();
            lockElement.refresh();
        } else if (!firstPassword.equals(password)) {
            busy = false;
            lockElement.showConfirmFailed();
            lockElement.refresh();
        } else {
            lockElement.onRelease();
            lockElement.showSetHint();
            applyLockType(firstPassword);
        }
    }

    public final void applyLockType(String password) {
        Stage stage = lockElement.getStage();
        // Without a stage nothing is saved and the editor stays attached.
        if (stage == null) {
            return;
        }
        // Detaching first clears busy and the listener, so further entries no longer reach this
        // handler while the setup continues.
        detachEditor();
        PasswordUtils.setPassword(password);
        DiyLauncher.setCurrentLockElementType(lockElement.getElementType());
        DiyLauncher.setLockElementSelectorType(targetType);
        stage.setState(0);
        Intent intent = new Intent();
        intent.setAction("com.yy.only.ACTION_LOCK_TYPE_CHANGE");
        activity.sendBroadcast(intent);
        // The wallpaper path is asynchronous. The callback either finishes the activity on error
        // or applies the theme, records the wallpaper in the session's collection and then goes on
        // to launchSetupOrApply.
        if (ThemeManager.getAppliedThemeId().equals("NO_THEME_ID")) {
            // 自动生成并应用主题
            final WallpaperSetter wallpaperSetter = new WallpaperSetter(activity);
            wallpaperSetter.setCallback(new WallpaperSetter.WallpaperCallback() {
                @Override
                public void onError() {
                    LockSelectionHandler.getHostActivity(LockSelectionHandler.this).finish();
                }

                @Override
                public void onSuccess(String wallpaperId) {
                    ThemeManager.applyTheme(wallpaperId);
                    WallpaperModel model = new WallpaperModel();
                    model.setWallpaperId(wallpaperSetter.getWallpaperName());
                    SessionManager.getInstance().getWallpaperCollection().addWallpaper(model);
                    finishSetup(LockSelectionHandler.this);
                }
            });
            wallpaperSetter.start();
        } else {
            launchSetupOrApply();
        }
    }

    public static void finishSetup(LockSelectionHandler lockSelectionHandler) {
        lockSelectionHandler.launchSetupOrApply();
    }

    public final void launchSetupOrApply() {
        // The secure question is checked first and then auto-fix. The lock screen is invalidated
        // and its service started only when both are done, and activity.finish runs on every
        // branch.
        if (!SecureQuestionHelper.isQuestionSet()) {
            Intent intent = new Intent(activity, SecureQuetionActivity.class);
            intent.putExtra("TYPE", "TYPE_SET_PASSWORD");
            intent.putExtra("EXTRA_LOCK_SCREEN_AFTER_SET", true);
            activity.startActivity(intent);
        } else {
            if (!AutoFixActivity.hasRunAutoFix()) {
                AutoFixActivity.launch(false);
            } else {
                LockScreenUtils.invalidateLockScreen();
                LockScreenUtils.startLockerService(activity);
            }
        }
        activity.finish();
    }

    public static Activity getHostActivity(LockSelectionHandler handler) {
        return handler.activity;
    }
}
