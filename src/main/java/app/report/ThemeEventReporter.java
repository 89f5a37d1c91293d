/*
 * Sends theme funnel events to MobclickAgent and enforces their order through the shared
 * lastEvent. Each report method first sends a generic event, such as theme_apply, then picks the
 * new-user or returning-user funnel names using DeviceUtils.isNewUser. Entry events from
 * reportView and reportCreate are always recorded and become lastEvent. A later step is sent only
 * when lastEvent is its predecessor in ThemeEventChain. A step that matches nothing clears
 * lastEvent, so the funnel must restart from an entry event. reportApplySucceeded also saves the
 * matched event and the time in preferences.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.yy.only.base.report.Event;

import app.theme.PreferenceHelper;
import app.util.DeviceUtils;

public class ThemeEventReporter {
    public static ThemeEventReporter instance;
    /**
     * Holds the last funnel step sent; it is null at start and after any step that fails to match.
     * It is not persisted, so a new instance starts with no chain.
     */
    public Event lastEvent = null;

    /**
     * The single instance is created lazily under the class lock.
     */
    public static synchronized ThemeEventReporter getInstance() {
        if (instance == null) {
            instance = new ThemeEventReporter();
        }
        return instance;
    }

    public void recordEvent(Context context, Event event) {
        MobclickAgent.onEvent(context, event.getName(), event.getParams());
        // Unlike reportFirstAvailable, this sends and records with no predecessor check. Its
        // callers pass only entry events.
        lastEvent = event;
    }

    public final Event buildEvent(String eventName, final String themeId) {
        Event event = new Event();
        event.setName(eventName);
        // With a null themeId the event carries no theme_id parameter.
        if (themeId != null) {
            event.getParams().put("theme_id", themeId);
        }

        return event;
    }

    public void reportApply(Context context, String themeId) {
        Event event = buildEvent("theme_apply", themeId);
        MobclickAgent.onEvent(context, event.getName(), event.getParams());

        Event[] eventChain;
        boolean isNewUser = DeviceUtils.isNewUser();
        if (isNewUser) {
            // Candidates are tried in order, and the first whose predecessor equals lastEvent is
            // sent. For example, after theme_view_1, theme_apply_a matches; after theme_save_b,
            // theme_apply_b matches instead.
            eventChain = new Event[]{
                    buildEvent("theme_apply_a", themeId),
                    buildEvent("theme_apply_b", themeId),
                    buildEvent("theme_apply_d", themeId), };
        } else {
            eventChain = new Event[]{
                    buildEvent("theme_apply_h", themeId),
                    buildEvent("theme_apply_i", themeId),
                    buildEvent("theme_apply_k", themeId), };
        }

        reportFirstAvailable(context, eventChain);
    }

    public void reportApplySucceeded(Context context, String themeId) {
        Event event = buildEvent("theme_apply_succ", themeId);
        MobclickAgent.onEvent(context, event.getName(), event.getParams());

        Event[] eventChain;
        boolean isNewUser = DeviceUtils.isNewUser();
        if (isNewUser) {
            eventChain = new Event[]{
                    buildEvent("theme_apply_succ_a", themeId),
                    buildEvent("theme_apply_succ_b", themeId),
                    buildEvent("theme_apply_succ_d", themeId), };
        } else {
            eventChain = new Event[]{
                    buildEvent("theme_apply_succ_h", themeId),
                    buildEvent("theme_apply_succ_i", themeId),
                    buildEvent("theme_apply_succ_k", themeId), };
        }
        Event reportEvent = reportFirstAvailable(context, eventChain);
        // Only a matched funnel step is saved. Gson serializes the whole Event, and the save time
        // is stored beside it.
        if (reportEvent != null && !TextUtils.isEmpty(reportEvent.getName())) {
            PreferenceHelper.putString("PREFERENCE_KEY_LAST_APPLY_SUCC_EVENT", new Gson().toJson(reportEvent));
            PreferenceHelper.putLong("PREFERENCE_KEY_LAST_APPLY_SUCC_TIME", System.currentTimeMillis());
        }
    }

    public void reportCreate(Context context, String themeId) {
        Event event = buildEvent("theme_create", themeId);
        MobclickAgent.onEvent(context, event.getName(), event.getParams());

        boolean isNewUser = DeviceUtils.isNewUser();
        if (isNewUser) {
            // A create event always starts a new funnel, replacing whatever lastEvent was.
            recordEvent(context, buildEvent("theme_create_1", themeId));
        } else {
            recordEvent(context, buildEvent("theme_create_2", themeId));
        }
    }

    public void reportEdit(Context context, String themeId) {
        Event event = buildEvent("theme_edit", themeId);
        MobclickAgent.onEvent(context, event.getName(), event.getParams());
        boolean isNewUser = DeviceUtils.isNewUser();
        if (isNewUser) {
            // reportSingle sends theme_edit_b only when lastEvent is theme_view_1, and clears
            // lastEvent otherwise.
            reportSingle(context, buildEvent("theme_edit_b", themeId));
        } else {
            reportSingle(context, buildEvent("theme_edit_i", themeId));
        }
    }

    public void reportSave(Context context, String themeId, int diyCount) {
        Event event = buildEvent("theme_save", themeId);
        // diy_count is added only to the generic save event, not to the funnel steps.
        event.getParams().put("diy_count", diyCount + "");
        MobclickAgent.onEvent(context, event.getName(), event.getParams());

        Event[] eventChain;
        boolean isNewUser = DeviceUtils.isNewUser();
        if (isNewUser) {
            eventChain = new Event[]{
                    buildEvent("theme_save_b", themeId),
                    buildEvent("theme_save_d", themeId), };
        } else {
            eventChain = new Event[]{
                    buildEvent("theme_save_i", themeId),
                    buildEvent("theme_save_k", themeId), };
        }

        reportFirstAvailable(context, eventChain);
    }

    public void reportShare(Context context, final String themeId, final String appType) {
        // EventReporter skips the generic share event for an empty theme id, but the funnel step
        // below is still tried.
        EventReporter.reportThemeShare(themeId, appType);

        Event[] eventChain;
        boolean isNewUser = DeviceUtils.isNewUser();
        if (isNewUser) {
            // theme_share_c follows directly from theme_view_1, while theme_share_b and
            // theme_share_d follow their funnel's unlock step.
            eventChain = new Event[]{
                    buildEvent("theme_share_b", themeId),
                    buildEvent("theme_share_c", themeId),
                    buildEvent("theme_share_d", themeId),
            };
        } else {
            eventChain = new Event[]{
                    buildEvent("theme_share_i", themeId),
                    buildEvent("theme_share_j", themeId),
                    buildEvent("theme_share_k", themeId), };
        }

        reportFirstAvailable(context, eventChain);
    }

    public void reportUnlock(Context context, String themeId) {
        Event event = buildEvent("theme_unlock", themeId);
        MobclickAgent.onEvent(context, event.getName(), event.getParams());

        Event[] eventChain;
        boolean isNewUser = DeviceUtils.isNewUser();
        if (isNewUser) {
            eventChain = new Event[]{
                    buildEvent("theme_unlock_a", themeId),
                    buildEvent("theme_unlock_b", themeId),
                    buildEvent("theme_unlock_d", themeId), };
        } else {
            eventChain = new Event[]{
                    buildEvent("theme_unlock_h", themeId),
                    buildEvent("theme_unlock_i", themeId),
                    buildEvent("theme_unlock_k", themeId), };
        }

        reportFirstAvailable(context, eventChain);
    }

    public void reportView(Context context, String themeId) {
        Event event = buildEvent("theme_view", themeId);
        MobclickAgent.onEvent(context, event.getName(), event.getParams());

        boolean isNewUser = DeviceUtils.isNewUser();
        if (isNewUser) {
            recordEvent(context, buildEvent("theme_view_1", themeId));
        } else {
            recordEvent(context, buildEvent("theme_view_2", themeId));
        }
    }

    public Event reportFirstAvailable(Context context, Event[] eventChain) {
        // All candidates are checked against the same lastEvent, because it changes only when a
        // candidate is sent.
        for (Event event : eventChain) {
            String previousThemeEvent = ThemeEventChain.getPreviousThemeEvent(event.getName());
            boolean ok = true;
            // A null predecessor, meaning an entry event or a name not in the table, passes with
            // no check.
            if (previousThemeEvent != null) {
                if (lastEvent == null || !lastEvent.getName().equals(previousThemeEvent)) {
                    ok = false;
                }
            }
            if (ok) {
                MobclickAgent.onEvent(context, event.getName(), event.getParams());
                lastEvent = event;
                return event;
            }
        }
        // When nothing matches, the chain is broken: lastEvent is cleared and null is returned.
        // For example, an unlock with no preceding apply_succ means the next step must restart
        // from view or create.
        lastEvent = null;
        return null;
    }

    public void reportSingle(Context context, Event event) {
        String previousThemeEvent = ThemeEventChain.getPreviousThemeEvent(event.getName());
        if (previousThemeEvent != null) {
            if (lastEvent == null || !lastEvent.getName().equals(previousThemeEvent)) {
                // A mismatch clears lastEvent and sends nothing.
                lastEvent = null;
                return;
            }
        }
        MobclickAgent.onEvent(context, event.getName(), event.getParams());
        lastEvent = event;
    }
}
