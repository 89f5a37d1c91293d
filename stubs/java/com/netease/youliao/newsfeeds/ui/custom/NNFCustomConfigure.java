package com.netease.youliao.newsfeeds.ui.custom;

import com.netease.youliao.newsfeeds.ui.custom.func.NNFArticleFuncOption;

/**
 * Stands in for the NetEase Youliao news UI's settings (not served): the list look and the
 * article page options.
 */
public class NNFCustomConfigure {

    private static final NNFCustomConfigure INSTANCE = new NNFCustomConfigure();

    public NNFFeedsUIOption feedsUIOption = new NNFFeedsUIOption();
    public NNFArticleFuncOption articleFuncOption = new NNFArticleFuncOption();

    public static NNFCustomConfigure getInstance() {
        return INSTANCE;
    }
}
