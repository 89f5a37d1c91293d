/*
 * Reports a theme's use to the server once it has stayed applied for ten minutes, keeping a JSON
 * record in preferences so the wait carries over to the next construction. recordTheme stores the
 * theme with a timestamp and posts reportTask on the application's main handler; switching to
 * another theme clears the pending task first. The constructor restores the saved record and
 * reposts the task for the remaining time, and reportTask sends the count, resets the fields and
 * erases the record.
 */
package app.util;

import android.util.Log;

import app.remote.api.ApiRequests;
import app.theme.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.yy.only.base.BaseApplication;
import app.net.http.client.JsonCallback;

import android.text.TextUtils;
import org.json.JSONObject;

/**
 * 用户使用同一个主题超过10分钟后，上报该主题的使用
 */

public class ThemeApplyReporter {

    public String themeId = "NO_THEME_ID";
    /**
     * -1 means there is nothing to report; reportTask then skips the server call.
     */
    public long serverId = -1;

    public static ThemeApplyReporter instance;

    public static class ThemeApplyRecord {
        @SerializedName("themeId")
        public String themeId;

        @SerializedName("serverId")
        public long serverId;

        @SerializedName("applyTimestamp")
        public long applyTimestamp;
    }

    public static ThemeApplyReporter getInstance() {
        if (instance == null) {
            instance = new ThemeApplyReporter();
        }

        return instance;
    }

    // 初始化的时候从pref中读取上一次应用的主题和时间戳，并设置延迟上报
    public ThemeApplyReporter() {
        try {
            String jsonStringTemp = PreferenceHelper.getString2("PREFS_KEY_THEME_APPLY_REPORT_RECORD", "");
            if (!TextUtils.isEmpty(jsonStringTemp)) {
                Gson gson = new Gson();
                final ThemeApplyRecord themeApplyRecord = gson.fromJson(jsonStringTemp, ThemeApplyRecord.class);

                if (themeApplyRecord != null) {
                    themeId = themeApplyRecord.themeId;
                    serverId = themeApplyRecord.serverId;

                    // Waits only for the rest of the ten minutes, e.g. a record saved 4 minutes
                    // ago gives 600000 - 240000 = 360000 ms; past the threshold the delay clamps
                    // to 0. reportTask is already set because field initializers run before the
                    // constructor body.
                    BaseApplication.getInstance().getMainHandler().postDelayed(reportTask, Math.max(0, MIN_USE_TIME_THRESHOLD - (System.currentTimeMillis() - themeApplyRecord.applyTimestamp)));
                }
            }

        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * 600000 ms, ten minutes.
     */
    private static final long MIN_USE_TIME_THRESHOLD = 10 * 60 * 1000;

    public Runnable reportTask = new Runnable() {
        @Override
        public void run() {

            // 延迟上报
            if (serverId != -1) {
                ApiRequests.incrementThemeUseCount(serverId, new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        Log.i("reportThemeUse", data != null ? data.toString() : "");
                    }
                });
            }

            themeId = "";
            serverId = -1;

            PreferenceHelper.putString("PREFS_KEY_THEME_APPLY_REPORT_RECORD", "");
        }
    };

    public void clearRecord() {
        BaseApplication.getInstance().getMainHandler().removeCallbacks(reportTask);

        themeId = "NO_THEME_ID";
        serverId = -1;

        PreferenceHelper.putString("PREFS_KEY_THEME_APPLY_REPORT_RECORD", "");
    }

    public void recordTheme(String themeId, long serverId) {

        // Recording the current theme again does nothing, so its timer keeps running from the
        // first apply.
        if (this.themeId.compareTo(themeId) != 0) {
            clearRecord();

            // A theme without a server id is still saved, but with the reset values from
            // clearRecord and no scheduled report.
            if (serverId != -1) {
                this.themeId = themeId;
                this.serverId = serverId;

                BaseApplication.getInstance().getMainHandler().postDelayed(reportTask, MIN_USE_TIME_THRESHOLD);
            }

            ThemeApplyRecord record = new ThemeApplyRecord();
            record.themeId = this.themeId;
            record.serverId = this.serverId;
            record.applyTimestamp = System.currentTimeMillis();

            Gson gson = new Gson();
            String recordString = gson.toJson(record);
            PreferenceHelper.putString("PREFS_KEY_THEME_APPLY_REPORT_RECORD", recordString);
        }
    }
}
