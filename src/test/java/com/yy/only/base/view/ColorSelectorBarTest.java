/*
 * Tests ColorSelectorBar built in code with three colours in a 100 by 40 bar. Each swatch is a 40
 * by 40 square, with a one-pixel gap implied by the second swatch's left edge at 41. A tap at x 60
 * falls in that second swatch, so the listener reports green and the swatch is activated.
 * selectColor then moves the activation to the blue swatch.
 */
package com.yy.only.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorSelectorBarTest {

    /**
     * The last colour the listener reported; JUnit creates a new test object for each test, so it
     * starts at 0.
     */
    private int selected;

    /**
     * A down and an up at one point, 50 ms apart, which the bar handles as a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingASwatchReportsItsColourAndSelectColorChecksIt() {
        ColorSelectorBar bar = new ColorSelectorBar(RuntimeEnvironment.getApplication());
        // The bar is not inflated from XML, so the inflate hook is called by hand before colours
        // are set.
        bar.onFinishInflate();
        bar.setColors(new int[]{Color.RED, Color.GREEN, Color.BLUE});
        bar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                selected = color;
            }
        });
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 40);

        // Square swatches as high as the bar, so the second one starts after the first and its
        // divider and the third one runs past the bar's end.
        assertEquals(3, bar.getChildCount());
        View second = bar.getChildAt(1);
        assertEquals(40, second.getWidth());
        assertEquals(41, second.getLeft());

        // With the second swatch spanning x 41 to 81, x 60 lands inside it at mid-height.
        tap(bar, 60, 20);
        assertEquals(Color.GREEN, selected);
        assertTrue(second.isActivated());

        bar.selectColor(Color.BLUE);
        assertFalse(second.isActivated());
        assertTrue(bar.getChildAt(2).isActivated());
    }
}
