package com.netease.youliao.newsfeeds.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Stands in for the NetEase Youliao news UI's image loader (not served): loads a picture from
 * its URL into the view, with Picasso.
 */
public class NosGlideUtil {

    public static void setImageViewTarget(Context context, ImageView imageView, String url, int width, int height) {
        setCoverTarget(context, imageView, url);
    }

    /**
     * The large-picture form; the picture is loaded the same way.
     */
    public static void setImageViewTarget(Context context, ImageView imageView, String url, int width, int height,
            boolean large) {
        setCoverTarget(context, imageView, url);
    }

    public static void setCoverTarget(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        Picasso.with(context).load(url).into(imageView);
    }
}
