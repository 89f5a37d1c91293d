/*
 * Records which theme IDs the user has shared. The persisted set is loaded as JSON from
 * preferences when the singleton is built, and an in-memory recent set is kept alongside it.
 * addShare feeds both sets but schedules a delayed save only when an ID is new to the persisted
 * set. A caller can park an ID with setPendingShare and commit it later through flushPendingShare.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.only.base.BaseApplication;

import java.util.HashSet;

import android.text.TextUtils;

import app.theme.PreferenceHelper;

public class ThemeShareHistory {

    public HashSet<String> shareHistory = new HashSet<>();
    public HashSet<String> recentShares = new HashSet<>();
    public String pendingShare;
    /**
     * True while a delayed save is queued, so repeated changes share one write.
     */
    public boolean saveScheduled = false;

    public static ThemeShareHistory instance;

    public static ThemeShareHistory getInstance() {
        if (instance == null) {
            instance = new ThemeShareHistory();
        }

        return instance;
    }

    /**
     * An empty or unparseable stored value leaves the history empty; parse errors are swallowed.
     */
    public ThemeShareHistory() {
        String json = PreferenceHelper.getString2("PREFS_KEY_THEME_SHARE_HISTORY", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                HashSet<String> data = gson.fromJson(json, new TypeToken<HashSet<String>>() {
                }.getType());
                shareHistory.clear();
                shareHistory.addAll(data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null or empty pending ID is ignored; resetting it to "" makes a second flush a no-op.
     */
    public void flushPendingShare() {
        if (!TextUtils.isEmpty(pendingShare)) {
            addShare(pendingShare);
            pendingShare = "";
        }
    }

    /**
     * The recent set always takes the ID; a save is scheduled only when the persisted set did not
     * already hold it, so repeated shares cause no writes.
     */
    public void addShare(String id) {
        recentShares.add(id);
        if (shareHistory.add(id)) {
            scheduleSave();
        }
    }

    public boolean hasShared(String id) {
        return shareHistory.contains(id);
    }

    public boolean isRecentlyShared(String id) {
        return recentShares.contains(id);
    }

    /**
     * Drops the ID from the recent set only; the persisted history still reports it as shared.
     */
    public void removeRecentShare(String id) {
        recentShares.remove(id);
    }


    /**
     * While a save is queued, further calls do nothing. The write happens 3000 ms later and
     * serializes the set as it is then, so IDs added in the meantime are included. The flag is
     * cleared before writing, so later changes can queue a new save.
     */
    public final void scheduleSave() {
        if (!saveScheduled) {
            saveScheduled = true;
            BaseApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveScheduled = false;
                    PreferenceHelper.putString("PREFS_KEY_THEME_SHARE_HISTORY", new Gson().toJson(shareHistory));
                }
            }, 1000 * 3);
        }
    }

    public void setPendingShare(String id) {
        pendingShare = id;
    }

}
