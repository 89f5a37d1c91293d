/*
 * Serves as the list view for MyNewsListPresenter: it loads one channel's news through the
 * presenter and shows it with NewsRecyclerViewAdapter, with NewsLoadTipView as the footer. It
 * reports load start and finish to an optional OnLoadNewsListener. refresh first fetches the
 * channel list from the news SDK if no channel is set, then reloads from the top. Scrolling the
 * footer into view triggers loadMore. The presenter's item list is shared by reference with the
 * adapter and read throughout. mLoading blocks overlapping requests and is cleared in the
 * presenter callbacks. Attach and detach callbacks time each news item on screen to report
 * exposures, and clicks open a detail screen chosen by info type.
 */
package com.yy.only.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.netease.youliao.newsfeeds.core.NNewsFeedsSDK;
import com.netease.youliao.newsfeeds.model.NNFAdCell;
import com.netease.youliao.newsfeeds.model.NNFChannelInfo;
import com.netease.youliao.newsfeeds.model.NNFChannels;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.netease.youliao.newsfeeds.remote.response.NNFHttpRequestListener;
import com.netease.youliao.newsfeeds.report.NNFTracker;
import com.netease.youliao.newsfeeds.ui.core.WrapNewsInfo;
import com.netease.youliao.newsfeeds.ui.core.feeds.contract.NewsListContractView;
import com.netease.youliao.newsfeeds.ui.core.feeds.refreshview.viewholder.HorizontalDividerViewHolder;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TAdapterItem;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.TRecyclerViewHolder;
import com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.event.ItemEventListener;
import com.umeng.analytics.MobclickAgent;
import com.yy.only.activity.NewsDetailActivity;
import com.yy.only.activity.NewsPicSetActivity;
import com.yy.only.activity.NewsVideoDetailActivity;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.manager.OnLoadNewsListener;
import app.util.LockScreenManager;
import com.yy.only.news.NewsLoadTipView.Status;
import com.yy.only.news.holder.NewsInfoHolderNone;
import com.yy.only.news.holder.NewsInfoHolderOneL;
import com.yy.only.news.holder.NewsInfoHolderOneS;
import com.yy.only.news.holder.NewsInfoHolderTriS;
import com.yy.only.news.holder.NewsInfoHolderVideo;
import com.yy.only.news.holder.NewsInfoHolderVideoS;

public class NewsRecyclerView extends RecyclerView implements NewsListContractView, ItemEventListener {

	private static final String TAG = "NewsRecyclerView";
	private NewsLoadTipView mLoadTipView;
	private NNFChannelInfo mChannelInfo;
	NewsRecyclerViewAdapter mRecycleViewAdapter;
	MyNewsListPresenter mPresenter;
	private OnLoadNewsListener mOnLoadNewsListener;
	/**
	 * Maps each item view type to the holder class the adapter builds by reflection.
	 * Integer.MAX_VALUE maps to the divider holder.
	 */
	private final SparseArray<Class<? extends TRecyclerViewHolder>> mViewHolders = new SparseArray() {
		{
			put(MyNewsListPresenter.VIEW_TYPE_NONE, NewsInfoHolderNone.class);
			put(MyNewsListPresenter.VIEW_TYPE_ONE_SMALL, NewsInfoHolderOneS.class);
			put(MyNewsListPresenter.VIEW_TYPE_ONE_LARGE, NewsInfoHolderOneL.class);
			put(MyNewsListPresenter.VIEW_TYPE_TRI_SMALL, NewsInfoHolderTriS.class);
			put(MyNewsListPresenter.VIEW_TYPE_VIDEO, NewsInfoHolderVideo.class);
			put(MyNewsListPresenter.VIEW_TYPE_VIDEO_SMALL, NewsInfoHolderVideoS.class);
			put(Integer.MAX_VALUE, HorizontalDividerViewHolder.class);
		}
	};

	public NewsRecyclerView(Context context) {
		super(context);
		init();
	}

	public NewsRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnLoadNewsListener(OnLoadNewsListener onLoadNewsListener) {
		mOnLoadNewsListener = onLoadNewsListener;
	}

	/**
	 * Makes the show event in updateNewsListView fire only once per instance.
	 */
	private boolean mIsFirstLoad = true;
	/**
	 * Set in loadData and cleared in setRefreshComplete or updateNewsListView. While true,
	 * scroll-triggered loads are skipped.
	 */
	boolean mLoading = false;

