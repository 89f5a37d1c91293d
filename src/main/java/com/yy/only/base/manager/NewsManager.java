package com.yy.only.base.manager;

import android.content.Context;
import android.view.View;

/**
 * The news feed as the app uses it: a list view to show, refreshed and cleared on demand, the
 * full feed screen, and the news notification on the lock screen. init returns false when the
 * news service is not configured.
 */
public interface NewsManager {
    View getNewsView(Context context);

    void refreshNews();

    void setHeaderView(View headerView);

    void openNewsActivity(Context context);

    void createNotificationNews(Context context);

    void setOnLoadNewsListener(OnLoadNewsListener onLoadNewsListener);

    void clearNews();

    boolean init(Context context);

    void onDestroy();
}
