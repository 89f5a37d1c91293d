package app.diy.menu2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.yy.only.base.R;
import com.yy.only.base.activity.DiyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.diy.element.lock.PatternLockElement;

@RunWith(RobolectricTestRunner.class)
@Config(application = DiyTestApplication.class)
public class ToolbarControllerTest {

    public static DiyActivity startNewTheme() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyActivity.class);
        intent.putExtra("KEY_THEME_ID", "NEW_THEME_ID");
        DiyActivity activity = Robolectric.buildActivity(DiyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void lockMenuOptionPutsThatLockOnTheStage() {
        DiyActivity activity = startNewTheme();
        ToolbarController editor = (ToolbarController) activity.editor;
        editor.lockMenuItem.performClick();
        activity.getMenuContainer().findViewById(R.id.pattern_lock).performClick();
        assertTrue(activity.getStage().findPluginElement() instanceof PatternLockElement);
    }
}