	@Override
	public void setRefreshComplete(boolean success, boolean isLoadMore) {
		Log.d("NewsRecyclerView", "setRefreshComplete: ");
		mLoading = false;
		if (mPresenter.getTAdapterItems().isEmpty()) {
			mLoadTipView.setStatus(Status.LOAD_FAILED);
		} else if (!mPresenter.hasMore()) {
			mLoadTipView.setStatus(Status.LOAD_DONE);
		} else {
			mLoadTipView.setStatus(Status.LOADING_MORE);
		}
		if (mOnLoadNewsListener != null) {
			mOnLoadNewsListener.onLoadFinish(mPresenter.getTAdapterItems().isEmpty(),
							mPresenter.hasMore());
		}
	}


	@Override
	public void updateNewsListView(int position, boolean isAddPosition, boolean more) {
		Log.d("NewsRecyclerView", "updateNewsListView: ");
		if (mIsFirstLoad) {
			MobclickAgent.onEvent(BaseApplication.getInstance(), "weather_new_show");
			mIsFirstLoad = false;
		}
		mLoading = false;
		mRecycleViewAdapter.notifyDataSetChanged();
	}

	/**
	 * This callback and the toast, auto-refresh and error-view callbacks below only log or do
	 * nothing, so load errors surface only through the footer.
	 */
	@Override
	public void toastErrorMessage(boolean toast) {
		Log.d("NewsRecyclerView", "toastErrorMessage: ");
	}

	@Override
	public void toastNoRecommendMessage(boolean toast) {
		Log.d("NewsRecyclerView", "toastNoRecommendMessage: ");
	}

	@Override
	public void toastInvalidMessage(boolean toast) {
		Log.d("NewsRecyclerView", "toastInvalidMessage: ");
	}

	@Override
	public void startAutoRefresh() {
		Log.d("NewsRecyclerView", "startAutoRefresh: ");
	}

	@Override
	public int getChannelPosition() {
		Log.d("NewsRecyclerView", "getChannelPosition: ");
		return 0;
	}

	@Override
	public NNFChannelInfo getChannelInfo() {
		Log.d("NewsRecyclerView", "getChannelInfo: ");
		return mChannelInfo;
	}

	@Override
	public boolean isFirstLoad() {
		Log.d("NewsRecyclerView", "isFirstLoad: ");
		return false;
	}

	@Override
	public void initErrorView(int errorCode, String errorTips) {
		Log.d("NewsRecyclerView", "initErrorView: ");
	}

	@Override
	public void initErrorView(int errorCode, int errorTipsResId) {
		Log.d("NewsRecyclerView", "initErrorView: ");
	}

	@Override
	public void showBlankView(boolean show) {

	}

	@Override
	public void showErrorView(boolean show) {

	}

	@Override
	public void setReloadClickListener(OnClickListener onClickListener) {
		Log.d("NewsRecyclerView", "setReloadClickListener: ");
	}

	@Override
	public String getHistoryTips() {
		return "上次看到这里，点击刷新";
	}

	@Override
	public String getBottomTips() {
		return null;
	}

