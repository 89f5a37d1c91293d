/*
 * Shows one news item's title and source as two text lines in a vertical layout built in code,
 * with no XML layout. newInstance stores the item, listener and UI options on public fields and
 * hands the Bundle to setArguments unchanged. onCreateView creates the two TextViews and fills
 * them through showNewsInfo, and setNewsInfo refills them whenever a new item is given. Because
 * showNewsInfo waits until both the views and the item exist, the item may be set before or after
 * the view is created.
 */
package com.yy.only.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.ui.core.NNFOnNewsClickListener;
import com.netease.youliao.newsfeeds.ui.custom.NNFFeedsUIOption;

/**
 * The page of one news article: its title and source. The article's body comes from the news
 * service, which has none to give here. The listener is told of related news the page opens.
 */
public class NNFArticleWebFragment extends Fragment {
    public NNFNewsInfo newsInfo;
    public NNFOnNewsClickListener listener;
    public NNFFeedsUIOption uiOption;
    public TextView titleView;
    public TextView sourceView;

    public static NNFArticleWebFragment newInstance(NNFNewsInfo newsInfo, NNFOnNewsClickListener listener,
            Bundle arguments, NNFFeedsUIOption uiOption) {
        NNFArticleWebFragment fragment = new NNFArticleWebFragment();
        fragment.setArguments(arguments);
        fragment.newsInfo = newsInfo;
        fragment.listener = listener;
        fragment.uiOption = uiOption;
        return fragment;
    }

    public void setNewsInfo(NNFNewsInfo newsInfo) {
        this.newsInfo = newsInfo;
        showNewsInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels by scaling with the screen density, so a density of 2.0 gives
        // 32 px; the int cast drops any fraction, so a density of 1.33 gives 21 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(getContext());
        // A single-argument setTextSize takes the size in sp, so the title scales with the user's
        // font setting.
        titleView.setTextSize(20);
        sourceView = new TextView(getContext());
        layout.addView(titleView);
        layout.addView(sourceView);
        // Covers an item that was set through newInstance or setNewsInfo before the views existed,
        // since that earlier call wrote nothing.
        showNewsInfo();
        return layout;
    }

    public final void showNewsInfo() {
        // Only titleView is checked, because onCreateView creates sourceView in the same step, so
        // a non-null title implies a non-null source view.
        if (titleView != null && newsInfo != null) {
            titleView.setText(newsInfo.title);
            sourceView.setText(newsInfo.source);
        }
    }
}
