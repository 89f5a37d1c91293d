/*
 * Owns the overlay windows shown during an automated task flow: a countdown prompt, a task
 * progress panel, floating hint windows and a text toast. Two of them, the recent-task view and
 * the progress view, are added straight to the system WindowManager using LayoutParams that are
 * built once and cached. The others are helper objects with their own show and hide methods.
 * showTaskWindow picks one of two prompt styles and records the choice in displayMode, so
 * dismissRecentTasks later removes the matching one. All views are built from the application
 * context.
 */
package app.install;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.WindowManager.LayoutParams;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.accessibility.Protect.Task.Task;
import com.yy.only.base.accessibility.TaskProgressView;
import com.yy.only.base.view.SettingRecentTaskView;

import app.ui.settings.SettingAlertToast;
import app.ui.settings.SettingClickTipsController;
import app.ui.settings.SettingClickToast;
import app.ui.settings.SettingSlideLockToast;
import app.ui.settings.TimeDownToast;
import app.util.PermissionUtils;
import app.util.RomUtil;
import app.util.ScreenUtils;

import java.util.List;

public class FloatingWindowManager {
    public static FloatingWindowManager instance;
    /**
     * Reused across calls. hideTaskProgress only makes it GONE; removeTaskProgress detaches it but
     * keeps the object.
     */
    public TaskProgressView progressView;
    public LayoutParams progressParams;
    public SettingRecentTaskView recentTaskView;
    /**
     * Built together with the first recent-task view and kept after that view is removed.
     */
    public LayoutParams recentParams;
    public SettingSlideLockToast clickableWindow;
    public SettingClickTipsController permissionWindow; // 悬浮窗提示
    public TimeDownToast taskActionWindow;
    public SettingClickToast floatingWindow;
    public SettingAlertToast textToastWindow;

    public int displayMode = -1; // -1:未知，0：悬浮窗，1：滑动解锁模式

    /**
     * Obtained once by initWindowManager from the constructor.
     */
    public WindowManager windowManager;

    public FloatingWindowManager() {
        initWindowManager();
    }

