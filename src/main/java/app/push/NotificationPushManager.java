package app.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yy.only.base.config.Config;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.notification.NNewsAlarmReceiver;

import app.theme.PreferenceHelper;

/**
 * Keeps the news notification alarm in step with its setting: while news push is on, an alarm
 * sends ACTION_PUSH_NEWS to NNewsAlarmReceiver every push interval (minutes, from the news
 * config; an hour without one); when it is off, the alarm is cancelled.
 */
public class NotificationPushManager {
    private static final NotificationPushManager instance = new NotificationPushManager();

    public static NotificationPushManager getInstance() {
        return instance;
    }

    public void refresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NNewsAlarmReceiver.class);
        intent.setAction("ACTION_PUSH_NEWS");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (PreferenceHelper.getBoolean2("PREFS_KEY_NEWS_NOTIFICATION_PUSH", true)) {
            long interval = getPushIntervalMillis();
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                    interval, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    private long getPushIntervalMillis() {
        Config.News news = ConfigManager.getInstance().getNewsCfg();
        if (news != null && !TextUtils.isEmpty(news.push_interval)) {
            try {
                return Long.parseLong(news.push_interval.trim()) * 60 * 1000L;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return AlarmManager.INTERVAL_HOUR;
    }
}
