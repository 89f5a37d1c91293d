/*
 * Tests that a lock window for a theme whose stage has only a background unlocks by drawing a
 * pattern. The test builds and saves the stage as theme "theme-lock", picks lock element type 32
 * with selector type 64, writes a default pattern-lock model file and sets the password. It then
 * draws on the window's PatternLockView, with draw driving touch one dot at a time. Unlocking is
 * seen through the callback's onPanelClosed count.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.yy.only.base.diy.PagedElement;
import com.yy.only.base.diy.element.lock.PatternLockView;
import com.yy.only.diy.model.PatternLockElementModel;
import com.yy.only.diy.model.StageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;

import app.diy.element.BackgroundElement;
import app.diy.element.Stage;
import app.diy.element.lock.PatternLockElement;
import app.install.ThemeManager;
import app.theme.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class LockScreenWindowTest {
    /**
     * The number of onPanelClosed calls the window's callback has received. It is set on this test
     * instance.
     */
    private int panelClosed;

    private static void touch(PatternLockView view, int action, int dot) {
        // One MotionEvent at the centre of the given dot, with down time, event time and meta
        // state all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.dots[dot].centerX, view.dots[dot].centerY, 0));
    }

    private static void draw(PatternLockView view, int... dots) {
        // Measures the view exactly 1080 wide and at most 1920 high, then lays it out before any
        // touch is sent, because the touches use the dots' centres.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // DOWN on the first dot, a MOVE over every dot including the first, then UP on the last.
        touch(view, MotionEvent.ACTION_DOWN, dots[0]);
        for (int dot : dots) {
            touch(view, MotionEvent.ACTION_MOVE, dot);
        }
        touch(view, MotionEvent.ACTION_UP, dots[dots.length - 1]);
    }

    /**
     * With a pattern password set, the lock screen refuses a wrong pattern and unlocks on the
     * right one.
     */
    @Test
    public void wrongPatternIsRefusedAndTheRightOneUnlocks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 1080x1920 stage with just a background image. It is saved through a BitmapCache2
        // backed by the theme's folder, then registered as theme "theme-lock".
        Stage stage = new Stage(context, 1080, 1920);
        BackgroundElement background = new BackgroundElement(context);
        background.setImage(Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888));
        stage.addElement(background);
        stage.setThemeId("theme-lock");
        FilePaths.createThemeDirs("theme-lock");
        BitmapCache2 cache = new BitmapCache2(new DiskImageStorage(FilePaths.getThemeDir("theme-lock")));
        StageModel model = (StageModel) stage.save(cache, new HashSet<Integer>());
        cache.saveAll();
        ThemeManager.getInstance().createTheme(model, "theme-lock");

        PreferenceHelper.putInt("PREFS_KEY_CURRENT_LOCK_ELEMENT_TYPE", 32);
        PreferenceHelper.putInt("PREFS_KEY_LOCK_ELEMENT_SELECTOR_TYPE", 64);
        // The pattern-lock model file's path is built from element type 32 and selector type 64,
        // the same values just stored in preferences. Its folder is created before a default
        // PatternLockElementModel is written there as JSON.
        File lockModel = new File(DiyLauncher.getLockElementModelPath(32) + FilePaths.getStickyModelFileName(64));
        lockModel.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(lockModel);
        writer.write(new Gson().toJson(new PatternLockElementModel()));
        writer.close();
        PasswordUtils.setPassword("0125");

        LockScreenWindow window = new LockScreenWindow(context, "theme-lock", new LockScreenWindow.LockScreenCallback() {
            @Override
            public void onUnlock() {
            }

            @Override
            public void onPanelClosed() {
                panelClosed++;
            }
        });
        // Runs the tasks the window posted during construction before its current element is read.
        ShadowLooper.idleMainLooper();
        PatternLockElement lock = (PatternLockElement) ((PagedElement) window.currentElement).getElementByType(32);
        // The first lock screen shows the tool panel's hand guide until it is unlocked.
        assertEquals(View.VISIBLE, window.toolPanelGuide.getVisibility());
        // The dots 6, 7, 8, 5 do not match the password "0125", so the panel stays open.
        draw(lock.getPatternView(), 6, 7, 8, 5);
        assertEquals(0, panelClosed);
        // The dots 0, 1, 2, 5 match the password set above, so the panel closes once and the hand
        // guide is removed from its parent.
        draw(lock.getPatternView(), 0, 1, 2, 5);
        assertEquals(1, panelClosed);
        assertNull(window.toolPanelGuide.getParent());
    }
}
