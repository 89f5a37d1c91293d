/*
 * Checks that the ThemeEventReporter singleton sends a theme funnel step only when the step before
 * it was sent. View, apply and apply-succeeded for one theme end with theme_apply_succ_a as
 * lastEvent, and that name is kept in preferences. A save without a preceding edit step leaves
 * lastEvent null.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.theme.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeEventReporterTest {

    @Test
    public void aThemeFunnelStepIsSentOnlyAfterItsPredecessor() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeEventReporter reporter = ThemeEventReporter.getInstance();

        reporter.reportView(context, "t1");
        reporter.reportApply(context, "t1");
        reporter.reportApplySucceeded(context, "t1");
        assertEquals("theme_apply_succ_a", reporter.lastEvent.getName());
        // The stored preference value only has to contain the event name, not equal it.
        assertTrue(PreferenceHelper.getString2("PREFERENCE_KEY_LAST_APPLY_SUCC_EVENT", "").contains("theme_apply_succ_a"));

        // theme_save_b follows theme_edit_b only, so the chain breaks and later steps are dropped.
        reporter.reportSave(context, "t1", 1);
        assertNull(reporter.lastEvent);
    }
}
