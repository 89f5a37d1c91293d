// Stand-in for the Youliao news SDK's article page (com.netease.youliao.newsfeeds, not served):
// the news content service is out of reach, so the page holds no article.
package com.netease.youliao.newsfeeds.ui.core.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

public class NNFArticleWebFragment extends Fragment {
    private NNFNewsInfo newsInfo;
    private Object listener;

    public static NNFArticleWebFragment newInstance(NNFNewsInfo newsInfo, Object listener, Object extra1, Object extra2) {
        NNFArticleWebFragment fragment = new NNFArticleWebFragment();
        fragment.newsInfo = newsInfo;
        fragment.listener = listener;
        return fragment;
    }

    public void setNewsInfo(NNFNewsInfo newsInfo) {
        this.newsInfo = newsInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
