/*
 * Opens the fingerprint screen with locking after verification turned off. On the test device,
 * which has no fingerprint hardware, it expects the hardware-unavailable toast and the fingerprint
 * lock left disabled.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.yy.only.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.FingerPrintUtils;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {

    @Test
    public void reportsThatThePhoneHasNoFingerprintHardwareAndLeavesTheLockOff() {
        Intent intent = new Intent().putExtra("EXTRA_LOCK_AFTER_VERIFY", false);
        FingerPrintActivity activity = Robolectric.buildActivity(FingerPrintActivity.class, intent).setup().get();
        // Draining the main looper lets the posted hardware check run and show its toast before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.fingerprint_error_hw_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(FingerPrintUtils.isFingerPrintLockEnabled());
    }
}
