/*
 * Tracks which lock-screen theme is applied and which theme ids count as unlocked, keeping both in
 * PreferenceHelper. Storage calls are forwarded to app.theme.ThemeManager. applyTheme records the
 * time and sends a sticky broadcast. Only when the id differs from the stored one does it report
 * the old theme's usage time, mark a real theme as applied, store the new id and broadcast the
 * change. The unlocked ids live in the unlockedIds JSONArray; getUnlockedThemeIds rebuilds it from
 * preferences, synced theme packages and stored theme ids, and saveUnlockedIds writes it back as
 * {"idList": [...]}.
 */
package app.install;

import android.content.Intent;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;
import com.yy.only.diy.model.ThemePackageModel;

import app.report.ThemeEventReporter;
import app.session.manager.SessionManager;
import app.theme.PreferenceHelper;
import app.util.FilePaths;
import app.util.ThemeApplyReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManager {

    public static ThemeManager instance;

    /**
     * put appends without checking, so the array can hold the same id more than once;
     * getUnlockedThemeIds only removes repeats from the list it returns.
     */
    public JSONArray unlockedIds = new JSONArray();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * 获取当前使用的锁屏主题id
     */
    public static String getAppliedThemeId() {
        // "NO_THEME_ID" when nothing has been applied; applyTheme does not treat that value as a
        // real theme.
        return PreferenceHelper.getString2("PREFERENCE_KEY_APPLYED_THEME_ID_V2", "NO_THEME_ID");
    }

    /**
     * 获取当前使用的锁屏主题wallpapreid
     */
    public static String getAppliedWallpaperId() {
        String themeId = getAppliedThemeId();
        // replace removes every occurrence of the prefix, so "wallpaper-42" becomes "42"; ids
        // without it come back unchanged.
        return themeId.replace("wallpaper-", "");
    }

    public static boolean isThemeApplied(ThemeModel themeModel) {
        if (themeModel == null) {
            return false;
        }
        String appliedThemeId = getAppliedThemeId();
        // Matches on the exact id string; a null model is never applied.
        return themeModel.getThemeID().equals(appliedThemeId);
    }

    /**
     * 应用锁屏主题的函数
     */
    public static void applyTheme(String themeId) {
        // Empty ids and the two marker ids "NO_THEME_ID" and "NEW_THEME_ID" are not real themes.
        boolean isRealTheme = !TextUtils.isEmpty(themeId) && !"NO_THEME_ID".equals(themeId) && !
                "NEW_THEME_ID".equals(themeId);
        long appliedTime = System.currentTimeMillis();

        // The time and the sticky broadcast are sent even when the id does not change.
        PreferenceHelper.putLong("PREFERENCE_KEY_APPLIED_THEME_TIME", appliedTime);
        Intent intent = new Intent();
        intent.setAction("com.yy.only.intent.action.ONLY_LOCK_SCREEN_THEME_APPLIED");
        intent.putExtra("EXTRA_SENDER_PACKAGE", BaseApplication.getInstance().getPackageName());
        intent.putExtra("EXTRA_APPLIED_THEME_ID", themeId);
        intent.putExtra("EXTRA_APPLIED_THEME_TIME", appliedTime);
        // Sticky, so receivers that register later still get the last applied id and time.
        BaseApplication.getInstance().sendStickyBroadcast(intent);

        // Read before the new id is stored below; otherwise the change check and the usage report
        // would see the new id.
        String oldThemeId = getAppliedThemeId();
        boolean themeIdChanged =(oldThemeId.compareTo(themeId)!=0);
        if (!themeIdChanged) {
            return;
        }

        if (ThemeManager.getInstance().findThemeById(oldThemeId)!=null) {
            // If no start time is stored, start defaults to now and the reported usage is 0
            // minutes.
            long start = PreferenceHelper.getLong2("PREFERENCE_THEME_USE_START_TIME", System.currentTimeMillis());
            long now = System.currentTimeMillis();
            if (start <= now) {
                // Whole minutes with truncation. A start at 10:00:00 and now at 11:30:30 gives
                // 5430000 ms, then 5430 s, then 90 minutes. The start <= now check skips a clock
                // that has gone backwards.
                long timeUsed = (now - start) / 1000 / 60;
                MobclickAgent.onEventValue(BaseApplication.getInstance(), "theme_use_duration", null, (int) timeUsed);
            }
        }
        if (isRealTheme) {
            ThemeEventReporter.getInstance().reportApplySucceeded(BaseApplication.getInstance(),themeId);
            PreferenceHelper.putLong("PREFERENCE_THEME_USE_START_TIME", System.currentTimeMillis());
            PreferenceHelper.putBoolean("PREFERENCE_KEY_APPLY_THEME_SUCCESS", true);
        }
        if (isRealTheme) {
            ThemeModel model = ThemeManager.getInstance().findThemeById(themeId);
            if (model != null) {
                app.theme.ThemeManager.updateTheme(model);
            }
        }
        // Stored only after the usage report, which needed the old id.
        PreferenceHelper.putString("PREFERENCE_KEY_APPLYED_THEME_ID_V2", themeId);
        Intent applyChangeIntent = new Intent("com.yy.only.ACTION_APPLY_THEME_CHANGED");
        BaseApplication.getInstance().sendBroadcast(applyChangeIntent);

        if (isRealTheme) {
            // A real theme switches on the preference named by the enable_lock_fun string
            // resource; any other id clears the apply record instead.
            PreferenceHelper.putBoolean(BaseApplication.getInstance().getString(R.string.enable_lock_fun), true);
        }else {
            ThemeApplyReporter.getInstance().clearRecord();
        }
    }

    public ThemeModel createTheme(StageModel stage, String themeId) {
        return createThemeModel(stage, themeId, false);
    }

    /**
     * Sets packDirType to 3 when external storage is mounted and to 2 otherwise, then stores the
     * theme with its stage.
     */
    public ThemeModel createThemeModel(StageModel stage, String themeId, boolean isAdded) {
        ThemeModel theme = new ThemeModel();
        theme.themeID = themeId;
        if (FilePaths.isExternalStorageMounted()) {
            theme.packDirType = 3;
        } else {
            theme.packDirType = 2;
        }
        theme.setStageModel(stage);
        boolean inserted = app.theme.ThemeManager.insert(theme);
        if (!inserted) {
            // 已经存在，保存
            app.theme.ThemeManager.saveThemeStage(theme);
        }
        return theme;
    }

    public void addThemeId(String themeId) {
        app.theme.ThemeManager.addThemeId(themeId);
    }

    /**
     * Appends the id and persists the whole array at once.
     */
    public void addUnlockedId(String themeId) {
        unlockedIds.put(themeId);
        saveUnlockedIds();
    }

    public void deleteThemeId(String themeId) {
        app.theme.ThemeManager.deleteThemeId(themeId);
    }

    /**
     * Deletes through a model that carries only the id, then removes the id from the id list.
     */
    public void deleteTheme(String themeID) {
        ThemeModel themeModel = new ThemeModel();
        themeModel.themeID = themeID;
        app.theme.ThemeManager.delete(themeModel);
        deleteThemeId(themeID);
    }

    public ArrayList<String> getThemeIds() {
        return app.theme.ThemeManager.getThemeIds();
    }

    public int getThemeCount() {
        return app.theme.ThemeManager.getThemeCount();
    }

    public ThemeModel loadThemeById(String id) {
        return app.theme.ThemeManager.findThemeWithStage(id);
    }

    public ThemeModel findThemeById(String id) {
        return app.theme.ThemeManager.findThemeById(id);
    }

    /**
     * Merges three sources into unlockedIds: the saved list, synced theme packages and stored
     * theme ids. It returns them without repeats, in first-seen order.
     */
    public ArrayList<String> getUnlockedThemeIds() {
        ArrayList<String> themeIdList = new ArrayList<String>();
        String idList = PreferenceHelper.getString2("AD_UNLOCK_THEME_ID_LIST", "");
        if (!TextUtils.isEmpty(idList)) {
            try {
                // On a parse error, unlockedIds keeps whatever it already held.
                JSONObject jsonObject = new JSONObject(idList);
                unlockedIds = jsonObject.getJSONArray("idList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<ThemePackageModel> themePackageList = SessionManager.getInstance().getThemeSyncCollection().copyThemes();
        for (int i = 0; i < themePackageList.size(); i++) {
            unlockedIds.put(themePackageList.get(i).getThemeID());
        }

        List<String> unlockedList = getThemeIds();
        for (int i = 0; i < unlockedList.size(); i++) {
            unlockedIds.put(unlockedList.get(i));
        }

        // The flag defaults to true, so the merged array is persisted on the first call only;
        // later calls merge in memory.
        if (PreferenceHelper.getBoolean2("ADD_MY_THEME_TO_UNLOCK", true)) {
            saveUnlockedIds();
            PreferenceHelper.putBoolean("ADD_MY_THEME_TO_UNLOCK", false);
        }

        try {
            for (int i = 0, len = unlockedIds.length(); i < len; i++) {
                String id  = unlockedIds.getString(i);
                // contains keeps the first occurrence of each id and drops later repeats.
                if (!themeIdList.contains(id)) {
                    themeIdList.add(id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return themeIdList;
    }

    /**
     * Writes the same idList shape and key that getUnlockedThemeIds reads.
     */
    public void saveUnlockedIds() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idList", unlockedIds);
            PreferenceHelper.putString("AD_UNLOCK_THEME_ID_LIST", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
