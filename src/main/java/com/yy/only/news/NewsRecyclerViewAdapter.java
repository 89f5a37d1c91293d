/*
 * Adapts a list of TAdapterItem for the news list, with an optional single header at position 0
 * and an optional footer at the last position. Item indexes are adapter positions minus the header
 * count. Header and footer rows reuse their fixed views. Other rows get holders built by
 * reflection: the holder class comes from the view type, its static int "resId" gives the layout
 * to inflate, and its (View, Context, RecyclerView) constructor is called. Counting, binding and
 * view types read mTAdapterItems, while removeItem edits the base class's mItems.
 */
package com.yy.only.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TRecyclerViewAdapter;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TRecyclerViewHolder;
import com.yy.only.news.holder.HeaderOrFooterViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NewsRecyclerViewAdapter extends TRecyclerViewAdapter {
	private static final String TAG = "NewsRecyclerViewAdapter";

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Item view types equal to 1000 or 1001 would be taken for the header or footer.
	 */
	private static int TYPE_HEADER = 1000;
	private static int TYPE_FOOTER = TYPE_HEADER + 1;
	/**
	 * Starts empty until setTAdapterItems is called; an empty list with no header and no footer
	 * gives a count of 0.
	 */
	private List<TAdapterItem> mTAdapterItems = new ArrayList<>();

	public void setTAdapterItems(List<TAdapterItem> tAdapterItems) {
		mTAdapterItems = tAdapterItems;
	}

	public NewsRecyclerViewAdapter(Context context, SparseArray<Class<? extends TRecyclerViewHolder>> viewHolder, List<TAdapterItem> adapterItems) {
		super(context, viewHolder, adapterItems);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mViewHolders = viewHolder;
	}


	@Override
	public void removeItem(int position) {
		// An out-of-range index removes nothing, but the removal is still announced at the adapter
		// position.
		int realPosition = getRealPosition(position);
		if (realPosition >= 0 && realPosition < mItems.size()) {
			mItems.remove(realPosition);
		}
		notifyItemRemoved(position);
	}

	@Override
	public TRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Class<? extends TRecyclerViewHolder> viewHolderClass = null;
		TRecyclerViewHolder viewHolder = null;
		try {
			if (viewType == TYPE_HEADER) {
				viewHolder = new HeaderOrFooterViewHolder(mHeaderView, mContext, (RecyclerView) parent);
			} else if (viewType == TYPE_FOOTER) {
				viewHolder = new HeaderOrFooterViewHolder(mFooterView, mContext, (RecyclerView) parent);
			} else {
				viewHolderClass = mViewHolders.get(viewType);
				// getInt is given the class object, which only works because the field is read as
				// a static field. Any reflection failure is printed, and null is returned as the
				// holder.
				Field resId = viewHolderClass.getDeclaredField("resId");
				resId.setAccessible(true);
				int layoutId = resId.getInt(viewHolderClass);
				View itemView = mInflater.inflate(layoutId, parent, false);
				Constructor<? extends TRecyclerViewHolder> constructor = viewHolderClass.getConstructor(new Class[]{View.class, Context.class, RecyclerView.class});
				viewHolder = constructor.newInstance(itemView, mContext, parent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewHolder;
	}


	@Override
	public void onBindViewHolder(TRecyclerViewHolder holder, int position) {
		boolean isHeader = isHeader(position);
		boolean isFooter = isFooter(position);
		// Header and footer holders already hold their fixed views, so they need no binding.
		if (isHeader || isFooter) {
			return;
		}
		int realPosition = getRealPosition(position);
		TAdapterItem tAdapterItem = mTAdapterItems.get(realPosition);
		holder.refresh(tAdapterItem);
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return TYPE_HEADER;
		} else if (isFooter(position)) {
			return TYPE_FOOTER;
		}
		int realPosition = getRealPosition(position);
		TAdapterItem tAdapterItem = mTAdapterItems.get(realPosition);
		return tAdapterItem.getViewType();
	}

	@Override
	public int getItemCount() {
		// Example: 10 items with a header and a footer give 12 rows. The footer is at 11, and
		// position 1 maps to item 0.
		int headerCounter = mHeaderView == null ? 0 : 1;
		int footerCounter = mFooterView == null ? 0 : 1;
		return mTAdapterItems.size() + headerCounter + footerCounter;
	}

	public int getRealPosition(int position) {
		return position - (mHeaderView == null ? 0 : 1);
	}


	private View mHeaderView, mFooterView;

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
	}

	public void setFooterView(View footerView) {
		mFooterView = footerView;
	}

	public boolean isHeader(int position) {
		return mHeaderView != null && position == 0;
	}

	public boolean isFooter(int position) {
		// The footer position is derived from the count, so it moves as the list grows or shrinks.
		return mFooterView != null && position == getFooterPosition();
	}

	private int getFooterPosition() {
		return getItemCount() - 1;
	}


	@Override
	public boolean onEventNotify(String eventName, View notifyView, int idx, Object... objects) {
		// Events from the header or footer rows are reported as handled and never passed to the
		// base class.
		boolean isHeader = isHeader(idx);
		boolean isFooter = isFooter(idx);
		if (isHeader || isFooter) {
			return true;
		}
		return super.onEventNotify(eventName, notifyView, idx, objects);
	}
}
