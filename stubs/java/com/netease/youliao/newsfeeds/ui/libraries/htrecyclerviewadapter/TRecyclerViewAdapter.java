package com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.event.ItemEventListener;

import java.util.List;

/**
 * Stands in for the NetEase Youliao news UI's list adapter (not served): shows its items, each
 * through the holder class registered for the item's view type. A holder class declares a
 * static int resId (its layout) and a public (View, Context, RecyclerView) constructor. Row
 * events go on to the item event listener.
 */
public class TRecyclerViewAdapter extends RecyclerView.Adapter<TRecyclerViewHolder> implements ItemEventListener {

    protected Context mContext;
    protected List<TAdapterItem> mItems;
    protected SparseArray<Class<? extends TRecyclerViewHolder>> mViewHolders;
    private ItemEventListener itemEventListener;

    public TRecyclerViewAdapter(Context context, SparseArray<Class<? extends TRecyclerViewHolder>> viewHolders,
            List<TAdapterItem> items) {
        mContext = context;
        mViewHolders = viewHolders;
        mItems = items;
    }

    public void setItemEventListener(ItemEventListener listener) {
        itemEventListener = listener;
    }

    public void removeItem(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public TRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Class<? extends TRecyclerViewHolder> holderClass = mViewHolders.get(viewType);
        try {
            int layoutId = holderClass.getField("resId").getInt(null);
            View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            return holderClass.getConstructor(View.class, Context.class, RecyclerView.class)
                    .newInstance(view, mContext, parent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no holder for view type " + viewType, e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(TRecyclerViewHolder holder, int position) {
        holder.refresh(mItems.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public boolean onEventNotify(String eventName, View notifyView, int idx, Object... objects) {
        return itemEventListener != null && itemEventListener.onEventNotify(eventName, notifyView, idx, objects);
    }
}
