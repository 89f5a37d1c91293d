package com.netease.youliao.newsfeeds.ui.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for the NetEase Youliao news UI's picture box sizes (not served): gives a view the
 * height that makes it width:height, once its width is known.
 */
public class LayoutParamsHelper {

    public static void resetParams3_2(View view) {
        resetParams(view, 3, 2);
    }

    public static void resetParams2_1(View view) {
        resetParams(view, 2, 1);
    }

    /** A video's box: 4:3 for playsize 1, otherwise 16:9. */
    public static void resetParams(View view, int playsize) {
        if (playsize == 1) {
            resetParams(view, 4, 3);
        } else {
            resetParams(view, 16, 9);
        }
    }

    private static void resetParams(final View view, final int width, final int height) {
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null && view.getWidth() > 0) {
                    params.height = view.getWidth() * height / width;
                    view.setLayoutParams(params);
                }
            }
        });
    }
}
