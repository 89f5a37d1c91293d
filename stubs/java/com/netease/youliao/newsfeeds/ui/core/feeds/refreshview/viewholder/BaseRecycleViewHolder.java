package com.netease.youliao.newsfeeds.ui.core.feeds.refreshview.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.youliao.newsfeeds.ui.core.WrapNewsInfo;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TRecyclerViewHolder;

/**
 * Stands in for the NetEase Youliao news UI's news row holder (not served): a tap on the row
 * sends "onClick" with its news item through the adapter. Ad rows send their own.
 */
public abstract class BaseRecycleViewHolder extends TRecyclerViewHolder<WrapNewsInfo> implements View.OnClickListener {

    protected WrapNewsInfo mWrapNewsInfo;

    public BaseRecycleViewHolder(View view, Context context, RecyclerView recyclerView) {
        super(view, context, recyclerView);
    }

    @Override
    public void inflate() {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == view && mWrapNewsInfo != null && mWrapNewsInfo.newsInfo != null
                && !"ad".equals(mWrapNewsInfo.newsInfo.infoType)) {
            getTRecyclerViewAdapter().onEventNotify("onClick", view, getAdapterPosition(), mWrapNewsInfo.newsInfo);
        }
    }
}
