package app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.view.SettingClickTipsView;

import app.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Shows a SettingClickTipsView as a long toast that is shown again every three seconds until
 * hideTips is called. showTips and hideTips only post messages to TipsHandler, which does the work
 * on the looper of the thread that built the controller. On O and later, once overlay permission
 * has been granted, the handler sends a local finish broadcast and hides the tips instead of
 * showing them. The static helpers adjust a toast's internal window parameters through reflection
 * so the view fills the screen.
 */
public class SettingClickTipsController {
    public Context context;
    public SettingClickTipsView tipsView;
    public TipsHandler handler;

    public SettingClickTipsController(Context context) {
        this.context = context;
        tipsView = new SettingClickTipsView(this.context);
        createHandler();
    }

    /** 设置toast的位置 */
    public static void applyToastLayout(Toast toast) {
        // Only delegates to setToastParams.
        setToastParams(toast);
    }

    /** 设置Toast的位置 */
    public static void setToastParams(Toast toast) {
        // A null toast is ignored; reflection failures are caught and logged, leaving the toast as
        // it was.
        if (toast == null) {
            return;
        }
        try {
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object toastTn = tnField.get(toast);
            Field paramField = toastTn.getClass().getDeclaredField("mParams");
            paramField.setAccessible(true);
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) paramField.get(toastTn);

            params.format = PixelFormat.TRANSLUCENT;

            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            params.windowAnimations = R.style.SettingClickToastAnim;
            // Pins the window to the top-left corner and sizes it to the full screen.
            params.x = 0;
            params.y = 0;
            params.width = ScreenUtils.getScreenWidth();
            params.height = ScreenUtils.getScreenHeight();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideTips() {
        handler.sendEmptyMessage(TipsHandler.MSG_HIDE_TIPS);
    }

    public final void createHandler() {
        // The handler holds the view only weakly, so a pending message does not keep the view
        // alive.
        handler = new TipsHandler(tipsView);
    }

    public void setProgress(int percent) {
        // Passes the progress straight to the view; the value is not kept here, so it survives
        // only as long as tipsView does.
        tipsView.setTipsHeight(percent);
    }

    public void showTips() {
        handler.sendEmptyMessage(TipsHandler.MSG_SHOW_TIPS);
    }

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so the controller
     * must be built on a thread that has one.
     */
    public static class TipsHandler extends Handler {
        private static final int MSG_SHOW_TIPS = 1;
        private static final int MSG_HIDE_TIPS = 2;

        public final WeakReference<SettingClickTipsView> tipsView;
        public Toast toast;

        public TipsHandler(SettingClickTipsView tipsView) {
            super();
            this.tipsView = new WeakReference<SettingClickTipsView>(tipsView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SettingClickTipsView currentTipsView = tipsView.get();
            if (currentTipsView == null) {
                // the view is already null, just ignore current message
                return;
            }
            if (msg.what == MSG_HIDE_TIPS) {
                // Drops the pending re-show, which ends the three-second loop.
                removeMessages(MSG_SHOW_TIPS);
                if (toast != null) {
                    toast.cancel();
                }
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // With overlay permission, a finish broadcast is sent and a hide message is
                // queued, so no toast is shown on this pass.
                if (Settings.canDrawOverlays(currentTipsView.getContext())){
                    Intent intent = new Intent();
                    intent.setAction("com.yy.only.ACTION_AUTO_FIX_CURRENT_TASK_FINISH");
                    LocalBroadcastManager.getInstance(currentTipsView.getContext()).sendBroadcast(intent);
                    sendEmptyMessage(MSG_HIDE_TIPS);
                    return;
                }else{
                    if (toast != null){
                        toast.cancel();
                    }
                    // Clearing the toast forces a new Toast to be built below on each pass on O
                    // and later; on earlier versions one toast is reused.
                    toast = null;
                }
            }

            if (toast == null) {
                toast = new Toast(currentTipsView.getContext());
                toast.setView(currentTipsView);
                // The layout is applied once, when the toast is built, and before it is first
                // shown.
                applyToastLayout(toast);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.show();
            // re-show the toast every 3 seconds until the tips are hidden
            sendEmptyMessageDelayed(MSG_SHOW_TIPS, 3000);
        }
    }
}
