package com.netease.youliao.newsfeeds.ui.utils;

import android.content.Context;

/**
 * Stands in for the NetEase Youliao news UI's screen sizes (not served), in pixels.
 */
public class ScreenUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
