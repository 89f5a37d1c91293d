package app.ui.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.view.SettingClickTipsView;

import app.util.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Shows a SettingClickTipsView as a full-screen overlay built from a Toast. Reflection reaches the
 * toast's internal TN object, its window parameters and its show and hide methods. show runs
 * configureWindow on every call and then invokes TN's show, passing tipsView's window token after
 * N. The showing flag turns repeated show or hide calls into no-ops, and setProgress forwards to
 * the tips view while it is on screen.
 */
public class SettingClickToast {
    public Context context;
    public Object toastTn;
    public Method hideMethod;
    public Method showMethod;
    public SettingClickTipsView tipsView;
    public Toast toast;
    public WindowManager.LayoutParams params;
    public boolean showing = false;

    public SettingClickToast(Context context) {
        this.context = context;
        if (toast == null) {
            toast = new Toast(this.context);
        }
        tipsView = new SettingClickTipsView(this.context);
        toast.setView(tipsView);
    }

    public void hide() {
        if (!showing) {
            // already hided
            return;
        }
        try {
            // If configureWindow never found hideMethod, this call throws; the exception is caught
            // and logged, and showing still becomes false.
            hideMethod.invoke(toastTn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showing = false;
        Log.i("czc", "settingclickview is hided");
    }

    // Reaches into the toast's hidden TN object to set up its window and show/hide methods.
    public final void configureWindow() {
        try {
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            toastTn = tnField.get(toast);
            Field paramField = toastTn.getClass().getDeclaredField("mParams");
            paramField.setAccessible(true);
            params = (WindowManager.LayoutParams) paramField.get(toastTn);

            params.format = PixelFormat.TRANSLUCENT;

            // Not focusable and not touchable, so taps go through to the window underneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            params.windowAnimations = R.style.SettingClickToastAnim;
            // Places the window at the top-left corner and sizes it to the full screen.
            params.x = 0;
            params.y = 0;
            params.width = ScreenUtils.getScreenWidth();
            params.height = ScreenUtils.getScreenHeight();

            Field nextViewField = toastTn.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);
            // Makes TN show the tips view that was set on the toast.
            nextViewField.set(toastTn, toast.getView());
            // Up to N, TN.show takes no arguments. Later versions take a window token, and the
            // window type changes again at O.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                showMethod = toastTn.getClass().getMethod("show");
            } else {
                // After N, the window type is set to one of two fixed values, picked by whether
                // the platform is O or later.
                showMethod = toastTn.getClass().getMethod("show", new Class[] { IBinder.class });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    params.type = 2038;
                }else {
                    params.type = 2002;
                }
            }
            hideMethod = toastTn.getClass().getMethod("hide");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied even when the reflection failed, with no vertical offset.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    public void setProgress(int percent) {
        tipsView.setTipsHeight(percent);
    }

    public void show() {
        if (showing) {
            // already showing
            return;
        }
        // Reconfigured on each show, so the reflected handles are fetched again every time.
        configureWindow();
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                showMethod.invoke(toastTn);
            } else {
                IBinder windowToken = tipsView.getWindowToken();
                showMethod.invoke(toastTn, new Object[] { windowToken });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when the invoke failed, which blocks further shows until hide is called.
        showing = true;
        Log.i("czc", "settingclickview is showing");
    }
}
