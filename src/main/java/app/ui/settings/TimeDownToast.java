/*
 * Shows a countdown view in a Toast whose window is set up through reflection. show binds the
 * Toast's internal TN object, changes its window parameters and calls TN's show method directly
 * rather than Toast.show. hide calls TN's hide and stops the countdown. The showing flag turns a
 * repeated show or hide into a no-op.
 */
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
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.view.SettingTimeDownView;

import app.util.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TimeDownToast {
    public SettingTimeDownView timeDownView;
    public WindowManager.LayoutParams layoutParams;
    public Toast toast;
    public Context context;

    public boolean showing = false;
    public Object toastTn;
    public Method showMethod;
    public Method hideMethod;
    public int yOffset = 0;

    public TimeDownToast(Context context) {
        this.context = context;
        // toast is always null in a new instance, so this check always creates one.
        if (toast == null) {
            toast = new Toast(this.context);
        }
        timeDownView = new SettingTimeDownView(this.context);
        toast.setView(timeDownView);
    }


    public void hide() {
        if (!showing) {
            return;
        }
        try {
            // If binding failed, hideMethod is null. The exception that follows is caught, and
            // showing is still cleared.
            hideMethod.invoke(toastTn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showing = false;
        timeDownView.stopCountDown();
        Log.i("TimeDownToast", "SettingTimeDownView is hided");
    }

    // Reaches into the Toast's internal TN object to adjust its window and get its show/hide methods.
    public final void bindToastWindow() {
        try {
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            toastTn = tnField.get(toast);

            Field paramsField = toastTn.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            layoutParams = (WindowManager.LayoutParams) paramsField.get(toastTn);
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // Assigning here replaces every flag TN had set and leaves only not-touch-modal. The
            // view can then take taps, while touches outside it go to the windows behind.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            layoutParams.windowAnimations = R.style.SettingClickToastAnim;
            // Full screen width, 46 dp tall.
            layoutParams.width = ScreenUtils.getScreenWidth();
            layoutParams.height = ScreenUtils.dpToPx(46.0f);

            Field nextViewField = toastTn.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);
            // TN shows whatever view is in mNextView, so the countdown view is placed there
            // directly.
            nextViewField.set(toastTn, toast.getView());

            // API 24 and below expose TN.show() with no arguments; later levels take a window
            // token. Below 24 the window type stays as TN set it.
            if (Build.VERSION.SDK_INT <= 23) {
                showMethod = toastTn.getClass().getMethod("show");
            } else {
                showMethod = Build.VERSION.SDK_INT == 24
                        ? toastTn.getClass().getMethod("show")
                        : toastTn.getClass().getMethod("show", IBinder.class);
                // API 26 and up use the overlay window type; 24 and 25 get TYPE_PHONE.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            }

            hideMethod = toastTn.getClass().getMethod("hide");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if reflection failed. It anchors the toast at the top left with yOffset, which
        // stays 0 unless changed from outside.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, yOffset);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        timeDownView.setOnContainerClickListener(listener);
    }

    public void setCountdown(int countdown) {
        timeDownView.startCountDown(countdown);
    }

    public void show() {
        if (showing) {
            return;
        }
        // Binding again on each show re-applies the window parameters before the window is added.
        bindToastWindow();
        try {
            // This split must match the method lookup in bindToastWindow. Levels up to 24 got the
            // no-argument method and later ones the token version. A mismatch throws, and the
            // exception is caught.
            if (Build.VERSION.SDK_INT <= 24) {
                showMethod.invoke(toastTn);
            } else {
                showMethod.invoke(toastTn, timeDownView.getWindowToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when the call failed, so after a failed show, hide must run before show works
        // again.
        showing = true;
        Log.i("TimeDownToast", "SettingTimeDownView is showing");
    }
}
