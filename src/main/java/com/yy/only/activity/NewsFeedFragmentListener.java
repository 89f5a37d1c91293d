package com.yy.only.activity;

import android.content.Context;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.ui.core.NNFOnNewsClickListener;

/**
 * Told before the feed opens a news item. The feed screen is paused by the item's own page, so
 * that pause must not bring the lock screen back; the page itself is opened by the feed.
 */
public class NewsFeedFragmentListener implements NNFOnNewsClickListener {
    public NewsFeedActivity activity;

    public NewsFeedFragmentListener(NewsFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNewsClick(Context context, NNFNewsInfo newsInfo) {
        activity.skipLockScreen = true;
        return false;
    }
}