    public static synchronized FloatingWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        return instance;
    }

    /**
     * The toast is created lazily and reused; each call replaces its message.
     */
    public void showTextToast(String text) {
        if (textToastWindow == null) {
            textToastWindow = new SettingAlertToast(BaseApplication.getInstance().getApplicationContext());
        }
        textToastWindow.setMessage(text);
        textToastWindow.show();
    }

    /**
     * Hides whichever hint window was shown before, then creates a new one on every call.
     */
    public void showFloatingWindow(int durationSec) {
        if (floatingWindow != null) {
            floatingWindow.hide();
        }
        if (permissionWindow != null) {
            permissionWindow.hideTips();
        }
        BaseApplication application = BaseApplication.getInstance();
        // On O and later, without overlay permission, a permission-tips controller is shown
        // instead of the floating window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(application)) {
            permissionWindow = new SettingClickTipsController(application);
            permissionWindow.setProgress(durationSec);
            permissionWindow.showTips();
        } else {
            floatingWindow = new SettingClickToast(application);
            floatingWindow.setProgress(durationSec);
            floatingWindow.show();
        }
    }

    /**
     * @param clickListener 点击回调
     */
    public void showTaskWindow(int seconds, OnClickListener clickListener) {
        // 低版本、非 MIUI 且无悬浮窗权限时使用滑动解锁模式
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !RomUtil.isMiui()
                && !PermissionUtils.canDrawOverlays(BaseApplication.getInstance())) {
            // Slide-unlock style. dismissRecentTasks uses this value to hide the clickable window.
            displayMode = 1;
            showClickableWindow(seconds, clickListener);
        } else {
            displayMode = 0;
            showRecentTaskView(seconds, clickListener);
        }
    }

    /**
     * The view and its params are created only when no view exists. After removeRecentTaskView
     * clears the view, the next call builds a new view and reuses the cached params.
     */
    public final View showRecentTaskView(int seconds, OnClickListener clickListener) {
        if (recentTaskView == null) {
            recentTaskView = new SettingRecentTaskView(BaseApplication.getInstance().getApplicationContext());

            if (recentParams == null) {
                recentParams = new LayoutParams();
                // From O, app overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
                // TYPE_SYSTEM_ERROR.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    recentParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    recentParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
                }

                recentParams.format = PixelFormat.TRANSLUCENT;
                // NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets touches outside the strip reach
                // the windows below and keeps key focus away from it.
                recentParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_LAYOUT_NO_LIMITS;

                recentParams.gravity = Gravity.TOP;
                // A strip the full width of the screen and 70 dp tall, pinned to the top.
                recentParams.width = ScreenUtils.getScreenWidth();
                recentParams.height = ScreenUtils.dpToPx(70f);
                recentParams.x = 0;
                recentParams.y = 0;
            }
        }
        // The countdown and listener are reset on every call, even when the view is already
        // showing.
        recentTaskView.startCountDown(seconds);
        recentTaskView.setOnContainerClickListener(clickListener);
        recentTaskView.setVisibility(View.VISIBLE);
        // Adds the view only when it is not attached. The preceding removeViewImmediate clears any
        // leftover registration, and its failure is ignored.
        if (recentTaskView.getParent() == null && recentTaskView.getWindowToken() == null) {
            try {
                windowManager.removeViewImmediate(recentTaskView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                windowManager.addView(recentTaskView, recentParams);
            } catch (BadTokenException e) {
                e.printStackTrace();
            }
        }
        return recentTaskView;
    }

    public final void showClickableWindow(int durationSec, OnClickListener clickListener) {
        if (clickableWindow == null) {
            clickableWindow = new SettingSlideLockToast(BaseApplication.getInstance().getApplicationContext());
        }
        // The duration is passed through setIndex.
        clickableWindow.setIndex(durationSec);
        clickableWindow.setClickListener(clickListener);
        clickableWindow.show();
    }

    /**
     * 显示进度
     */
    public TaskProgressView showTaskProgress(List<Task> tasks) {
        Context context = BaseApplication.getInstance().getApplicationContext();

        if (progressParams == null) {
            progressParams = new LayoutParams();

            // From KitKat to M without overlay permission, a toast-type window is used, which
            // those versions allow without that permission. O and later use the overlay type;
            // everything else uses a system alert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M &&
                    !PermissionUtils.canDrawOverlays(context)) {
                progressParams.type = LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                progressParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                progressParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
            }
            progressParams.format = PixelFormat.TRANSLUCENT;
            progressParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_HARDWARE_ACCELERATED;
            progressParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            progressParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Immersive-sticky full-screen flags hide the status and navigation bars while the
                // panel is shown.
                progressParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                progressParams.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
        }

        // Created once and marked not finished. Every call resets the tips, progress and task list
        // on the same view.
        if (progressView == null) {
            progressView = new TaskProgressView(context);
            progressView.setFinished(false);
        }
        progressView.setTips(context.getString(R.string.auto_fix_wait_tips));
        progressView.setProgress(0);
        progressView.setTasks(tasks);
        progressView.setVisibility(View.VISIBLE);
        // Same attach guard as the recent-task view, so a view that is only hidden is not added
        // twice.
        if (progressView.getParent() == null && progressView.getWindowToken() == null) {
            try {
                windowManager.removeViewImmediate(progressView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                windowManager.addView(progressView, progressParams);
            } catch (BadTokenException e) {
                e.printStackTrace();
            }
        }
        return progressView;
    }

    public void showTaskActionWindow(int seconds, OnClickListener onClickListener) {
        if (taskActionWindow != null) {
            taskActionWindow.hide();
        }

        // A new countdown toast is built on every call, after the previous one is hidden.
        taskActionWindow = new TimeDownToast(BaseApplication.getInstance().getApplicationContext());
        taskActionWindow.setCountdown(seconds);
        taskActionWindow.setOnClickListener(onClickListener);
        taskActionWindow.show();
    }

    /**
     * GONE keeps the view attached, so restoreTaskProgress can show it again.
     */
    public void hideTaskProgress() {
        Log.i("TaskTrace", "mTaskProgressView is hide");
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public final void initWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public void dismissTextToast() {
        if (textToastWindow != null) {
            textToastWindow.hide();
        }
    }

    public void dismissFloatingWindows() {
        if (floatingWindow != null) {
            floatingWindow.hide();
        }
        if (permissionWindow != null) {
            permissionWindow.hideTips();
        }
    }

    /**
     * 移除选择窗口
     */
    public void dismissRecentTasks() {
        // With displayMode still at -1 nothing is dismissed. The mode is not reset afterwards.
        if (displayMode == 0) {
            removeRecentTaskView();
        } else if (displayMode == 1) {
            dismissClickableWindow();
        }
    }

    /**
     * 移除选择界面
     */
    public final void removeRecentTaskView() {
        try {
            if (recentTaskView == null || windowManager == null) {
                return;
            }
            // The countdown is stopped before removal. The view is set to null only after
            // removeView succeeds, so a failed removal keeps the old reference.
            recentTaskView.stopCountDown();
            recentTaskView.setVisibility(View.INVISIBLE);
            windowManager.removeView(recentTaskView);
            recentTaskView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dismissClickableWindow() {
        if (clickableWindow == null || windowManager == null) {
            return;
        }
        clickableWindow.hide();
    }

    public void removeTaskProgress() {
        try {
            // Detaches only when the view has a parent. The object is kept, and showTaskProgress
            // adds it back.
            if (progressView == null || windowManager == null) {
                return;
            }
            if (progressView.getParent() != null) {
                windowManager.removeView(progressView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissTaskActionWindow() {
        if (taskActionWindow != null) {
            taskActionWindow.hide();
        }
    }

    public void restoreTaskProgress() {
        Log.i("TaskTrace", "mTaskProgressView is showing");
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

}
