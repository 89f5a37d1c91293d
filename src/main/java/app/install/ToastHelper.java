/*
 * Shows one toast at a time: each call cancels the toast left from the previous call before
 * creating and showing a new one, so quick repeated calls replace each other rather than queue.
 */
package app.install;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    /**
     * The last toast shown by either method, kept so the next call can cancel it.
     */
    public Toast toast;
    public static ToastHelper instance;

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void showResToast(Context context, int resId, int duration) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, resId, duration);
        toast.show();

    }

    public void showToast(Context context, String text, int duration) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
