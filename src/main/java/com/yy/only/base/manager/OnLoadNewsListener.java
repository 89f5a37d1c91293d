package com.yy.only.base.manager;

/**
 * Told of the news list's loading, so the page around it can show its state.
 */
public interface OnLoadNewsListener {
    void onLoadStart(boolean empty);

    void onLoadFinish(boolean empty, boolean hasMore);

    /**
     * The list was scrolled back to the top and refreshes from its header.
     */
    void headerRefreshing();
}
