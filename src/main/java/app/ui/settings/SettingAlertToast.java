package app.ui.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.only.base.R;

import app.util.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Shows an alert message as a full-screen overlay built from a Toast. Reflection is used to reach
 * the toast's internal TN object, its window parameters and its show and hide methods. show calls
 * configureWindow on every call, then invokes the TN show method, passing the view's application
 * window token after N. The showing flag makes repeated show or hide calls no-ops. Touches pass
 * through the window because it is marked not focusable and not touchable.
 */
public class SettingAlertToast {
    public Context context;
    public Object toastTn;
    public Method hideMethod;
    public Method showMethod;
    public final TextView messageView;
    public final View view;
    public Toast toast;
    public WindowManager.LayoutParams params;
    public boolean showing = false;

    /**
     * Vertical offset applied as the toast's gravity y; it must be set before show, because
     * configureWindow reads it then.
     */
    public int offsetY = 0;

    public SettingAlertToast(Context context) {
        this.context = context;
        if (toast == null) {
            toast = new Toast(this.context);
        }
        view = View.inflate(this.context, R.layout.layout_alert_toast, null);
        messageView = (TextView) view.findViewById(R.id.tv_alert);
        // The toast's view is the inflated alert layout, so setMessage changes what the overlay
        // displays.
        toast.setView(view);
    }

    public void hide() {
        if (!showing) {
            // already hided
            return;
        }
        try {
            // hideMethod is only looked up in configureWindow; if that lookup failed, this call
            // throws, the exception is caught and logged, and showing still becomes false.
            hideMethod.invoke(toastTn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showing = false;
        Log.i("czc", "SettingAlertToast is hided");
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

            // Not focusable and not touchable, so input goes to whatever window lies underneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            params.windowAnimations = R.style.SettingClickToastAnim;
            // Covers the whole screen.
            params.width = ScreenUtils.getScreenWidth();
            params.height = ScreenUtils.getScreenHeight();

            Field nextViewField = toastTn.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);
            // Points TN at this toast's view, so the TN show call displays the alert layout.
            nextViewField.set(toastTn, toast.getView());
            // Up to N, TN.show takes no arguments. Later versions take a window token, and the
            // window type also changes at O.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                showMethod = toastTn.getClass().getMethod("show");
            } else {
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
        // Runs even if the reflection above failed, anchoring the toast at the top left, offsetY
        // pixels down.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, offsetY);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        if (showing) {
            // already showing
            return;
        }
        // Reconfigured on each show, so toastTn, params and the two methods are fetched fresh
        // every time.
        configureWindow();
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                showMethod.invoke(toastTn);
            } else {
                IBinder windowToken = view.getApplicationWindowToken();
                showMethod.invoke(toastTn, new Object[] { windowToken });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when the invoke failed, so a later show is skipped until hide is called.
        showing = true;
        Log.i("czc", "SettingAlertToast is showing");
    }
}
