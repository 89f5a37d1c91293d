package com.yy.only.base.manager;

import android.content.Context;
import android.view.View;

/**
 * The news feed shown on the lock screen's news page and in the notification area.
 */
public interface NewsManager {
    /**
     * Sets up the news service from the app config; false when it is not configured.
     */
    boolean init(Context context);

    View getNewsView(Context context);

    void refreshNews();

    void setHeaderView(View headerView);

    void openNewsActivity(Context context);

    /**
     * Loads one news item as a card for the lock-screen notification area.
     */
    void createNotificationNews(Context context);

    void setOnLoadNewsListener(OnLoadNewsListener onLoadNewsListener);

    void clearNews();

    void onDestroy();
}
