/*
 * Wraps FingerprintManagerCompat and one stored preference. Hardware and enrollment are queried
 * afresh on every call. The lock switch lives under a single key that reads false until it is
 * written. The two lookups turn numeric error and help codes into string resources, with a generic
 * fallback for codes they do not list.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;

import app.kit.core.base.security.fingerprint.FingerPrintVerifier;
import app.theme.PreferenceHelper;

/**
 * The fingerprint lock: whether the phone can read fingerprints, the stored "unlock with a
 * fingerprint" switch, the verifier behind FingerPrintActivity, and the texts for the codes
 * FingerprintManagerCompat reports.
 */
public class FingerPrintUtils {

    public static boolean isFingerPrintSupported() {
        // A new compat wrapper is made for each call instead of being kept, so the answer reflects
        // the device as it is now.
        return FingerprintManagerCompat.from(BaseApplication.getInstance()).isHardwareDetected();
    }

    public static boolean hasFingerPrintEnrolled() {
        return FingerprintManagerCompat.from(BaseApplication.getInstance()).hasEnrolledFingerprints();
    }

    /**
     * A sensor alone is not enough: when no fingerprint is enrolled, this returns false even on
     * hardware that has one.
     */
    public static boolean isFingerPrintUsable() {
        return isFingerPrintSupported() && hasFingerPrintEnrolled();
    }

    public static boolean isFingerPrintLockEnabled() {
        // With no stored value the default is false, so a fresh install has the fingerprint lock
        // off.
        return PreferenceHelper.getBoolean2("PREFS_KEY_FINGER_PRINT_LOCK_ENABLED", false);
    }

    public static void setFingerPrintLockEnabled(boolean enabled) {
        PreferenceHelper.putBoolean("PREFS_KEY_FINGER_PRINT_LOCK_ENABLED", enabled);
    }

    public static FingerPrintVerifier createVerifier(Context context, Handler handler) {
        // Each call builds a separate verifier, and the given context and handler are passed
        // straight to it.
        return new FingerPrintVerifier(context, handler);
    }

    /** The text for an error code (FingerprintManager.FINGERPRINT_ERROR_*). */
    public static String getErrorMessage(int code) {
        Context context = BaseApplication.getInstance();
        // Only codes 1, 3, 4, 5 and 7 have their own text. Any other code, for example 2, falls to
        // the default and gets the verify-failed-please-try-again message.
        switch (code) {
            case 1:
                return context.getString(R.string.fingerprint_error_hw_unavailable);
            case 3:
                return context.getString(R.string.fingerprint_error_timeout);
            case 4:
                return context.getString(R.string.fingerprint_error_no_space);
            case 5:
                return context.getString(R.string.fingerprint_error_canceled);
            case 7:
                return context.getString(R.string.fingerprint_error_lockout);
            default:
                return context.getString(R.string.verify_failed_please_try_again);
        }
    }

    /** The text for a help code (FingerprintManager.FINGERPRINT_ACQUIRED_*). */
    public static String getHelpMessage(int code) {
        Context context = BaseApplication.getInstance();
        // Codes 1, 3, 4 and 5 each map to a hint. Every other code, such as 2, gets the
        // insufficient-reading hint from the default branch.
        switch (code) {
            case 1:
                return context.getString(R.string.fingerprint_help_partial);
            case 3:
                return context.getString(R.string.fingerprint_help_dirty);
            case 4:
                return context.getString(R.string.fingerprint_help_too_slow);
            case 5:
                return context.getString(R.string.fingerprint_help_too_fast);
            default:
                return context.getString(R.string.fingerprint_help_insufficient);
        }
    }
}
