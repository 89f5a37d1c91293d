package com.yy.only.activity;

import android.content.Context;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.ui.core.NNFOnNewsClickListener;

/**
 * Told before the article page opens a related news item: the page opens it itself.
 */
public class ArticleWebListener implements NNFOnNewsClickListener {
    public NewsDetailActivity activity;

    public ArticleWebListener(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNewsClick(Context context, NNFNewsInfo newsInfo) {
        return false;
    }
}
