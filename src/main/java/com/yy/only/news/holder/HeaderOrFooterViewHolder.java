package com.yy.only.news.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TRecyclerViewHolder;

/**
 * Holds the feed's header or footer view as it is; it shows no news item.
 */
public class HeaderOrFooterViewHolder extends TRecyclerViewHolder {

    public HeaderOrFooterViewHolder(View view, Context context, RecyclerView recyclerView) {
        super(view, context, recyclerView);
    }

    @Override
    public void inflate() {
    }

    @Override
    public void refresh(TAdapterItem item) {
    }
}
