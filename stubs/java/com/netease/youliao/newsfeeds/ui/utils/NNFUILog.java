package com.netease.youliao.newsfeeds.ui.utils;

import android.util.Log;

/**
 * Stands in for the NetEase Youliao news UI's log (not served).
 */
public class NNFUILog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
