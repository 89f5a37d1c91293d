package com.yy.only.activity;

import android.content.Context;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.ui.core.NNFOnNewsClickListener;

/**
 * Told before the picture set opens a related news item: the gallery opens it itself.
 */
public class PicSetGalleryListener implements NNFOnNewsClickListener {
    public NewsPicSetActivity activity;

    public PicSetGalleryListener(NewsPicSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNewsClick(Context context, NNFNewsInfo newsInfo) {
        return false;
    }
}