	private void init() {
		// The footer must exist before the adapter so it can be passed to setFooterView.
		mLoadTipView = new NewsLoadTipView(getContext());
		setOverScrollMode(OVER_SCROLL_NEVER);
		setLayoutManager(new LinearLayoutManager(getContext()));
		// The presenter keeps the item list. The adapter gets that same list both through its
		// constructor and through setTAdapterItems, so presenter changes show after a notify.
		mPresenter = new MyNewsListPresenter(this);
		mRecycleViewAdapter = new NewsRecyclerViewAdapter(getContext(), mViewHolders, mPresenter.getTAdapterItems());
		mRecycleViewAdapter.setFooterView(mLoadTipView);
		setAdapter(mRecycleViewAdapter);
		mRecycleViewAdapter.setTAdapterItems(mPresenter.getTAdapterItems());
		mRecycleViewAdapter.setItemEventListener(this);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Paging waits for an idle state with more pages and at least one item. An empty
				// list is filled by refresh instead.
				if (mLoading || !mPresenter.hasMore() || mPresenter.getTAdapterItems().size() == 0) {
					return;
				}
				LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				int itemCount = mRecycleViewAdapter.getItemCount();
				// Example: with 10 items, no header and a footer, itemCount is 11. When the last
				// visible position is 10, the footer is on screen and loadMore runs. With a
				// header, the numbers are 12 and 11.
				if (itemCount - 1 == lastVisibleItemPosition) {
					loadMore();
				}
			}
		});
	}

	public void loadMore() {
		if (mLoading) {
			return;
		}
		loadData(false);
	}


	/**
	 * A channel is required. A load-more call also needs hasMore, while a refresh always proceeds.
	 * mLoading is set before the presenter is called.
	 */
	private void loadData(boolean isRefresh) {
		if (mChannelInfo == null) {
			return;
		}
		if (!isRefresh && !mPresenter.hasMore()) {
			return;
		}
		mLoading = true;
		mPresenter.loadData(mChannelInfo, isRefresh);
		// The list is checked after the presenter call. An empty list gets the tall first-load
		// area, and a non-empty one gets the short strip under existing items.
		if (mPresenter.getTAdapterItems().isEmpty()) {
			mLoadTipView.setStatus(Status.LOADING_FIRST);
		} else {
			mLoadTipView.setStatus(Status.LOADING_MORE);
		}
		if (mOnLoadNewsListener != null) {
			mOnLoadNewsListener.onLoadStart(mPresenter.getTAdapterItems().isEmpty());
		}

	}

	public void setChannelInfo(NNFChannelInfo channelInfo) {
		mChannelInfo = channelInfo;
	}

	/**
	 * Without a channel, the channel fetch calls refreshInner itself once a channel arrives, so
	 * nothing more is done here.
	 */
	public void refresh() {
		if (mChannelInfo == null) {
			initChannelInfo();
			return;
		}
		refreshInner();
	}

	final void refreshInner() {
		scrollToPosition(0);
		loadData(true);
	}

	/**
	 * The items are cleared first, so a failed fetch reaches setRefreshComplete with an empty
	 * list. That shows LOAD_FAILED, whose retry panel calls refresh and tries the fetch again.
	 */
	public void initChannelInfo() {
		mPresenter.getTAdapterItems().clear();
		mLoadTipView.setStatus(Status.LOADING_FIRST);
		NNewsFeedsSDK.getInstance().loadChannelList(new NNFHttpRequestListener<NNFChannels>() {
			@Override
			public void onHttpSuccessResponse(NNFChannels nnfChannelDataInfo) {
				// A missing or empty channel list leaves the footer in its first-load state.
				if (nnfChannelDataInfo == null || nnfChannelDataInfo.channels == null || nnfChannelDataInfo.channels.length == 0) {
					return;
				}
				// Only the first channel in the response is used.
				setChannelInfo(nnfChannelDataInfo.channels[0]);
				refreshInner();
			}

			@Override
			public void onHttpErrorResponse(int i, String s) {
				setRefreshComplete(false, false);
			}
		});
	}

	@Override
	public void onChildDetachedFromWindow(View child) {
		super.onChildDetachedFromWindow(child);
		// Once the list has been cleared, there is nothing left to report.
		if (mPresenter.getTAdapterItems().size() == 0) {
			return;
		}
		ViewHolder childViewHolder = getChildViewHolder(child);
		if (childViewHolder != null) {
			int adapterPosition = childViewHolder.getAdapterPosition();
			boolean isHeader = mRecycleViewAdapter.isHeader(adapterPosition);
			boolean isFooter = mRecycleViewAdapter.isFooter(adapterPosition);
			if (isHeader || isFooter) {
				return;
			}
			exposureImp(adapterPosition);
		}
	}

	/**
	 * Adapter positions of a header or footer map outside 0..size-1 and are skipped by the range
	 * check. Example: the attach time is 1000 ms. A detach at 1300 gives 300, so nothing is
	 * reported; a detach at 1600 gives 600, so the item is tracked and flagged, and later detaches
	 * report nothing.
	 */
	public void exposureImp(int adapterPosition) {
		int realPosition = mRecycleViewAdapter.getRealPosition(adapterPosition);
		int itemCount = mPresenter.getTAdapterItems().size();
		if (realPosition < 0 || realPosition >= itemCount) {
			return;
		}
		TAdapterItem tAdapterItem = mPresenter.getTAdapterItems().get(realPosition);
		if (tAdapterItem != null) {
			Object dataModel = tAdapterItem.getDataModel();
			if (dataModel instanceof WrapNewsInfo) {
				WrapNewsInfo wrapNewsInfo = (WrapNewsInfo) dataModel;
				boolean isExposure = wrapNewsInfo.isExplosured;
				long currentTimeMillis = System.currentTimeMillis();
				long explosureTime = wrapNewsInfo.explosureTime;
				long intervalTime = (currentTimeMillis - explosureTime);
				// only counts as an exposure once the item has been visible for at least 500 ms
				if (!isExposure && intervalTime >= 500) {
					NNFTracker.getInstance().trackNewsExposure(wrapNewsInfo.newsInfo);
					wrapNewsInfo.isExplosured = true;
				}
			}
		}
	}

	@Override
	public void onChildAttachedToWindow(View child) {
		super.onChildAttachedToWindow(child);
		ViewHolder childViewHolder = getChildViewHolder(child);
		if (childViewHolder != null) {
			int adapterPosition = childViewHolder.getAdapterPosition();
			boolean isHeader = mRecycleViewAdapter.isHeader(adapterPosition);
			boolean isFooter = mRecycleViewAdapter.isFooter(adapterPosition);
			if (isHeader || isFooter) {
				return;
			}
			int realPosition = mRecycleViewAdapter.getRealPosition(adapterPosition);
			int itemCount = mPresenter.getTAdapterItems().size();
			if (realPosition < 0 || realPosition >= itemCount) {
				return;
			}
			TAdapterItem tAdapterItem = mPresenter.getTAdapterItems().get(realPosition);
			if (tAdapterItem != null) {
				Object dataModel = tAdapterItem.getDataModel();
				if (dataModel instanceof WrapNewsInfo) {
					WrapNewsInfo wrapNewsInfo = (WrapNewsInfo) dataModel;
					wrapNewsInfo.explosureTime = System.currentTimeMillis();
					NNFNewsInfo info = wrapNewsInfo.newsInfo;
					// A null newsInfo gives an empty type, so the ad branch, which reads info.ad,
					// is not taken.
					String adType = info == null ? "" : info.infoType;
					boolean isExplosured = wrapNewsInfo.isExplosured;
					if (!isExplosured && TextUtils.equals(adType, "ad")) {
						NNFAdCell ad = info.ad;
						if (ad != null) {
							ad.adInfo.reportExposure(child);
						}
						wrapNewsInfo.isExplosured = true;
					}
				}
			}
		}
	}

	/**
	 * Launches go through LockScreenManager rather than the context.
	 */
	private void startActivity(Intent intent) {
		LockScreenManager.getInstance().startActivity(intent, false);
	}

	/**
	 * A header shifts every item down by one position. getRealPosition accounts for the shift, and
	 * the full notify rebinds all rows.
	 */
	public void setHeaderView(View headerView) {
		mRecycleViewAdapter.setHeaderView(headerView);
		mRecycleViewAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onEventNotify(String eventName, View notifyView, int idx, Object... objects) {
		if ("onAutoRefresh".equals(eventName)) {
			scrollToPosition(0);
			mOnLoadNewsListener.headerRefreshing();
			return true;
		} else if ("onClick".equals(eventName)) {
			if (objects == null || objects.length == 0) {
				return false;
			}
			Object data = objects[0];
			if (data == null || !(data instanceof NNFNewsInfo)) {
				return false;
			}
			NNFNewsInfo nnfNewsInfo = (NNFNewsInfo) data;
			boolean isTrackEvent = true;
			if (TextUtils.equals(nnfNewsInfo.infoType, "video")) {
				Intent intent = new Intent();
				intent.setClass(getContext(), NewsVideoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("NNFNEWSINFO", nnfNewsInfo);
				bundle.putBoolean("loadDetails", true);
				intent.putExtra("NNFNEWSINFO", bundle);
				startActivity(intent);
			} else if (TextUtils.equals(nnfNewsInfo.infoType, "ad")) {
				NNFAdCell ad = nnfNewsInfo.ad;
				if (ad != null) {
					LockScreenManager.getInstance().releaseLockScreen();
				}
				isTrackEvent = false;
			} else if (TextUtils.equals(nnfNewsInfo.infoType, "article")) {
				Intent intent = new Intent(getContext(), NewsDetailActivity.class);
				intent.putExtra("news_info", nnfNewsInfo);
				intent.putExtra("from_lock_screen", true);
				startActivity(intent);
			} else if (TextUtils.equals(nnfNewsInfo.infoType, "picset")) {
				Intent intent = new Intent(getContext(), NewsPicSetActivity.class);
				intent.putExtra("newsInfo", nnfNewsInfo);
				intent.putExtra("from_lock_screen", true);
				startActivity(intent);
			}
			if (isTrackEvent) {
				NNFTracker.getInstance().trackNewsClick(nnfNewsInfo);
			}
			// A readStatus of 1 marks the item read, and the item at idx is rebound so its look
			// can change.
			nnfNewsInfo.readStatus = 1;
			mRecycleViewAdapter.notifyItemChanged(idx);
			return true;
		}
		return false;
	}

	/**
	 * Example: with nothing laid out, both positions are -1. The loop then runs once with i = -1,
	 * which maps to a negative index, so exposureImp skips it.
	 */
	public void calExposure() {
		LayoutManager layoutManager = getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
			int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
			int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
			for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
				exposureImp(i);
			}
		}
	}

	/**
	 * Exposures for items still on screen are counted before the list they are read from is
	 * emptied.
	 */
	public void clear() {
		calExposure();
		mPresenter.getTAdapterItems().clear();
		mLoadTipView.setStatus(Status.LOADING_FIRST);
		mRecycleViewAdapter.notifyDataSetChanged();
	}

}
