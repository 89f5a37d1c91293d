/*
 * Checks how PagedElement reacts to an upward swipe, with and without a lock element, and that a
 * pattern drawn on the lock reaches the PasswordListener. The recorder appends each entered
 * password to entered, so the assertions compare that list. swipeUp puts the element's view on an
 * activity window, sends it a down/up pair from y 1800 to y 900 at x 540, and drains the main
 * looper.
 */
package com.yy.only.base.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.yy.only.base.diy.element.lock.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.diy.element.lock.PasswordListener;
import app.diy.element.lock.PatternLockElement;

@RunWith(RobolectricTestRunner.class)
public class PagedElementTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One entry per onPasswordEntered call, in call order; it is cleared between the two cases.
     */
    private final List<String> entered = new ArrayList<String>();
    private final PasswordListener recorder = new PasswordListener() {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onPasswordEntered(String password) {
            entered.add(password);
        }
    };

    /**
     * The pages show once the element is on a window, as on the lock screen.
     */
    private static void swipeUp(PagedElement element) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(element.getElementView());
        ShadowLooper.idleMainLooper();
        View page = element.getElementView();
        // Down at (540, 1800) and up 10 ms later at (540, 900): a 900-pixel upward move inside the
        // 1080 by 1920 element.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 1800, 0);
        MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 540, 900, 0);
        page.dispatchTouchEvent(down);
        page.dispatchTouchEvent(up);
        ShadowLooper.idleMainLooper();
    }

    /**
     * On the lock screen an upward swipe unlocks a theme without a password, and brings up the
     * lock of a theme with one; the lock's entry then goes to the lock screen.
     */
    @Test
    public void swipeUnlocksOrShowsTheLock() {
        // With every element argument null, a swipe must report exactly one password, the empty
        // string.
        PagedElement free = new PagedElement(context, null, null, null, null, 1080, 1920);
        free.setListener(recorder);
        swipeUp(free);
        assertEquals(Arrays.asList(""), entered);

        entered.clear();
        PatternLockElement pattern = new PatternLockElement(context, 0);
        PagedElement locked = new PagedElement(context, null, null, pattern, null, 1080, 1920);
        locked.setListener(recorder);
        // State 2 is set before the swipe; at this point the page holding the pattern view is
        // still GONE.
        locked.setState(2);
        // The pattern view's parent is the unlock page whose visibility the swipe changes.
        View unlockPage = (View) pattern.getElementView().getParent();
        assertEquals(View.GONE, unlockPage.getVisibility());
        swipeUp(locked);
        // On the locked element the swipe reports no password; it only makes the unlock page
        // VISIBLE.
        assertTrue(entered.isEmpty());
        assertEquals(View.VISIBLE, unlockPage.getVisibility());
        PatternLockView view = pattern.getPatternView();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Dot index for each event: down on dot 0, moves over 1, 2 and 5, then up on 5. The
        // listener gets "0125", with dot 5 counted once.
        int[] dots = {0, 1, 2, 5, 5};
        for (int i = 0; i < actions.length; i++) {
            // Each event lands on a dot's centre, so hit-testing picks that dot.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], view.dots[dots[i]].centerX,
                    view.dots[dots[i]].centerY, 0));
        }
        assertEquals(Arrays.asList("0125"), entered);
    }
}
