package com.netease.youliao.newsfeeds.report;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

/**
 * Stands in for the NetEase Youliao news SDK's tracker (not served): reports exposures, clicks
 * and feedback to the news service, which records nothing here.
 */
public class NNFTracker {

    private static final NNFTracker INSTANCE = new NNFTracker();

    public static NNFTracker getInstance() {
        return INSTANCE;
    }

    public void trackNewsExposure(NNFNewsInfo info) {
    }

    public void trackNewsClick(NNFNewsInfo info) {
    }

    public void trackNewsFeedback(NNFNewsInfo info, String[] reasons) {
    }
}
