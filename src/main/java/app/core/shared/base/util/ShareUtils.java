package app.core.shared.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Query values for the share counter on the content server.
 */
public class ShareUtils {

    /** The session id as the "mid" value of the share counter's query. */
    public static String buildShareParam(String sessionId) {
        try {
            return URLEncoder.encode(sessionId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return sessionId;
        }
    }
}
