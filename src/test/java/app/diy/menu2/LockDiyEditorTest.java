package app.diy.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.yy.only.base.activity.LockDiyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.diy.element.lock.PatternLockElement;
import app.diy.element.lock.TextPasswordElement;
import app.diy.menu.MaskEditMenu;
import app.diy.menu.TextPasswordLockMenu;

@RunWith(RobolectricTestRunner.class)
public class LockDiyEditorTest {

    // The editor loads and saves on the io scheduler and answers on the main looper.
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    public void textLockEditorEditsATextPasswordAndSureSavesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockDiyActivity.class);
        intent.putExtra("EXTRA_ELEMENT_TYPE_TO_DIY", 36);
        intent.putExtra("EXTRA_ELEMENT_TYPE_CONTENT", 144);
        LockDiyActivity activity = Robolectric.buildActivity(LockDiyActivity.class, intent).setup().get();
        final LockDiyEditor editor = activity.diyManager;
        waitFor(() -> editor.currentElement != null);
        assertTrue(editor.currentElement instanceof TextPasswordElement);

        editor.onAction(1);
        assertTrue(editor.currentAction instanceof TextPasswordLockMenu);

        // "Sure" closes the menu; hiding it brings the element back and saves it.
        editor.onAction(3);
        assertNull(editor.currentAction);
        waitFor(() -> editor.elementData != null);
        assertNotNull(editor.elementData);
    }

    @Test
    public void pictureLockEditorEditsAPatternAndAsksForItsPicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockDiyActivity.class);
        intent.putExtra("EXTRA_ELEMENT_TYPE_TO_DIY", 32);
        intent.putExtra("EXTRA_ELEMENT_TYPE_CONTENT", 64);
        LockDiyActivity activity = Robolectric.buildActivity(LockDiyActivity.class, intent).setup().get();
        final LockDiyEditor editor = activity.diyManager;
        waitFor(() -> editor.currentElement != null);
        assertTrue(editor.currentElement instanceof PatternLockElement);

        editor.onAction(1);
        assertTrue(editor.currentAction instanceof MaskEditMenu);
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
