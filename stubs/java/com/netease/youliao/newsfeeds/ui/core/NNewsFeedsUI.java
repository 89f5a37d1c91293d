package com.netease.youliao.newsfeeds.ui.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

/**
 * Stands in for the NetEase Youliao news UI's page factory (not served). The news service has no
 * news to give here, so its pages show none and never call back.
 */
public class NNewsFeedsUI {

    public static NNFeedsFragment createFeedsFragment(NNFOnNewsClickListener listener, Bundle arguments) {
        NNFeedsFragment fragment = new NNFeedsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static Fragment createPicSetGalleryFragment(NNFNewsInfo newsInfo, NNFOnNewsClickListener listener,
            Bundle arguments) {
        NNFeedsFragment fragment = new NNFeedsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
