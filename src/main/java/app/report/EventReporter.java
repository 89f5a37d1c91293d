/*
 * Static helpers that send analytics events through MobclickAgent, using the application instance
 * as context. Most methods pair a fixed event id with a map of string attributes, such as a
 * package name or theme id. Some reports fire only once: reportLaunchOnce is gated by a preference
 * flag, and reportNewUser by a marker directory from DeviceUtils. reportRunByApp counts the
 * calendar days on which the user launches the app, for days 1 to 7. It keeps the day count and
 * the last time in preferences and measures the gap with daysBetween.
 */
package app.report;

import android.os.Build;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.ad.model.AppModel;

import app.theme.PreferenceHelper;
import app.util.DeviceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EventReporter {

    /**
     * Returns the signed count of calendar days from smdate to bdate. Both dates are truncated to
     * local midnight, then the millisecond gap is divided by 86,400,000 and rounded, which absorbs
     * 23- or 25-hour days around daylight-saving changes. For example, Monday 23:50 to Tuesday
     * 00:10 gives 1, and an earlier bdate gives a negative count.
     */
    public static long daysBetween(Date smdate, Date bdate) {
        Calendar cSM = Calendar.getInstance();
        cSM.setTime(smdate);
        cSM.set(Calendar.HOUR_OF_DAY, 0);
        cSM.set(Calendar.MINUTE, 0);
        cSM.set(Calendar.SECOND, 0);
        cSM.set(Calendar.MILLISECOND, 0);

        Calendar cBDate = Calendar.getInstance();
        cBDate.setTime(bdate);
        cBDate.set(Calendar.HOUR_OF_DAY, 0);
        cBDate.set(Calendar.MINUTE, 0);
        cBDate.set(Calendar.SECOND, 0);
        cBDate.set(Calendar.MILLISECOND, 0);

        long between_days = Math.round((cBDate.getTime().getTime() - cSM.getTime().getTime()) / (double) (1000 * 3600 * 24));

        return between_days;
    }

    public static void reportEvent(final String success, final String fail, boolean cond) {
        // Sends success when cond is true and fail otherwise.
        MobclickAgent.onEvent(BaseApplication.getInstance(), cond ? success : fail);
    }

    public static void reportEvent(final String event) {
        MobclickAgent.onEvent(BaseApplication.getInstance(), event);
    }

    public static void reportEvent(String event, HashMap<String, String> map) {
        MobclickAgent.onEvent(BaseApplication.getInstance(), event, map);
    }

    public static void reportAppDownload(AppModel app) {
        HashMap<String, String> map = new HashMap<>();
        // The "" + prefix turns a null package name into the string "null" instead of putting a
        // null value in the map.
        map.put("app_package_id", "" + app.getPackageName());
        reportEvent("app_download", map);
    }

    public static void reportAppDownloadSuccess(AppModel app) {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_package_id", "" + app.getPackageName());
        reportEvent("app_download_succ", map);
    }

    public static void reportAppInstall(AppModel app) {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_package_id", "" + app.getPackageName());
        reportEvent("app_install", map);
    }

    public static void reportAppInstallSuccess(AppModel app) {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_package_id", "" + app.getPackageName());
        reportEvent("app_install_succ", map);
    }

    public static void reportLaunchOnce(String event) {
        // The preference key is fixed whatever event is passed, so only the first call ever
        // reports; every later call is suppressed, even with a different event name.
        if (!PreferenceHelper.getBoolean2("PREFERENCE_DID_REPORT_LAUNCH", false)) {
            MobclickAgent.onEvent(BaseApplication.getInstance(), event);
            PreferenceHelper.putBoolean("PREFERENCE_DID_REPORT_LAUNCH", true);
        }
    }

    public static void reportNewUser() {
        // The marker directory records that this device has already reported. It is created only
        // after the event is sent, and reportRunByApp also reads it to tell returning users from
        // new ones.
        if (!DeviceUtils.hasDidReportDir()) {
            HashMap<String, String> map = new HashMap<String, String>();
            // If an attribute lookup throws, the event is still sent with whatever entries were
            // added before the failure.
            try {
                map.put("app_package_id", BaseApplication.getInstance().getPackageName());
                map.put("device_model", Build.MODEL);
                map.put("system_version", Build.VERSION.RELEASE);
                map.put("root_flag", DeviceUtils.isRooted() ? "ROOT" : "NOT_ROOT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            MobclickAgent.onEvent(BaseApplication.getInstance(), "new_user", map);

            DeviceUtils.ensureDidReportDir();
        }
    }

    public static void reportThemeShare(String themeId, String appType) {
        // A null or empty theme id sends nothing.
        if (TextUtils.isEmpty(themeId)) {
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("platform", appType);
        map.put("theme_id", themeId);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "theme_share", map);
    }

    public static void reportActivityOpen(int id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("activity_id", "" + id);
        reportEvent("activity_open", map);
    }

    public static void reportAppOpen(AppModel app) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_package_id", "" + app.getPackageName());
        reportEvent("app_open", map);
    }

    public static void reportDiyApplyThemeClick() {
        reportEvent("diy_phone_case_click_after_apply_theme");
    }

    public static void reportDiyApplyMenuClick() {
        reportEvent("diy_phone_case_click_apply_menu");
    }

    public static void reportDiyShareDialogClick() {
        reportEvent("diy_phone_case_click_share_dialog");
    }

    /**
     * 用户主动启动App的上报：第1~7个自然日，每跨过一个自然日天数加1
     */
    public static void reportRunByApp() {
        reportLaunchOnce("run_by_app");

        // The stored count means: 0 for not yet counted, 1 to 7 for the last reported day, and 8
        // for a returning user who is not tracked.
        int days = PreferenceHelper.getInt2("PREFERENCE_REPORT_RUN_BY_APP_DAYS", 0);

        long currentTime = System.currentTimeMillis();
        Date currentTimeDate = new Date(currentTime);
        // 第一次上报：从第一次launch之后，才计算天数
        if (days == 0) {
            // 新老用户：根据文件夹是否存在决定
            if (DeviceUtils.hasDidReportDir()) {// 老用户：设置为8
                // The value 8 falls outside both branches below, so every later call does nothing.
                days = 8;
                PreferenceHelper.putInt("PREFERENCE_REPORT_RUN_BY_APP_DAYS", days);
            } else {// 新用户：记录启动时间
                // 第1次启动，等于天数加1
                days = days + 1;
                MobclickAgent.onEvent(BaseApplication.getInstance(), "run_app_day" + days);
                PreferenceHelper.putInt("PREFERENCE_REPORT_RUN_BY_APP_DAYS", days);
                // 更新时间：即算做第1天的时间
                PreferenceHelper.putLong("PREFERENCE_LAST_REPORT_RUN_BY_APP_DAYS_TIME", currentTime);
            }
        } else if (days <= 7) {// 统计有效期为第7天
            // If no time was stored, the current time is used, which gives a gap of 0 days.
            long lastTime = PreferenceHelper.getLong2("PREFERENCE_LAST_REPORT_RUN_BY_APP_DAYS_TIME", currentTime);
            Date lastTimeDate = new Date(lastTime);
            long diffTime = currentTime - lastTime;
            // 非正常情况下
            if (diffTime < 0) {
                // If the clock moved backwards, nothing is reported and nothing is stored.
                return;
            }

            long diffDays = daysBetween(lastTimeDate, currentTimeDate);
            // Worked example: the stored day is 2, saved Monday 22:00, and the next launch is
            // Wednesday 09:00, so diffDays is 2 and run_app_day4 is sent. A launch later on the
            // same day gives diffDays 0 and resends the same day's event with a refreshed time.
            int currentDay = (int) (days + diffDays);
            if (currentDay > 7) {// 超过范围之后就不再上报了
                // The count and time are not updated here, so every later launch also lands past
                // day 7 and stays silent.
                return;
            }
            MobclickAgent.onEvent(BaseApplication.getInstance(), "run_app_day" + currentDay);
            // 更新天数
            PreferenceHelper.putInt("PREFERENCE_REPORT_RUN_BY_APP_DAYS", currentDay);
            // 更新时间：即算做当前天数的时间
            PreferenceHelper.putLong("PREFERENCE_LAST_REPORT_RUN_BY_APP_DAYS_TIME", currentTime);
        }
    }

    public static void reportRootStatus() {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            map.put("device_model", Build.MODEL);
            map.put("system_version", Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends 1 for a rooted device and 0 otherwise, as the event's numeric value.
        reportEventValue("user_is_root", DeviceUtils.isRooted() ? 1 : 0, map);
    }

    public static void reportEventValue(String eventId, int value, HashMap<String, String> map) {
        MobclickAgent.onEventValue(BaseApplication.getInstance(), eventId, map, value);
    }

    public static void reportEventValue(String eventId, int value) {
        MobclickAgent.onEventValue(BaseApplication.getInstance(), eventId, null, value);
    }
}
