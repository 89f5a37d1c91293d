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
import com.yy.only.base.view.SettingRecentTaskView;

import app.util.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Shows a SettingRecentTaskView in a 70dp strip at the top of the screen, built from a Toast whose
 * internal TN object is reached through reflection. Unlike the other overlay toasts, the window is
 * not marked not touchable, so the click listener set on the view can receive taps. show
 * configures the window and invokes TN's show, and hide invokes TN's hide and stops the view's
 * countdown. The showing flag makes repeated calls no-ops.
 */
public class SettingSlideLockToast {
    public Context context;
    public Object toastTn;
    public Method hideMethod;
    public Method showMethod;
    public SettingRecentTaskView taskView;
    public Toast toast;
    public WindowManager.LayoutParams params;
    public boolean showing = false;

    public SettingSlideLockToast(Context context) {
        this.context = context;
        if (toast == null) {
            toast = new Toast(this.context);
        }
        taskView = new SettingRecentTaskView(this.context);
        toast.setView(taskView);
    }

    /**
     * Starts the view's countdown from the given index; hide stops it again.
     */
    public void setIndex(int index){
        taskView.startCountDown(index);
    }

    public void setClickListener(View.OnClickListener l){
        taskView.setOnContainerClickListener(l);
    }

    public void hide() {
        if (!showing) {
            // already hided
            return;
        }
        try {
            // If configureWindow never found hideMethod, this call throws; the exception is caught
            // and logged, and the countdown below still stops.
            hideMethod.invoke(toastTn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showing = false;
        taskView.stopCountDown();
        Log.i("czc", "SettingSlideLockToast is hided");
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

            // Touchable, unlike the other overlay toasts, and allowed to be placed across the
            // whole screen, including outside the normal limits.
            params.flags
                    = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            params.windowAnimations = R.style.SettingClickToastAnim;
            params.width = ScreenUtils.getScreenWidth();
            // A full-width strip 70dp tall, pinned at the top-left corner.
            params.height = ScreenUtils.dpToPx(70.0f);
            params.x = 0;
            params.y = 0;

            Field nextViewField = toastTn.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);
            // Makes TN show the task view that was set on the toast.
            nextViewField.set(toastTn, toast.getView());
            // Up to N, TN.show takes no arguments. Later versions take a window token, and O and
            // later need the application overlay window type.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                showMethod = toastTn.getClass().getMethod("show");
            } else {
                showMethod = toastTn.getClass().getMethod("show", new Class[] { IBinder.class });
                params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : 2002;
            }
            hideMethod = toastTn.getClass().getMethod("hide");
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    public void show() {
        if (showing) {
            // already showing
            return;
        }
        // Reconfigured on every show, so the reflected handles are fetched again each time.
        configureWindow();
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                showMethod.invoke(toastTn);
            } else {
                IBinder windowToken = taskView.getWindowToken();
                showMethod.invoke(toastTn, new Object[] { windowToken });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when the invoke failed, which blocks further shows until hide is called.
        showing = true;
        Log.i("czc", "SettingSlideLockToast is showing");
    }
}
