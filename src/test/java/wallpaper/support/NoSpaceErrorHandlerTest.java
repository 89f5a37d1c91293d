/*
 * Robolectric test of NoSpaceErrorHandler's single no-space dialog, shared by all handlers. A
 * plain NetroidError opens no dialog. A NoSpaceLeftError opens one that shows the
 * sdcard_no_space_left text. The same error on a second handler reuses that dialog instead of
 * opening another, and clicking its positive button leaves none.
 */
package wallpaper.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.NoSpaceLeftError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoSpaceErrorHandlerTest {

    @Test
    public void aFullStorageShowsOneSharedDialogWithItsMessageOtherErrorsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onSuccess is overridden with an empty body because only onError is tested.
        NoSpaceErrorHandler<Void> first = new NoSpaceErrorHandler<Void>(activity) {
            @Override
            public void onSuccess(Void response) {
            }
        };
        NoSpaceErrorHandler<Void> second = new NoSpaceErrorHandler<Void>(activity) {
            @Override
            public void onSuccess(Void response) {
            }
        };

        first.onError(new NetroidError("timeout"));
        assertNull(NoSpaceErrorHandler.getNoSpaceDialog());

        first.onError(new NoSpaceLeftError(new java.io.IOException("ENOSPC")));
        AlertDialog dialog = (AlertDialog) NoSpaceErrorHandler.getNoSpaceDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(com.yy.only.base.R.string.sdcard_no_space_left), message.getText().toString());

        second.onError(new NoSpaceLeftError(new java.io.IOException("ENOSPC")));
        // The second handler's error leaves the very same dialog object in place, so only one is
        // ever shown.
        assertSame(dialog, NoSpaceErrorHandler.getNoSpaceDialog());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the click before the shared dialog is
        // checked.
        ShadowLooper.idleMainLooper();
        assertNull(NoSpaceErrorHandler.getNoSpaceDialog());
    }
}
