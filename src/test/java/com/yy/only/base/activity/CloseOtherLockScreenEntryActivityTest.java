/*
 * Tests the screen about other lock screens: its first entry gives the system keyguard back, its
 * third opens a list of other lock apps that leads to each app's system details page, and its
 * feedback button opens the form on a matching topic. The container's entries are clicked by
 * index, so their order matters to these tests.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.service.LockerService;

import app.install.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloseOtherLockScreenEntryActivityTest {

    @Test
    public void turningAutoDisableOffGivesTheSystemLockBack() {
        // After a theme is applied and the locker service is started, updateKeyguard must leave
        // the system keyguard disabled; this is the state the test then changes.
        ThemeManager.applyTheme("ink");
        Robolectric.buildService(LockerService.class).create().startCommand(0, 1);
        BaseApplication app = BaseApplication.getInstance();
        app.updateKeyguard();
        assertFalse(shadowOf(app.keyguardLock).isEnabled());

        CloseOtherLockScreenEntryActivity activity =
                Robolectric.buildActivity(CloseOtherLockScreenEntryActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0).performClick();
        // The first entry has been clicked; an idle runs any work it posted before the keyguard is
        // checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app.keyguardLock).isEnabled());
    }

    @Test
    public void anotherLockAppIsListedAndOpensItsDetailsPage() throws Exception {
        // The other lock app is installed with only its package name and label set.
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.example.locker";
        info.nonLocalizedLabel = "Go锁屏";
        PackageInfo other = new PackageInfo();
        other.packageName = info.packageName;
        other.applicationInfo = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);

        CloseOtherLockScreenEntryActivity entry =
                Robolectric.buildActivity(CloseOtherLockScreenEntryActivity.class).setup().get();
        assertEquals(entry.getString(R.string.disable_other_lock), title(entry));
        ((ViewGroup) entry.findViewById(R.id.container)).getChildAt(2).performClick();
        // The third entry of the container opens the list of other lock apps, under the same title
        // as the entry screen.
        final CloseOtherLockScreenActivity list = MoreScreensTest.started(entry, CloseOtherLockScreenActivity.class);
        assertEquals(entry.getString(R.string.disable_other_lock), title(list));
        // The installed package must be the only row.
        MoreScreensTest.waitUntil(() -> list.listView.getCount() == 1);
        // A null view at position 0 acts as a tap on the first row, which must open the system
        // details page for that package.
        list.listView.performItemClick(null, 0, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.example.locker", details.getDataString());
    }

    /** Feedback from this screen opens the form, ready to type, on the "several lock screens" topic. */
    @Test
    public void feedbackOpensTheFormOnTheSeveralLockScreensTopic() {
        CloseOtherLockScreenEntryActivity entry =
                Robolectric.buildActivity(CloseOtherLockScreenEntryActivity.class).setup().get();
        entry.findViewById(R.id.feed_back).performClick();
        FeedbackActivity feedback = MoreScreensTest.started(entry, FeedbackActivity.class);
        // The spinner's selected item is the topic text itself, and the text box must be shown
        // ready for typing.
        assertEquals("Several lock screens", ((Spinner) feedback.findViewById(R.id.spinner)).getSelectedItem());
        assertTrue(feedback.findViewById(R.id.problem_edittext).isShown());
    }

    /**
     * Reads the title bar text that both screens share.
     */
    private static String title(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString();
    }
}
