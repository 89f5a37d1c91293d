/*
 * A JSON network callback that keeps the base error handling and adds one case: a no-space-left
 * error reports an event and shows a modal alert. The alert is held in a static field shared by
 * every handler, so repeated failures reuse one dialog instead of stacking new ones. The alert's
 * button and its dismiss listener both clear that field, so a later error builds a fresh dialog.
 */
package wallpaper.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.NoSpaceLeftError;
import com.yy.only.base.R;

import app.net.http.client.JsonCallback;
import app.report.EventReporter;
import app.util.AlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;

public class NoSpaceErrorHandler<T> extends JsonCallback<T> {

    /**
     * Shared by all instances and checked on each call to showNoSpaceDialog; null means no dialog
     * is currently tracked.
     */
    public static Dialog noSpaceDialog;

    public Context context;

    public NoSpaceErrorHandler(Context context) {
        this.context = context;
    }


    public final void showNoSpaceDialog() {
        Dialog existing = getNoSpaceDialog();
        if (existing != null) {
            Activity owner = existing.getOwnerActivity();
            // A dialog whose owner Activity is missing, finishing or destroyed cannot be shown
            // again, so the field is cleared and a new dialog is built below.
            if (owner == null || owner.isFinishing() || owner.isDestroyed()) {
                setNoSpaceDialog(null);
            }
        }
        if (getNoSpaceDialog() == null) {
            // A dialog needs a live Activity window; with a non-Activity or finishing context the
            // alert is skipped without any message.
            if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
                return;
            }
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setCancelable(false);
            builder.setMessage(context.getString(R.string.sdcard_no_space_left));
            builder.setPositiveButton(context.getString(R.string.text_of_nospace_left_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the field here and again in the dismiss listener is harmless, since
                    // both store null.
                    getNoSpaceDialog().dismiss();
                    setNoSpaceDialog(null);
                }
            });
            noSpaceDialog = builder.create();
            // The owner is recorded so that the staleness check above can test this Activity on
            // later calls.
            noSpaceDialog.setOwnerActivity((Activity) context);
            noSpaceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setNoSpaceDialog(null);
                }
            });
            noSpaceDialog.show();

        } else {
            // The existing dialog is still tied to a live Activity, so it is shown again rather
            // than replaced.
            getNoSpaceDialog().show();
        }

    }

    public static Dialog getNoSpaceDialog() {
        return noSpaceDialog;
    }

    public static Dialog setNoSpaceDialog(Dialog dialog) {
        noSpaceDialog = dialog;
        return noSpaceDialog;
    }

    @Override
    public void onError(NetroidError volleyError) {
        super.onError(volleyError);
        // Other errors get only the base handling from the super call above.
        if (volleyError instanceof NoSpaceLeftError) {
            final Map<String, String> prop = new HashMap<String, String>();
            EventReporter.reportEvent("sdcard_no_space_left");
            showNoSpaceDialog();
        }
    }
}
