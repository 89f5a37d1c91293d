package com.yy.only.base.manager;

/**
 * Follows the news list's loading: a load starts (on an empty list or not), a load ends (the
 * list is empty or not, more pages or not), and the list asks its host to show the header's
 * refreshing state.
 */
public interface OnLoadNewsListener {
    void onLoadStart(boolean empty);

    void onLoadFinish(boolean empty, boolean hasMore);

    void headerRefreshing();
}
