package app.core.shared.base.util;

import java.util.UUID;

/**
 * Ids for one visit of a promotion page, so that its shares can be counted against it.
 */
public class SessionHelper {

    public static String createSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
