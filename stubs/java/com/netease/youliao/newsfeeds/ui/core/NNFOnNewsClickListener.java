package com.netease.youliao.newsfeeds.ui.core;

import android.content.Context;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

/**
 * Stands in for the NetEase Youliao news UI's page callback (not served): told before a news page
 * opens a news item; true when the app opened it itself.
 */
public interface NNFOnNewsClickListener {

    boolean onNewsClick(Context context, NNFNewsInfo newsInfo);
}
