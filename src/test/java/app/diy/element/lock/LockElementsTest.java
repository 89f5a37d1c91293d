/*
 * Builds each lock element under Robolectric and attaches a listener that records every reported
 * password. It then drives the lock view with synthetic touches or clicks and compares the
 * recorded strings with the expected ones. touch sends one MotionEvent, draw chains touches
 * through pattern dots, and layout measures a view at 1080 pixels wide so that dot positions,
 * sizes and snapshots exist before they are used.
 */
package app.diy.element.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yy.only.base.diy.PagedElement;
import com.yy.only.base.diy.element.lock.PatternLockView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.diy.element.Stage;
import app.util.ScreenUtils;
import wallpaper.support.WallpaperColors;

/**
 * Each lock type is driven through its own view and reports what was entered to its password
 * listener (the lock screen or the password setup).
 */
@RunWith(RobolectricTestRunner.class)
public class LockElementsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<String> entered = new ArrayList<String>();
    /**
     * Only onPasswordEntered is recorded; confirmations are ignored, so the list holds exactly the
     * reported passwords in order.
     */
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
     * Both the down time and the event time are 0, and the event is recycled back to the pool once
     * the view has handled it. The coordinates are relative to the view that receives the
     * dispatch.
     */
    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void layout(View view) {
        // Width is fixed at exactly 1080, while height may be anything up to 1920, so the view
        // keeps its natural height within the screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void freeSlideUnlocksOnlyAfterHalfTheScreen() {
        FreeLockElement element = new FreeLockElement(context);
        element.setListener(recorder);
        // A stroke moving down from 100 to 200 reports nothing. A stroke from 50 pixels below the
        // middle to the top, which is 1010 pixels on a 1920-pixel screen, reports an empty string.
        float half = ScreenUtils.getScreenHeight() / 2f;
        touch(element.slideView, MotionEvent.ACTION_DOWN, 10, 100);
        touch(element.slideView, MotionEvent.ACTION_UP, 10, 200);
        assertTrue(entered.isEmpty());
        touch(element.slideView, MotionEvent.ACTION_DOWN, 10, half + 50);
        touch(element.slideView, MotionEvent.ACTION_UP, 10, 0);
        assertEquals(Arrays.asList(""), entered);
    }

    public static void draw(PatternLockView view, int... dots) {
        // Presses on the first dot, moves through every listed dot including the first, and lifts
        // on the last. The dots are indexes into view.dots, so the view must be laid out first.
        touch(view, MotionEvent.ACTION_DOWN, view.dots[dots[0]].centerX, view.dots[dots[0]].centerY);
        for (int dot : dots) {
            touch(view, MotionEvent.ACTION_MOVE, view.dots[dot].centerX, view.dots[dot].centerY);
        }
        int last = dots[dots.length - 1];
        touch(view, MotionEvent.ACTION_UP, view.dots[last].centerX, view.dots[last].centerY);
    }

    @Test
    public void patternLockReportsADrawnPatternAndRefusesAShortOne() {
        PatternLockElement element = new PatternLockElement(context, 0);
        element.setListener(recorder);
        element.setState(2);
        PatternLockView view = element.getPatternView();
        layout(view);
        // Three dots are too few, so nothing is reported. Four dots are reported as their indexes
        // joined, giving "0125".
        draw(view, 0, 1, 2);
        assertTrue(entered.isEmpty());
        draw(view, 0, 1, 2, 5);
        assertEquals(Arrays.asList("0125"), entered);
        // After a wrong entry the lock screen refreshes the lock, and it takes a new pattern.
        element.refresh();
        // The new pattern is added after the first one instead of replacing it, which shows that
        // refresh re-armed the lock.
        draw(view, 6, 7, 8, 5);
        assertEquals(Arrays.asList("0125", "6785"), entered);
    }

    @Test
    public void textKeypadReportsFourKeys() {
        TextPasswordElement element = new TextPasswordElement(context, 0);
        element.setListener(recorder);
        element.setState(2);
        ViewGroup keypad = (ViewGroup) element.getLayout().getLockView();
        // Child i of the keypad enters the digit i for the keys pressed here, so keys 1, 9, 9 and
        // 4 report "1994". Four presses are enough to trigger the report.
        for (int key : new int[]{1, 9, 9, 4}) {
            keypad.getChildAt(key).performClick();
        }
        assertEquals(Arrays.asList("1994"), entered);
    }

    private static Bitmap snapshot(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must be laid out before
        // a snapshot is taken.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textKeypadShowsTheFirstShadeOnItsKeys() {
        // Native graphics look up their java.nio classes on first buffer use: done here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        TextPasswordElement element = new TextPasswordElement(context, 0);
        View keypad = (View) element.getLayout().getLockView();
        layout(keypad);
        Bitmap plain = snapshot(keypad);
        element.setShimmerImage(BitmapFactory.decodeResource(context.getResources(),
                WallpaperColors.lucidShadeDrawables[0]), 0);
        // Any pixel difference between the two snapshots shows that the first shade image changed
        // how the keys are drawn.
        assertFalse(plain.sameAs(snapshot(keypad)));
    }

    @Test
    public void imageLockReportsFourImages() {
        ImagePasswordLockElement element = new ImagePasswordLockElement(context, 0);
        element.setListener(recorder);
        element.setState(2);
        for (int key : new int[]{3, 0, 0, 7}) {
            // Each image item reports its own index, so tapping items 3, 0, 0 and 7 gives "3007".
            element.getLockLayout().getLockView().items[key].imageView.performClick();
        }
        assertEquals(Arrays.asList("3007"), entered);
    }

    @Test
    public void slideTextUnlocksWhenSlidUpOnTheLockScreen() {
        TextSlideElement text = new TextSlideElement(context);
        PagedElement page = new PagedElement(context, text, null, null, null, 1080, 1920);
        page.setListener(recorder);
        // The page is attached to a real activity window, and the looper is idled so layout runs.
        // Without this, getLocationInWindow would give no usable position.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(page.getElementView());
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        text.slideLock.getLocationInWindow(at);
        float x = at[0] + text.slideLock.getWidth() / 2f, y = at[1] + text.slideLock.getHeight() / 2f;
        touch(page.getElementView(), MotionEvent.ACTION_DOWN, x, y);
        touch(page.getElementView(), MotionEvent.ACTION_UP, x, y - 100);
        // A 100-pixel upward slide is too short to unlock. The later 600-pixel slide from the same
        // point reports an empty string.
        assertTrue(entered.isEmpty());
        touch(page.getElementView(), MotionEvent.ACTION_DOWN, x, y);
        touch(page.getElementView(), MotionEvent.ACTION_UP, x, y - 600);
        assertEquals(Arrays.asList(""), entered);
    }

    @Test
    public void dragLockUnlocksOnlyAfterADragOfOneIcon() {
        Stage stage = new Stage(context, 1080, 1920);
        DragLockElement element = new DragLockElement(context);
        stage.addElement(element);
        element.setListener(recorder);
        View container = stage.getContainer();
        layout(container);
        View icon = element.getElementView();
        float x = (icon.getLeft() + icon.getRight()) / 2f, y = (icon.getTop() + icon.getBottom()) / 2f;
        // The first pass drags half the threshold and the second drags 10 pixels past it. Entries
        // build up across passes, so a list of exactly one "DragLock" after the second pass also
        // proves the first pass reported nothing.
        for (float dy : new float[]{element.dragThreshold / 2, element.dragThreshold + 10}) {
            touch(container, MotionEvent.ACTION_DOWN, x, y);
            touch(container, MotionEvent.ACTION_MOVE, x, y + dy);
            touch(container, MotionEvent.ACTION_UP, x, y + dy);
            assertEquals(dy < element.dragThreshold ? Arrays.<String>asList() : Arrays.asList("DragLock"), entered);
        }
    }
}
