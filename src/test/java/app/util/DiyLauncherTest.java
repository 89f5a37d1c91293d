/*
 * Checks the intents DiyLauncher starts for the theme editor, read back from the activity's shadow
 * in the order they were started. An existing theme keeps its ID and simple flag, while a new
 * theme and a new theme on a wallpaper both use "NEW_THEME_ID". Each goes out through
 * startActivityForResult.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.yy.only.base.activity.DiyActivity;
import com.yy.only.diy.model.ThemePackageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DiyLauncherTest {

    /**
     * The theme editor is opened for an existing theme (simple or not), for a new theme, and for a
     * new theme on a wallpaper; each with the caller's request code.
     */
    @Test
    public void diyIntentsCarryWhatTheEditorReads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ThemePackageModel pkg = new ThemePackageModel();
        pkg.setThemeID("t1");
        pkg.setServerID(77);

        // An existing theme with its package and the simple flag set. The request code 6 and the
        // DiyActivity target are both checked.
        DiyLauncher.startDiy(activity, 6, "t1", pkg, true);
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(6, edit.requestCode);
        assertEquals(DiyActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("t1", edit.intent.getStringExtra("KEY_THEME_ID"));
        assertTrue(edit.intent.getBooleanExtra("KEY_SIMPLE_DIY_TYPE", false));

        // With no theme ID or package, the editor gets "NEW_THEME_ID". The simple flag is read
        // with a default of true, so the test fails unless the extra is there and false, even
        // though true was passed.
        DiyLauncher.startDiy(activity, 7, null, null, true);
        Intent fresh = shadow.getNextStartedActivityForResult().intent;
        assertEquals("NEW_THEME_ID", fresh.getStringExtra("KEY_THEME_ID"));
        assertFalse(fresh.getBooleanExtra("KEY_SIMPLE_DIY_TYPE", true));

        // The third argument does not reach the intent: the theme ID is still "NEW_THEME_ID", and
        // only the wallpaper ID w5 is carried.
        DiyLauncher.startDiyWithWallpaper(activity, 9, "ignored", "w5");
        Intent wallpaper = shadow.getNextStartedActivityForResult().intent;
        assertEquals("NEW_THEME_ID", wallpaper.getStringExtra("KEY_THEME_ID"));
        assertEquals("w5", wallpaper.getStringExtra("KEY_WALLPAPER_ID"));
    }
}
