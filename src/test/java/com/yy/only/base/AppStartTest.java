/*
 * Checks that, with ads switched on in the stored app config, three minutes of main-looper time
 * after the config manager's init bring a shortcut broadcast under the recommend shortcut's title,
 * whose intent resolves to the recommend screen, which then opens on an empty grid.
 */
package com.yy.only.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yy.only.base.activity.RecommendAppActivity;
import com.yy.only.base.config.ConfigManager;

import app.theme.PreferenceHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** With ads on in the config, the app adds its recommend shortcut three minutes after start. */
    @Test
    public void theRecommendShortcutAddedAfterThreeMinutesOpensTheRecommendedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config is stored in prefs before init is called; adswitch true is the setting under
        // which the shortcut is expected.
        PreferenceHelper.putString("PREFERENCE_KEY_APP_CONFIG", "{\"data\": {\"examine\": \"false\", "
                + "\"adswitch\": \"true\", \"debug\": \"false\"}}");
        ConfigManager.getInstance().init();
        // idleFor moves the looper's clock three minutes ahead, firing every task posted with a
        // delay up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        Intent shortcut = null;
        // Every broadcast sent so far is scanned and the last one with the shortcut title wins; if
        // none matches, shortcut stays null and the test fails below.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (app.getString(R.string.recommend_app_shortcut_title).equals(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        assertEquals(RecommendAppActivity.class.getName(),
                app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        // The ads service has none to give: the screen opens on an empty grid.
        RecommendAppActivity screen = Robolectric.buildActivity(RecommendAppActivity.class, shortcut).setup().get();
        assertEquals(0, screen.gridView.getCount());
    }
}
