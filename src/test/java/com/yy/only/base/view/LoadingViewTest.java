/*
 * Checks that a LoadingView built in code has its spinner image, and that hiding it with GONE
 * clears its spinning flag.
 */
package com.yy.only.base.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void decodesItsSpinnerFromTheResourcesAndStopsWhenHidden() {
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        assertNotNull(view.image);
        view.setVisibility(View.GONE);
        assertFalse(view.spinning);
    }
}
