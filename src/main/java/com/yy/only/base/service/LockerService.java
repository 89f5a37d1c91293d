/*
 * Runs as a sticky foreground service that listens for screen, boot, alarm, call and app-specific
 * broadcasts and decides when to show, defer or dismiss the lock screen through LockScreenManager.
 * onCreate records launch bookkeeping in PreferenceHelper and reports when the previous process
 * died without onDestroy. It then registers the receivers and the call listener, and onDestroy
 * undoes them and starts FakeService unless shouldRestart was cleared. callState and alarming are
 * shared by the three listeners: while either blocks showing, setShouldDelayShow marks a pending
 * show, and checkDelayShow replays it once the block clears. Each minute tick updates the stored
 * running time and end time, so the next launch can measure how long the service was down.
 */
package com.yy.only.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.accessibility.AutoFixActivity;
import com.yy.only.base.report.Event;

import app.install.ThemeManager;
import app.push.ThemeProviderHelper;
import app.report.EventReporter;
import app.theme.PreferenceHelper;
import app.ui.titlebar.TitleBarLock;
import app.util.BootUtils;
import app.util.KeyguardUtil;
import app.util.LockCompat;
import app.util.LockScreenManager;
import app.util.LockScreenUtils;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class LockerService extends Service {

    public static String extraFinishActivityWhenUnlock = "EXTRA_FINISH_ACTIVITY_WHEN_UNLOCK";
    /**
     * Boolean extra read by onStartCommand; on the first start of an instance, its absence makes
     * the service stop itself.
     */
    public static String shouldStartForegroundKey = "KEY_SHOULD_START_FOREGROUND";
    public LockScreenServiceBroadcastReceiver screenReceiver; // 锁屏广播
    public PhoneStateReceiver phoneStateReceiver; // 通话广播接收器
    public CallStateListener phoneStateListener; // 通话状态监听
    public ThemeProviderHelper screenHelper;
    /**
     * Starts idle, is refreshed from TelephonyManager in listenCallState, and is then written by
     * both PhoneStateReceiver and CallStateListener; any non-idle value blocks tryShowLockScreen.
     */
    public int callState = TelephonyManager.CALL_STATE_IDLE; // 通话状态
    /**
     * Set by ALARM_ALERT and cleared by ALARM_DISMISS or ALARM_DONE; ALARM_SNOOZE reaches no
     * branch that changes it.
     */
    public boolean alarming = false; // 闹钟状态
    /**
     * Pending-show marker set by setShouldDelayShow and consumed by checkDelayShow.
     */
    public boolean shouldDelayShow = false; // 是否应该延时展示
    /**
     * Created lazily by LockCompat.create in attachLock and reused for the life of the instance.
     */
    public TitleBarLock lockScreenManager;

    /**
     * Cleared by the shutdown and quit broadcasts; onDestroy starts FakeService only while it is
     * still true.
     */
    public boolean shouldRestart = true;// 判断是否需要重启，当接收到ACTION_SHUTDOWN，手动点击结束服务等需要限制
    /**
     * Counts TIME_TICK broadcasts since this instance was created; odd counts start DaemonService.
     */
    public int tickCount = 0;//TIME_TICK计数
    /**
     * Lets onStartCommand treat only the first start of this instance specially.
     */
    public boolean firstStart = true;//标记服务第一次启动

    @Override
    public void onCreate() {
        super.onCreate();
        // The "default" channel has to exist before startForegroundNotification builds a
        // notification on it on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(this);
        }
        startForegroundNotification();
        Logger.log("LockerService created.");
        // Stays 0 if the package lookup throws, and is then compared with the saved version like
        // any other value.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long now = System.currentTimeMillis();
        boolean isKilledAbnormallyLastTime = false;
        // A stored PID of 0 means no launch was recorded yet; a stored PID different from the
        // current one means the process was recreated.
        int lastLaunchPid = PreferenceHelper.getInt2("PREFERENCE_KEY_LAST_LAUNCH_PID", 0);
        int curPid = Process.myPid();
        if (lastLaunchPid != 0 && lastLaunchPid != curPid) {
            int lastLaunchVersion = PreferenceHelper.getInt2("PREFERENCE_KEY_LAST_VERSION_CODE", 0);
            // After a version change the restart is treated as an upgrade and nothing is reported.
            if (versionCode == lastLaunchVersion) {
                // restarted in a new process with the same version
                boolean killedAbnormallyLastTime = PreferenceHelper.getBoolean2("PREFERENCE_KEY_KILLED_ABNORMALLY_LAST_TIME", false);
                // The flag is still true only if neither onDestroy nor the shutdown broadcast
                // cleared it during the previous run.
                if (killedAbnormallyLastTime) {
                    Logger.log("LockerServiceKilledAbnormalLastTime, will Report");
                    // Incremented once per TIME_TICK, so this is the previous run's length in
                    // minutes.
                    int runningTime = PreferenceHelper.getInt2("PREFERENCE_KEY_SERVICE_RUNNING_TIME", 0);
                    HashMap<String, String> map = new HashMap<>();
                    try {
                        map.put("device_model", Build.MODEL);
                        map.put("system_version", Build.VERSION.RELEASE);
                        map.put("RunAutoFix", AutoFixActivity.hasRunAutoFix() ? "true" : "false");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventReporter.reportEventValue("lock_service_killed_abnormally", runningTime, map);
                    long lastEnd = PreferenceHelper.getLong2("PREFERENCE_KEY_SERVICE_END_TIME", 0L);
                    Log.v("LockScreenTag", "LockerService killed last time abnormally, now: " + now + ", last: " + lastEnd);
                    // 300000 ms is five minutes: with lastEnd at 10:00 and now at 10:06, the gap
                    // of 360000 ms is reported. A lastEnd of 0 means no end time was ever saved,
                    // so it is skipped.
                    if (lastEnd != 0 && (now - lastEnd) > 300000) {
                        EventReporter.reportEvent("lock_service_killed_abnormally_not_restart", map);
                        EventReporter.reportEventValue("lock_service_life_time", runningTime, map);
                        Log.v("LockScreenTag", "LockerService killed last time abnormally & didn't restart in 5min");
                        isKilledAbnormallyLastTime = true;
                    }
                }
            }
        }
        // Stored as false only when the previous run died abnormally and the gap before this
        // restart exceeded five minutes.
        PreferenceHelper.putBoolean("KEY_OF_SERVICE_STATE", !isKilledAbnormallyLastTime);
        PreferenceHelper.putLong("PREFERENCE_KEY_SERVICE_START_TIME", now);
        // End time starts equal to start time and is advanced on each minute tick.
        PreferenceHelper.putLong("PREFERENCE_KEY_SERVICE_END_TIME", now);
        PreferenceHelper.putInt("PREFERENCE_KEY_LAST_LAUNCH_PID", curPid);
        PreferenceHelper.putInt("PREFERENCE_KEY_SERVICE_RUNNING_TIME", 0);
        PreferenceHelper.putInt("PREFERENCE_KEY_LAST_VERSION_CODE", versionCode);
        // shouldRestart is true on a fresh instance, so this arms the abnormal-kill marker until
        // onDestroy or shutdown clears it.
        PreferenceHelper.putBoolean("PREFERENCE_KEY_KILLED_ABNORMALLY_LAST_TIME", shouldRestart);
        registerReceiver();
        listenCallState();
        // ThemeProviderHelper is only used from API 18 and is created once per instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (screenHelper == null) {
                screenHelper = new ThemeProviderHelper(this);
            }
            screenHelper.start();
        }
    }

    @Override
    public void onDestroy() {
        Log.v("LockScreenTag", "LockerService.onDestroy");
        // Cleared first so that the next onCreate does not count a normal stop as an abnormal
        // kill.
        PreferenceHelper.putBoolean("PREFERENCE_KEY_KILLED_ABNORMALLY_LAST_TIME", false);
        unregisterReceiver();
        detachLock();
        stopListenCallState();
        stopForegroundNotification();
        Logger.log("LockService onDestroy");
        // On API 26 and above a background app must use startForegroundService, which is why the
        // two start calls differ.
        if (shouldRestart) {
            Intent localIntent = new Intent();
            localIntent.setClass(this, FakeService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(localIntent);
            } else {
                startService(localIntent);
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what a START_STICKY restart by the system delivers, so it counts as not
        // foreground-requested.
        boolean isStartForeground = intent != null && intent.getBooleanExtra(shouldStartForegroundKey, false);//是否要求启动前台服务
        // Called on every start because a service launched through startForegroundService must
        // call startForeground within the platform's time limit.
        startForegroundNotification();
        // Example: a system sticky restart arrives with a null intent, so isStartForeground is
        // false and stopSelf is requested. Later starts of the same instance skip this check, and
        // the ACTION_LOCK handling below still runs in this call.
        if (firstStart) {
            firstStart = false;
            if (!isStartForeground) {
                Log.v("LockScreenTag", "LockerService onStart:sticky restart");
                //START_STICKY自动重启时直接stopSelf
                stopSelf();
            }
        }
        // The lock action optionally disables the system keyguard, then attaches the lock layer
        // and shows the lock screen.
        if (intent != null && "com.yy.only.ACTION_LOCK".equals(intent.getAction())) {
            // 禁用系统锁屏
            if (BaseApplication.getInstance().isKeyguardDisableEnabled()) {
                KeyguardUtil.disableKeyguard(this);
            }
            attachLock();
            showLockScreen();
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    /**
     * 注册 各种广播
     */
    private void registerReceiver() {
        // 注册 锁屏相关广播
        if (screenReceiver == null) {
            // Each registration is guarded by a null check so repeated calls do not register
            // twice; unregisterReceiver nulls the fields so they can be registered again.
            Logger.log("register receiver again");
            screenReceiver = new LockScreenServiceBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_SHUTDOWN);
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction("com.android.deskclock.ALARM_ALERT");
            filter.addAction("com.android.deskclock.ALARM_SNOOZE");
            filter.addAction("com.android.deskclock.ALARM_DISMISS");
            filter.addAction("com.android.deskclock.ALARM_DONE");
            filter.addAction("com.yy.only.ACTION_DISABLE_LOCK");
            filter.addAction("com.yy.only.ACTION_APPLY_THEME_CHANGED");
            filter.addAction("com.yy.only.ACTION_QUIT_LOCK_SERVICE_AND_ACTIVITY");
            filter.addAction("com.yy.only.ACTION_AUTO_DISABLE_SYSTEM_LOCK_STATUS_CHANGED");
            filter.addAction("com.yy.only.ACTION_APPLY_THEME_UNUSE");
            filter.addAction("com.yy.only.ACTION_REUQEST_FINISH_LOCK_SCREEN_ACTIVITY");
            registerReceiver(screenReceiver, filter);
        }
        // Call state also comes from CallStateListener, so this receiver and that listener can
        // both update callState for the same change.
        if (phoneStateReceiver == null) {
            // 注册 系统通话
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneStateReceiver, filter);
        }
    }

    /**
     * 注销 各种广播
     */
    private void unregisterReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    /**
     * 如有延时展示请求，尝试展示锁屏
     */
    public void checkDelayShow() {
        // The flag is cleared before trying, so a pending show is used up even if
        // tryShowLockScreen then declines because an alarm is still active.
        if (shouldDelayShow) {
            shouldDelayShow = false;
            tryShowLockScreen();
        }
    }

    public final void listenCallState() {//监听电话状态变化
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Only one listener is ever registered, but callState is re-read on every call. An
            // exception, such as a missing phone permission, leaves callState unchanged.
            if (phoneStateListener == null) {
                phoneStateListener = new CallStateListener();
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            callState = tm.getCallState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showLockScreen() {
        LockScreenManager.getInstance().showLockScreen();
    }

    public void setShouldDelayShow() { // 标记延时展示并关闭锁屏
        Logger.log("setShouldDelayShow");
        // The flag is set before dismissing, so the lock screen comes back once checkDelayShow
        // runs on call idle or alarm end.
        shouldDelayShow = true;
        dismissLockScreen("DELAY_UNLOCK");
    }

    public void tryShowLockScreen() {
        // Both a non-idle call and a ringing alarm block the show; the caller decides whether to
        // mark it as pending.
        if (callState == TelephonyManager.CALL_STATE_IDLE && !alarming) {
            showLockScreen();
        }
    }

    public final void attachLock() {
        // Detaches first so a second attach does not stack on an already attached manager; nothing
        // is attached unless LockCompat reports support and enablement.
        detachLock();
        if (LockCompat.isSupported()) {
            if (LockCompat.isEnabled()) {
                if (lockScreenManager == null) {
                    lockScreenManager = LockCompat.create(this, unlockHandler);
                }
                lockScreenManager.attach();
            }
        }
    }

    /**
     * 启动前台服务
     */
    public final void startForegroundNotification() {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity; the
            // resulting exception is caught, and startForeground is then skipped.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // FLAG_CANCEL_CURRENT replaces the PendingIntent from any earlier call.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The channel id must match the one created in createNotificationChannel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
            builder.setSmallIcon(R.drawable.appicon_48)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.foreground_tips)).setContentIntent(pendingIntent)
                    .setSound(null).setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            // Plain assignment replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Uses the same notification id as FakeService.
            startForeground(FakeService.foregroundId, notification);
            Log.v("LockScreenTag", "LockerService startForeground");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void detachLock() {
        if (lockScreenManager != null) {
            lockScreenManager.detach();
        }
    }

    public final void stopForegroundNotification() {
        // Passing true also removes the notification.
        stopForeground(true);
        Log.v("LockScreenTag", "LockerService stopForeground");
    }

    public final void stopListenCallState() {
        try {
            if (phoneStateListener != null) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // LISTEN_NONE unregisters the listener; nulling the field lets listenCallState
                // register a new one later.
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dismissLockScreen(String action) {
        LockScreenManager.getInstance().dismissLockScreen(action);
    }

    /**
     * Built without an explicit Looper, so it is bound to the thread that creates the service
     * instance.
     */
    public Handler unlockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message code 1000 dismisses the lock screen through LockScreenUtils and then
            // detaches the lock layer; other codes are ignored.
            if (msg.what == 1000) {
                LockScreenUtils.dismissLockScreen("NORMAL_UNLOCK");
                detachLock();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    public class LockScreenServiceBroadcastReceiver extends BroadcastReceiver {

        /**
         * Created lazily on the main looper the first time a delayed report is needed.
         */
        public Handler handler;

        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;
            // TIME_TICK arrives every minute, so it is kept out of the log.
            if (action.compareTo(Intent.ACTION_TIME_TICK) != 0) {
                Log.v("LockScreenTag", "LockerService.onReceive " + action);
            }
            // This is a separate check, so the action then also runs through the chain below,
            // where only the final state log matches it.
            if (action.equals("com.yy.only.ACTION_REUQEST_FINISH_LOCK_SCREEN_ACTIVITY")) {
                Log.v("LockScreenTag", "LockerService.onReceive " + action);
                detachLock();
            }
            // A theme-unuse broadcast from another package resets to "NO_THEME_ID" and redraws;
            // one from this package, or one without the extra, does nothing.
            if (action.equals("com.yy.only.ACTION_APPLY_THEME_UNUSE")) {
                String senderPackage = intent.getStringExtra("packageName");
                String ownPackage = BaseApplication.getInstance().getPackageName();
                if (senderPackage != null && ownPackage != null && !senderPackage.equals(ownPackage))//非自身应用
                {
                    ThemeManager.applyTheme("NO_THEME_ID");
                    LockScreenManager.getInstance().invalidateLockScreen(true);
                }
            } else if (action.equals("com.yy.only.ACTION_APPLY_THEME_CHANGED")
                    || "com.yy.only.ACTION_AUTO_DISABLE_SYSTEM_LOCK_STATUS_CHANGED".equals(action)
                    || "com.yy.only.ACTION_DISABLE_LOCK".equals(action)) {
                LockScreenManager.getInstance().invalidateLockScreen(true);
                BaseApplication.getInstance().updateKeyguard();
            } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                PreferenceHelper.putBoolean("PREFERENCE_KEY_KILLED_ABNORMALLY_LAST_TIME", false);
                shouldRestart = false;
                dismissLockScreen("NORMAL_UNLOCK");
            } else if (action.equals("com.yy.only.ACTION_QUIT_LOCK_SERVICE_AND_ACTIVITY")) {
                shouldRestart = false;
                dismissLockScreen("NORMAL_UNLOCK");
                // stop service.
                stopSelf();
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // Ticks 1, 3, 5 and so on start DaemonService, so it is started roughly every two
                // minutes.
                tickCount = tickCount + 1;
                if (tickCount % 2 == 1) {
                    // 启动守护服务
                    try {
                        Intent mIntent = new Intent(LockerService.this, DaemonService.class);
                        startService(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // do tick count
                int runningTime = PreferenceHelper.getInt2("PREFERENCE_KEY_SERVICE_RUNNING_TIME", 0) + 1;
                PreferenceHelper.putInt("PREFERENCE_KEY_SERVICE_RUNNING_TIME", runningTime);
                PreferenceHelper.putLong("PREFERENCE_KEY_SERVICE_END_TIME", System.currentTimeMillis());
                // Defaulting to the current time makes a missing key give a difference of 0, so
                // nothing is reported. 24 * 3600 * 1000 = 86,400,000 ms, which is one day.
                long time = PreferenceHelper.getLong2("PREFERENCE_KEY_LAST_APPLY_SUCC_TIME", System.currentTimeMillis());
                if ((System.currentTimeMillis() - time) >= 24 * 3600 * 1000) {// haven't change theme for 1 day since the last time apply succ.
                    // report event if still have it apply current
                    String result = PreferenceHelper.getString2("PREFERENCE_KEY_LAST_APPLY_SUCC_EVENT", "");
                    if (!TextUtils.isEmpty(result)) {
                        // The saved JSON is parsed as an Event and reported only if its theme_id
                        // equals the currently applied theme.
                        Event event = new Gson().fromJson(result, Event.class);
                        if (event != null && event.getParams() != null) {
                            String eventName = event.getName();
                            String themeId = (String) event.getParams().get("theme_id");
                            if (eventName != null && ThemeManager.getAppliedThemeId().equals(themeId)) {
                                Logger.log("theme still use, will report");
                                EventReporter.reportEvent("still_" + eventName);
                                if (handler == null) {
                                    handler = new Handler(Looper.getMainLooper());
                                }
                                // A second event follows 1000 ms after the first on the main
                                // looper.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {// Report theme still use
                                        EventReporter.reportEvent("still_theme_apply_succ");
                                    }
                                }, 1000);
                                // Clearing the saved event makes the still-applied report fire at
                                // most once for each saved success.
                                PreferenceHelper.putString("PREFERENCE_KEY_LAST_APPLY_SUCC_EVENT", "");
                            }
                        }
                    }
                }
            } else {
                // 锁屏功能开关
                boolean enable = PreferenceHelper.getBoolean2(getString(R.string.enable_lock_fun), true);
                Log.v("LockScreenTag", "LockerService.onReceive enable lock = " + enable);
                if (!enable) {
                    return;
                }
                if (action.equals(Intent.ACTION_SCREEN_OFF)) { // 屏幕已关闭
                    Log.v("LockScreen", "LockerService: SCREEN_OFF");
                    // Screen-off during an alarm or call defers the lock screen; otherwise it is
                    // shown right away so it is ready for the next wake.
                    if (alarming || callState != TelephonyManager.CALL_STATE_IDLE)
                        setShouldDelayShow();
                    else
                        tryShowLockScreen();
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) { // 屏幕已打开
                    Log.v("LockScreen", "LockerService: SCREEN_ON");
                    // 在点亮屏幕的时候禁用系统锁屏
                    if (BaseApplication.getInstance().isKeyguardDisableEnabled()) {
                        KeyguardUtil.disableKeyguard(LockerService.this);
                    }
                    attachLock();
                    LockScreenManager.getInstance().updateLockScreen();
                } else if (action.equals("com.android.deskclock.ALARM_ALERT")) { // 闹钟已拉响
                    // The lock screen is hidden during the alarm and marked to return when the
                    // alarm is dismissed or done.
                    alarming = true;
                    setShouldDelayShow();
                } else if (action.equals("com.android.deskclock.ALARM_DISMISS")
                        || action.equals("com.android.deskclock.ALARM_DONE"))
                // 闹钟已被忽略
                {
                    // Replays a deferred show; a call still in progress keeps tryShowLockScreen
                    // from showing.
                    alarming = false;
                    checkDelayShow();
                } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) { // 手机已启动
                    // Shown after boot only when BootUtils.shouldLockOnBoot allows it.
                    if (BootUtils.shouldLockOnBoot()) {
                        Log.v("LockScreen", "LockerService: ACTION_BOOT_COMPLETED");
                        tryShowLockScreen();
                    }
                } else if (action.equals(Intent.ACTION_USER_PRESENT)) // 用户解锁后
                {
                    Log.v("LockScreen", "LockerService: USER_PRESENT");
                    // Reattaches after the user passes the system keyguard, since the unlock
                    // handler detaches it.
                    attachLock();
                }
                Log.v("LockScreenTag", "LockerService.onReceive state: " + " alarming = " + alarming + ", callState = "
                        + callState);
            }

        }
    }

    /**
     * 电话拨打监听
     */
    public class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An EXTRA_STATE string that is absent or unrecognized leaves callState as it was, and
            // the switch still acts on the old value.
            final String action = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(action)) {// 来电
                callState = TelephonyManager.CALL_STATE_RINGING;
            }
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(action)) { // 空闲
                callState = TelephonyManager.CALL_STATE_IDLE;
            }
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(action)) { // 通话中
                callState = TelephonyManager.CALL_STATE_OFFHOOK;
            }
            // Idle replays a deferred show; ringing or off-hook hides a visible lock screen and
            // marks it pending.
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE: // 空闲
                    checkDelayShow();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
                case TelephonyManager.CALL_STATE_RINGING: // 铃响
                    if (LockScreenManager.getInstance().isShowing()) {
                        setShouldDelayShow();
                    }
                    break;
            }
        }
    }

    /**
     * 电话状态
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Same decision as PhoneStateReceiver, but driven by the TelephonyManager callback. A
            // duplicate idle event does no harm, because checkDelayShow clears the flag on the
            // first.
            callState = state;
            Log.v("LockScreenTag", "LockerService..onCallStateChanged, " + callState);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    checkDelayShow();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (LockScreenManager.getInstance().isShowing()) {
                        setShouldDelayShow();
                    }
                    break;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        // The id has to equal the builder's "default" channel; calling this on every onCreate is
        // allowed because creating an existing channel id does not make a duplicate.
        String channelId = "default";
        String channelName = "默认通知";
        // IMPORTANCE_MIN with lights, vibration and sound turned off keeps the foreground
        // notification as unobtrusive as the platform allows.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
    }
}
