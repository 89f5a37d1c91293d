/*
 * Implements NewsManager on top of the news feed SDK. getNewsView() creates and stores one
 * NewsRecyclerView. The refresh, header, listener and clear methods forward to that view and do
 * nothing before it exists or after onDestroy() drops it. init() checks the config for an appid
 * and secret and builds the SDK only if getInstance() gives null or throws.
 * createNotificationNews() is gated on a non-empty notice_news_poptime and starts a
 * NotificationNewsView load.
 */
package com.yy.only.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.netease.youliao.newsfeeds.core.NNewsFeedsSDK;
import com.yy.only.activity.NewsFeedActivity;
import com.yy.only.base.config.Config.News;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.manager.OnLoadNewsListener;
import com.yy.only.base.manager.NewsManager;
import app.util.LockScreenManager;

public class YouliaoNewsManager implements NewsManager {
    /**
     * This holds the view from the latest getNewsView() call; each call replaces it, and
     * onDestroy() sets it to null.
     */
    private NewsRecyclerView mNewsRecyclerView;

    @Override
    public View getNewsView(Context context) {
        mNewsRecyclerView = new NewsRecyclerView(context);
        return mNewsRecyclerView;
    }

    @Override
    public void refreshNews() {
        if (mNewsRecyclerView != null) {
            mNewsRecyclerView.refresh();
        }
    }

    @Override
    public void setHeaderView(View headerView) {
        if (mNewsRecyclerView != null) {
            mNewsRecyclerView.setHeaderView(headerView);
        }
    }

    @Override
    public void openNewsActivity(Context context) {
        Intent intent = new Intent(context, NewsFeedActivity.class);
        LockScreenManager.getInstance().startActivity(intent, false);
    }

    @Override
    public void createNotificationNews(Context context) {
        News config = ConfigManager.getInstance().getNewsCfg();
        // Only whether notice_news_poptime is empty is checked here; its value is not read.
        if (config == null || TextUtils.isEmpty(config.notice_news_poptime)) {
            return;
        }
        // The view is never attached to a window here; it only drives the load and posts the
        // notification.
        new NotificationNewsView(context).load();
    }

    @Override
    public void setOnLoadNewsListener(OnLoadNewsListener onLoadNewsListener) {
        if (mNewsRecyclerView != null) {
            mNewsRecyclerView.setOnLoadNewsListener(onLoadNewsListener);
        }
    }

    @Override
    public void clearNews() {
        if (mNewsRecyclerView != null) {
            mNewsRecyclerView.clear();
        }
    }

    @Override
    public boolean init(Context context) {
        News config = ConfigManager.getInstance().getNewsCfg();
        // A false return tells callers such as NotificationNewsView not to make SDK requests.
        if (config == null || TextUtils.isEmpty(config.appid) || TextUtils.isEmpty(config.secret)) {
            return false;
        }
        boolean serverInited = false;
        // A NullPointerException from getInstance() is treated the same as a null instance: the
        // SDK counts as not started.
        try {
            NNewsFeedsSDK sdk = NNewsFeedsSDK.getInstance();
            if (sdk != null) {
                serverInited = true;
            }
        } catch (NullPointerException e) {
        }
        if (!serverInited) {
            // build() is called for its effect; the builder's result is not kept.
            final NNewsFeedsSDK.Builder builder = new NNewsFeedsSDK.Builder();
            builder.setContext(context)
                    .setAppKey(config.appid)
                    .setAppSecret(config.secret)
                    .setLogLevel(5)
                    .build();
        }
        // Returns true whether the SDK was already running or was just built.
        return true;
    }

    @Override
    public void onDestroy() {
        // The list is cleared before the reference is dropped; after this, the forwarding methods
        // do nothing.
        clearNews();
        mNewsRecyclerView = null;
    }
}
