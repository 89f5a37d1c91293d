package com.netease.youliao.newsfeeds.ui.base.utils;

import android.content.Context;

/**
 * Stands in for the NetEase Youliao news UI's resource reader (not served).
 */
public class ResourcesUtil {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }
}
