package com.netease.youliao.newsfeeds.ui.utils;

import java.util.Locale;

/**
 * Stands in for the NetEase Youliao news UI's text helpers (not served).
 */
public class StringUtil {

    /** A length in seconds as m:ss, or h:mm:ss from an hour on. */
    public static String getVideoDuration(int seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
