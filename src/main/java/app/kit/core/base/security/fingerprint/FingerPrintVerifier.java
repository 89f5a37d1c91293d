package app.kit.core.base.security.fingerprint;

import android.content.Context;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.yy.only.base.activity.fingerprint.FingerPrintCallbackApi23;

/**
 * Listens for one fingerprint through the support library's FingerprintManagerCompat. The outcome
 * reaches the handler as FingerPrintCallbackApi23 sends it: 1000 matched, 1001 not matched, 1002
 * error (arg1 the error code), 1003 help (arg1 the help code). Without fingerprint hardware the
 * error is FINGERPRINT_ERROR_HW_UNAVAILABLE, as the platform reports it.
 */
public class FingerPrintVerifier {
    public static final int FINGERPRINT_ERROR_HW_UNAVAILABLE = 1;

    public FingerprintManagerCompat manager;
    public Handler handler;
    public CancellationSignal cancellationSignal;

    public FingerPrintVerifier(Context context, Handler handler) {
        this.manager = FingerprintManagerCompat.from(context);
        this.handler = handler;
    }

    public void start() {
        if (!manager.isHardwareDetected()) {
            handler.obtainMessage(1002, FINGERPRINT_ERROR_HW_UNAVAILABLE, 0).sendToTarget();
            return;
        }
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, 0, cancellationSignal, new FingerPrintCallbackApi23(handler), null);
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
