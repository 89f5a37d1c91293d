package com.netease.youliao.newsfeeds.ui.core.feeds.contract;

import android.view.View;

import com.netease.youliao.newsfeeds.model.NNFChannelInfo;

/**
 * Stands in for the NetEase Youliao news UI's list view contract (not served): what a news list
 * presenter asks of the view that shows its list.
 */
public interface NewsListContractView {

    void setRefreshComplete(boolean success, boolean isLoadMore);

    void updateNewsListView(int position, boolean isAddPosition, boolean more);

    void toastErrorMessage(boolean toast);

    void toastNoRecommendMessage(boolean toast);

    void toastInvalidMessage(boolean toast);

    void startAutoRefresh();

    int getChannelPosition();

    NNFChannelInfo getChannelInfo();

    boolean isFirstLoad();

    void initErrorView(int errorCode, String errorTips);

    void initErrorView(int errorCode, int errorTipsResId);

    void showBlankView(boolean show);

    void showErrorView(boolean show);

    void setReloadClickListener(View.OnClickListener onClickListener);

    String getHistoryTips();

    String getBottomTips();
}
