package com.netease.youliao.newsfeeds.ui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stands in for the NetEase Youliao news UI's feedback toast (not served).
 */
public class FeedbackToastUtil {

    public static void makeLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
