/*
 * Fixed table of ordered theme event funnels. getPreviousThemeEvent tells callers which event must
 * come just before a given one. The first four rows start from the *_1 entry events and the last
 * four from the *_2 ones.
 */
package app.report;

public class ThemeEventChain {
    /**
     * Each row is one funnel, read left to right. Its first element is an entry event with no
     * predecessor, and several rows share the same entry event.
     */
    public static final String[][] THEME_EVENTS = {
            {"theme_view_1", "theme_apply_a", "theme_apply_succ_a", "theme_unlock_a"},
            {"theme_view_1", "theme_edit_b", "theme_save_b", "theme_apply_b", "theme_apply_succ_b", "theme_unlock_b", "theme_share_b"},
            {"theme_view_1", "theme_share_c"},
            {"theme_create_1", "theme_save_d", "theme_apply_d", "theme_apply_succ_d", "theme_unlock_d", "theme_share_d"},

            {"theme_view_2", "theme_apply_h", "theme_apply_succ_h", "theme_unlock_h"},
            {"theme_view_2", "theme_edit_i", "theme_save_i", "theme_apply_i", "theme_apply_succ_i", "theme_unlock_i", "theme_share_i"},
            {"theme_view_2", "theme_share_j"},
            {"theme_create_2", "theme_save_k", "theme_apply_k", "theme_apply_succ_k", "theme_unlock_k", "theme_share_k"}
    };

    public static String getPreviousThemeEvent(String eventName) {
        if (eventName == null) {
            return null;
        }

        // Rows are searched in order and the first match wins. Every name after position 0 is
        // unique to one row, so its predecessor is unambiguous. For example, "theme_save_b" gives
        // "theme_edit_b", and "theme_view_1" gives null.
        for (int i = 0; i < THEME_EVENTS.length; i++) {
            String[] events = THEME_EVENTS[i];
            for (int j = 0; j < events.length; j++) {
                if (events[j].equals(eventName)) {
                    if (j == 0) {
                        return null;
                    } else {
                        return events[j - 1];
                    }
                }
            }
        }
        // An unknown name also gives null, which callers treat the same as an entry event with no
        // prerequisite.
        return null;
    }
}
