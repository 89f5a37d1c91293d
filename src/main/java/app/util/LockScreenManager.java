/*
 * Keeps one process-wide controller for a floating lock-screen window and its companion
 * LockScreenActivity, plus the shared flags saying whether the lock is showing. showLockScreen
 * builds the window lazily, marks it showing, bumps a sequence number and starts the activity with
 * that number. dismissLockScreen finishes the activity, broadcasts the same number, hides the
 * window, clears the showing state and then runs any parked pendingAction. The unlockFor* methods
 * either send their intent and dismiss at once or, when a password is set and a window exists,
 * park the send until the next dismiss. startActivity can then poll the foreground app every 500
 * ms and re-show the lock once the user leaves the launched package.
 */
package app.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.activity.LockScreenActivity;
import com.yy.only.base.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import app.install.ThemeManager;
import app.install.ToastHelper;
import app.push.NotificationManager2;
import app.theme.PreferenceHelper;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LockScreenManager {
    public LockScreenWindow lockScreen = null;
    public boolean showing = false;
    /**
     * Forced true whenever showing turns on; cleared on hide unless the hide effect is
     * "DELAY_UNLOCK".
     */
    public boolean unlockDelayed = false;
    /**
     * Incremented on each real show and sent both to the started activity and in the finish
     * broadcast, so a receiver can tell which show a finish request belongs to.
     */
    public int sequence = 0;
    /**
     * One-shot work run by dismissLockScreen after the lock is hidden; cleared when a new show
     * starts so an action left from an earlier session never fires.
     */
    public Runnable pendingAction;
    /**
     * Consumed by the next showLockScreen that actually displays the window, then reset to null.
     */
    public String pendingPermission;
    public LockScreenActivity lockScreenActivity;
    public Subscription topActivitySubscription;

    public static LockScreenManager instance;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static LockScreenManager getInstance() {
        if (instance == null) {
            instance = new LockScreenManager();
        }

        return instance;
    }


    /**
     * Does nothing unless showing. The activity is finished first, then the broadcast tells any
     * activity holding this sequence to finish. The window is hidden only if it is still visible.
     * setShowing runs before pendingAction, so the action sees the lock as not showing.
     */
    public void dismissLockScreen(String effect) {
        Log.i("LockScreenManager", "dismissLockScreen");

        if (isShowing()) {
            if (lockScreenActivity != null) {
                lockScreenActivity.finishWithDelay();
                lockScreenActivity = null;
            }

            Intent intent = new Intent("com.yy.only.ACTION_REUQEST_FINISH_LOCK_SCREEN_ACTIVITY");
            intent.putExtra("KEY_LOCK_SCREEN_SEQ", sequence);
            BaseApplication.getInstance().sendBroadcast(intent);

            if (lockScreen != null) {
                if (lockScreen.isShown() || lockScreen.isOnScreen()) {
                    lockScreen.hideWithEffects(effect);
                }
            }

            setShowing(false, effect);

            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

    /**
     * Destroys the window outright, so the next showLockScreen builds a new one with the theme ID
     * applied at that moment; the showing flag is left unchanged.
     */
    public void invalidateLockScreen(boolean unlocked) {
        if (lockScreen != null) {
            Log.i("LockScreenManager", "invalidateLockScreen");
            lockScreen.hideWithEffects("DELAY_UNLOCK");
            lockScreen.dismiss();
            lockScreen = null;
        }

        if (unlocked && lockScreenActivity != null) {
            lockScreenActivity.finish();
        }
    }


    public boolean isShowing() {
        return showing;
    }

    /**
     * Launches from the lock activity when one is attached, otherwise from the application. With a
     * password and a window, the launch waits in pendingAction until dismissLockScreen runs it;
     * otherwise it is sent first and the lock then dismissed normally.
     */
    public void unlockForSettingPermission(Bundle extras) {
        final ContextWrapper context = lockScreenActivity == null ? BaseApplication.getInstance() : lockScreenActivity;
        final Intent intent = new Intent(context, MyActivity.class);
        intent.setAction("com.yy.only.action.ACTION_UNLOCK_SCREEN_AND_SETTING_PERMISSION");
        intent.putExtras(extras);
        if (lockScreen != null && PasswordUtils.hasPassword()) {
            lockScreen.onAdLoaded();
            setPendingAction(new Runnable() {
                @Override
                public void run() {
                    sendIntent(intent);
                }
            });
        } else {
            sendIntent(intent);
            dismissLockScreen("NORMAL_UNLOCK");
        }
    }


    public void updateLockScreen() {
        if (lockScreen != null) {
            lockScreen.resumeStage();
        }
    }

    /**
     * Same flow as unlockForSettingPermission, but carries the permission name in the "permission"
     * extra instead of a caller bundle.
     */
    public void unlockForRequestPermission(String name) {
        final ContextWrapper context = lockScreenActivity == null ? BaseApplication.getInstance() : lockScreenActivity;
        final Intent intent = new Intent(context, MyActivity.class);
        intent.setAction("com.yy.only.action.ACTION_UNLOCK_SCREEN_AND_REQUEST_PERMISSION");
        intent.putExtra("permission", name);
        if (lockScreen != null && PasswordUtils.hasPassword()) {
            lockScreen.onAdLoaded();
            setPendingAction(new Runnable() {
                @Override
                public void run() {
                    sendIntent(intent);
                }
            });
        } else {
            sendIntent(intent);
            dismissLockScreen("NORMAL_UNLOCK");
        }
    }

    public void setLockScreenActivity(LockScreenActivity activity) {
        lockScreenActivity = activity;
    }

    public final void setUnlockDelayed(boolean delayed) {
        if (unlockDelayed == delayed) {
            return;
        }

        unlockDelayed = delayed;
    }

    /**
     * Returns early when the state is unchanged, so notifications refresh only on a real change.
     * Trace: show(true) sets unlockDelayed true; a later hide with "DELAY_UNLOCK" keeps it true,
     * while a hide with "NORMAL_UNLOCK" or null clears it.
     */
    public void setShowing(boolean show, String effect) {
        if (showing == show) {
            return;
        }

        showing = show;

        if (!unlockDelayed && show) {
            setUnlockDelayed(true);
        }

        if (!show && !"DELAY_UNLOCK".equals(effect)) {
            setUnlockDelayed(false);
        }
        NotificationManager2.getInstance().refresh();
    }

    public void updateLockScreenLevel(int level) {
        if (lockScreen != null) {
            lockScreen.selectPage(level);
        }
    }

    public void setPendingAction(Runnable action) {
        pendingAction = action;
    }

    /**
     * Shows nothing while no theme is applied.
     */
    public void showLockScreen() {
        if ("NO_THEME_ID".equals(ThemeManager.getAppliedThemeId())) {
            return;
        }

        // Do not show if another app has since applied a newer theme (sticky broadcast)
        IntentFilter intentFilter = new IntentFilter("com.yy.only.intent.action.ONLY_LOCK_SCREEN_THEME_APPLIED");
        // Passing a null receiver only returns the last sticky broadcast for this action; nothing
        // is registered.
        Intent stickyIntent = BaseApplication.getInstance().registerReceiver(null, intentFilter);
        if (stickyIntent != null) {
            String sender = stickyIntent.getStringExtra("EXTRA_SENDER_PACKAGE");
            // A missing sender becomes "", which never equals this package, so the intent is
            // treated as coming from another app.
            sender = sender == null ? "" : sender;
            if (!sender.equals(BaseApplication.getInstance().getPackageName())) {
                String appliedThemeId = stickyIntent.getStringExtra("EXTRA_APPLIED_THEME_ID");
                boolean valid = !(TextUtils.isEmpty(appliedThemeId) || "NO_THEME_ID".equals(appliedThemeId) || "NEW_THEME_ID".equals(appliedThemeId));
                if (valid) {
                    long appliedTime = stickyIntent.getLongExtra("EXTRA_APPLIED_THEME_TIME", 0L);
                    // Yields only when the other app's theme ID is real and its apply time is
                    // later than the time stored here; an equal or older time still shows this
                    // lock.
                    if (appliedTime > PreferenceHelper.getLong2("PREFERENCE_KEY_APPLIED_THEME_TIME", 0L)) {
                        Log.i("LockScreenManager", "theme conflict");
                        return;
                    }
                }
            }
        }

        // The window is built once and reused across shows. Its callbacks tie it back here:
        // onUnlock removes the activity's container while still showing, and onPanelClosed
        // dismisses normally and announces a user unlock.
        if (!showing) {
            pendingAction = null;
            if (lockScreen == null) {
                lockScreen = new LockScreenWindow(BaseApplication.getInstance(),
                        ThemeManager.getAppliedThemeId(), new LockScreenWindow.LockScreenCallback() {

                    @Override
                    public void onUnlock() {
                        if (isShowing()) {
                            if (lockScreenActivity != null) {
                                lockScreenActivity.removeContainerView();
                            }
                        }
                    }

                    @Override
                    public void onPanelClosed() {
                        dismissLockScreen("NORMAL_UNLOCK");

                        Intent intent = new Intent("com.yy.only.ACTION_UNLOCK_BY_USER");
                        BaseApplication.getInstance().sendBroadcast(intent);
                    }
                });
            }

            // A window without stage content is never shown; the user gets a toast instead.
            if (lockScreen.hasStageContent()) {
                if (!lockScreen.isShown()) {
                    // The flag is set before the window appears, so code reached from
                    // showFloatingWindow already sees the lock as showing.
                    setShowing(true, null);
                    lockScreen.showFloatingWindow();

                    // A permission message queued while hidden is shown as a window toast now that
                    // the window is up.
                    if (pendingPermission != null) {
                        requestPermission(pendingPermission);
                        pendingPermission = null;
                    }

                    // Each displayed show gets a new number for the activity extra that
                    // dismissLockScreen later echoes.
                    sequence++;
                    if (showing) {
                        try {
                            Intent intent = new Intent(BaseApplication.getInstance(), LockScreenActivity.class);
                            intent.putExtra("KEY_LOCK_SCREEN_SEQ", sequence);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            BaseApplication.getInstance().startActivity(intent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                ToastHelper.getInstance().showToast(BaseApplication.getInstance().getBaseContext(), "LockScreen init stage exception, can not show locker!!!", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Shows the given text as a toast inside the window and is ignored when no window exists;
     * sendIntent also uses it for its failure message.
     */
    public void requestPermission(String name) {
        if (lockScreen != null) {
            lockScreen.showToast(name);
        }
    }

    /**
     * Adds NEW_TASK to the caller's intent, since the launch may come from the application
     * context. It wraps the intent in a PendingIntent with request code 0 and FLAG_UPDATE_CURRENT.
     * Any failure shows the open_fail string in the window and returns false, so callers can stop
     * before dismissing.
     */
    public final boolean sendIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (Exception e) {
            LockScreenManager.getInstance().requestPermission(BaseApplication.getInstance().getString(R.string.open_fail));
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Cancels any earlier poll so only one runs. On a new thread it checks every 500 ms and emits
     * true once the foreground package differs from pkgName; the first true re-shows the lock on
     * the main thread and stops the poll.
     */
    public final void checkTopActivity(final String mPkgName) {
        cancelTopActivityCheck();
        final String pkgName = mPkgName;
        topActivitySubscription = Observable.interval(500L, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        Log.v("LockScreenManager", "checking top activity: " + pkgName);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            android.app.usage.UsageStatsManager mUsageStatsManager = (UsageStatsManager) BaseApplication.getInstance()
                                    .getSystemService("usagestats");
                            long time = System.currentTimeMillis();
                            List<android.app.usage.UsageStats> stats = mUsageStatsManager
                                    .queryUsageStats(android.app.usage.UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
                            if (stats != null && stats.size() > 0) {
                                // Keyed by last-used time, so entries with equal times overwrite
                                // each other and the later one in the list wins.
                                SortedMap<Long, android.app.usage.UsageStats> mySortedMap = new TreeMap<>();
                                for (android.app.usage.UsageStats usageStats : stats) {
                                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                                }
                                if (!mySortedMap.isEmpty()) {
                                    String str = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                                    Log.v("LockScreenManager", "last top activity: " + str);
                                    if (str.equals(pkgName)) {
                                        return false;
                                    }
                                }
                            }
                            // No stats, or a different latest package, counts as having left the
                            // app, so the lock returns on that tick.
                            return true;
                        }

                        ActivityManager am = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                        // Before Lollipop the top activity of the single most recent running task
                        // decides.
                        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
                        ComponentName componentInfo = runningTaskInfo.topActivity;
                        if (componentInfo.getPackageName().equals(pkgName)) {
                            return false;
                        }

                        return true;
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return aBoolean;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        Log.v("LockScreenManager", "showLockScreen");
                        showLockScreen();
                        cancelTopActivityCheck();
                    }
                });
    }

    /**
     * Does nothing when no poll is active; otherwise unsubscribes and drops the reference.
     */
    public void cancelTopActivityCheck() {
        if (topActivitySubscription != null && !topActivitySubscription.isUnsubscribed()) {
            topActivitySubscription.unsubscribe();
            topActivitySubscription = null;
        }
    }

    /**
     * A null intent or a failed send leaves the lock untouched. With a password the dismiss uses
     * "DELAY_UNLOCK", so unlockDelayed stays true, and when asked it then watches the target app.
     */
    public void startActivity(Intent intent, boolean checkTopActivity) {
        if (intent == null) {
            return;
        }

        if (!sendIntent(intent)) {
            return;
        }

        boolean hasPassword = PasswordUtils.hasPassword();
        dismissLockScreen(hasPassword ? "DELAY_UNLOCK" : "NORMAL_UNLOCK");
        if (hasPassword && checkTopActivity) {
            try {
                // The first activity matching the intent gives the package to watch; nothing is
                // polled without the usage-stats permission, and any failure here is only logged.
                ArrayList<ResolveInfo> list = (ArrayList<ResolveInfo>) BaseApplication.getInstance().getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    String pkgName = list.get(0).activityInfo.packageName;
                    if (!TextUtils.isEmpty(pkgName)) {
                        if (!PermissionUtils.hasUsageStatsPermission(BaseApplication.getInstance())) {
                            return;
                        }
                        LockScreenManager.getInstance().checkTopActivity(pkgName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same deferral as the other unlock paths, but sends the caller's own intent.
     */
    public void unlockForIntent(final Intent intent) {
        if (lockScreen != null && PasswordUtils.hasPassword()) {
            lockScreen.onAdLoaded();
            setPendingAction(new Runnable() {
                @Override
                public void run() {
                    sendIntent(intent);
                }
            });
        } else {
            sendIntent(intent);
            dismissLockScreen("NORMAL_UNLOCK");
        }
    }

    /**
     * Forwards onAdLoaded to the window, if any, without touching showing, sequence or
     * pendingAction.
     */
    public void releaseLockScreen() {
        if (lockScreen != null) {
            lockScreen.onAdLoaded();
        }
    }
}
