/*
 * Removes the system keyguard for a lock-screen app, using a single static KeyguardManager,
 * KeyguardLock and retry Subscription that every call shares. disableKeyguard creates the manager
 * and lock on first use and cancels any retry still running. On Jelly Bean and later it acts only
 * when the keyguard is locked but not secure, and then retries from a background timer for about a
 * second. Each retry first dismisses through the window manager by reflection, where the API level
 * allows, and then disables the lock. Older releases disable the lock once, directly.
 */
package app.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class KeyguardUtil {

    // Keyguard and Lock
    public static KeyguardManager keyguardManager;
    /**
     * Created only once, together with keyguardManager, and reused by every later call and by the
     * retry ticks.
     */
    public static KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Holds the most recent retry timer, so a new disableKeyguard call can cancel a retry that is
     * still running before it starts another.
     */
    public static Subscription subscription;

    public static KeyguardManager.KeyguardLock getKeyguardLock() {
        return keyguardLock;
    }

    /**
     * Any exception is printed and swallowed, so callers get no signal when the keyguard could not
     * be disabled.
     */
    public static void disableKeyguard(Context context) {
        try {
            if (keyguardManager == null || keyguardLock == null) {
                keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                keyguardLock = keyguardManager.newKeyguardLock("OnlyLock");
            }
            if (subscription != null && !subscription.isUnsubscribed()) {
                Logger.log("KeyguardUtil", "unsubscribe");
                subscription.unsubscribe();
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // A secure keyguard (PIN, pattern or password) is left alone, and nothing is done
                // when the keyguard is not currently showing.
                if ((!keyguardManager.isKeyguardSecure()) && keyguardManager.isKeyguardLocked()) {
                    // retries every 50 ms until the 20th tick
                    subscription = Observable.interval(50, TimeUnit.MILLISECONDS, Schedulers.newThread())
                             .subscribe(new Subscriber<Long>() {
                                 @Override
                                 public void onCompleted() {
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     unsubscribe();
                                     e.printStackTrace();
                                 }

                                 @Override
                                 public void onNext(Long value) {
                                     // Ticks 0 to 19 each retry. The first tick fires after 50 ms,
                                     // so the 20 attempts span about 1000 ms, and tick 20, at
                                     // about 1050 ms, ends the timer through this Subscriber's own
                                     // unsubscribe.
                                     if (value < 20) {
                                         Log.i("KeyguardUtil", value + "");
                                         dismissWindowManagerLock();
                                         getKeyguardLock().disableKeyguard();
                                     } else {
                                         Log.i("KeyguardUtil", "unsubscribe");
                                         unsubscribe();
                                     }
                                 }
                             });
                }
            } else {
                keyguardLock.disableKeyguard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reflective dismiss is tried only on API levels 18 through 25. On other releases this
     * method does nothing, and any reflection failure is printed and ignored.
     */
    public static void dismissWindowManagerLock() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
            try {
                Class c = Class.forName("android.view.WindowManagerGlobal");
                Method getWMS = c.getMethod("getWindowManagerService");
                Object wms = getWMS.invoke(c);
                wms.getClass().getMethod("dismissKeyguard").invoke(wms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
