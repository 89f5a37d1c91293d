package com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.youliao.newsfeeds.ui.custom.NNFCustomConfigure;
import com.netease.youliao.newsfeeds.ui.custom.NNFFeedsUIOption;

/**
 * Stands in for the NetEase Youliao news UI's row holder (not served): built with its row view,
 * it looks up its views in inflate() and shows an item in refresh(). The feeds UI option gives
 * the list's colours and sizes.
 */
public abstract class TRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    protected View view;
    protected Context context;
    protected RecyclerView recyclerView;
    protected NNFFeedsUIOption nnfFeedsUIOption;

    public TRecyclerViewHolder(View view, Context context, RecyclerView recyclerView) {
        super(view);
        this.view = view;
        this.context = context;
        this.recyclerView = recyclerView;
        nnfFeedsUIOption = NNFCustomConfigure.getInstance().feedsUIOption;
        inflate();
    }

    public abstract void inflate();

    public abstract void refresh(TAdapterItem<T> item);

    public TRecyclerViewAdapter getTRecyclerViewAdapter() {
        return (TRecyclerViewAdapter) recyclerView.getAdapter();
    }
}
