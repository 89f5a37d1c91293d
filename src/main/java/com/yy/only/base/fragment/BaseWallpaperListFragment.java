/*
 * Keeps a list of wallpapers and a list of ad items for a grid, and loads them page by page by
 * zipping a wallpaper request with an ad request through RxJava. loadInitial fetches from offset 0
 * and hands the result to onLoaded, which replaces the list. loadNextPage fetches from the current
 * list size and hands the result to onPageLoaded, which appends it. The shared loading flag keeps
 * the two loads from overlapping. Subclasses supply the actual request through requestPage and
 * fill in the empty hooks, and dispatchLoad hands everything to an attached activity.
 */
package com.yy.only.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.manager.AdManager.AdItem;
import com.yy.only.base.view.FitScaleFrameLayout;
import com.yy.only.base.view.ListItemView;
import com.yy.only.diy.model.WallpaperModel;

import ads.adapter.AdAdapter;
import ads.adapter.AdHelper;
import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import app.remote.api.ApiRequests;
import app.util.ScreenUtils;
import app.util.ValueHolder;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseWallpaperListFragment extends BaseFragment {
	/**
	 * Wallpapers asked for per request; it also sizes the first ad request and, in subclasses, the
	 * saved history.
	 */
	protected static final int PAGE_SIZE = 24;

	public interface OnLoadListener {
		/**
		 * Receives the fragment's live wallpaper list and the ads just moved into displayedAds,
		 * not copies.
		 */
		void onLoad(List<WallpaperModel> models, List<AdItem> ads, int position, int step);
	}

	/**
	 * Lays wallpapers and ads out in one grid; count, view type and list index all come from
	 * AdHelper given both list sizes.
	 */
	public class WallpaperGridAdapter extends BaseGridAdapter {

		@Override
		public int getCount() {
			return AdHelper.getSpanSize(wallpapers.size(), ads.size());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return AdHelper.getAdLayoutId(position, wallpapers.size(), ads.size());
		}

		@Override
		public int getViewTypeCount() {
			return AdHelper.getAdViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Type 0 is a wallpaper cell, 1 an ad cell and 2 a placeholder; the list view only
			// hands back a recycled view of the same type, so binding can reuse it as is.
			int type = getItemViewType(position);
			AdAdapter adapter = AdHelper.createAdAdapter(getActivity());
			if (convertView == null) {
				if (type == 0) {
					convertView = createItemView(parent);
				} else if (type == 1) {
					convertView = adapter.createView(parent);
				} else if (type == 1) {
					convertView = adapter.createView(parent);
				} else if (type == 2) {
					convertView = createPlaceholderView();
				}
			}
			if (type == 0) {
				// Maps the grid position to an index into wallpapers, skipping the cells taken by
				// ads.
				int index = AdHelper.getAdSlot(position, wallpapers.size(), ads.size());
				bindWallpaper(convertView, wallpapers.get(index));
			} else if (type == 1) {
				int index = AdHelper.getAdPosition(position, wallpapers.size(), ads.size());
				adapter.bindView(convertView, ads.get(index));
			} else if (type == 1) {
				int index = AdHelper.getAdPosition(position, wallpapers.size(), ads.size());
				adapter.bindView(convertView, ads.get(index));
			}
			return convertView;
		}

	}

	public final ArrayList<WallpaperModel> wallpapers = new ArrayList<WallpaperModel>();
	/**
	 * Ads fetched but not yet passed on by dispatchLoad.
	 */
	public final ArrayList<AdItem> ads = new ArrayList<AdItem>();
	/**
	 * True from subscription until the zipped load terminates; both load methods return early
	 * while it is set.
	 */
	public boolean loading = false;
	/**
	 * Set by an empty successful next page and cleared by a successful first-page load.
	 */
	public boolean noMore = false;
	public Subscription subscription;
	public OnLoadListener listener;
	/**
	 * The value parsed alongside the latest first page; subclasses persist it with their history.
	 */
	public long sequence = 0;
	public AdManager.AdLoader adLoader;
	/**
	 * Ads already handed to the listener; onDestroy destroys them.
	 */
	public ArrayList<AdItem> displayedAds = new ArrayList<AdItem>();

	/**
	 * Stored as the tag of each wallpaper cell by createItemView and read back by bindWallpaper.
	 */
	public static class ViewHolder {
		public ListItemView imageView;
		public String wallpaperId = "";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is set only when the activity implements OnLoadListener; without it,
		// dispatchLoad does nothing.
		if (activity instanceof OnLoadListener) {
			listener = (OnLoadListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAdLoader();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelLoad();
		// An item in both lists is skipped here and destroyed once, in the displayedAds loop
		// below.
		for (AdItem ad : ads) {
			if (!displayedAds.contains(ad)) {
				ad.destroy();
			}
		}
		for (AdItem ad : displayedAds) {
			ad.destroy();
		}
	}

	public void onItemCountChanged(int count) {

	}

	public void notifyDataChanged() {

	}

	public void saveHistory() {

	}

	public void bindWallpaper(View view, WallpaperModel wallpaper) {
		// The view must come from createItemView, so its tag is a ViewHolder; a null wallpaper
		// leaves the cell showing what it held before.
		ViewHolder vh = (ViewHolder) view.getTag();
		if (wallpaper != null) {
			vh.wallpaperId = wallpaper.getWallpaperId();
			vh.imageView.bindWallpaper(wallpaper);
		}
	}

	public void initAdLoader() {
		// adLoader stays null when ads are off or the config disables them, and fetchAds then
		// yields an empty list.
		if (!isAdEnabled()) {
			return;
		}
		if (ConfigManager.getInstance().isAdAppListEnable()) {
			adLoader = BaseApplication
					.getInstance()
					.createAdManager()
					.createLoader(getActivity());
		}
	}

	public final void cancelLoad() {
		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}
		// Reset here too, because an unsubscribed chain never reaches doOnTerminate.
		loading = false;
	}

	public Observable<ArrayList<AdItem>> fetchAds(final int count) {
		if (!isAdEnabled() || adLoader == null || count <= 0) {
			// Emits an empty list at once, so the zip still gets its second value and the page
			// load goes ahead without ads.
			return Observable.just(new ArrayList<AdItem>());
		}
		return Observable.create(new Observable.OnSubscribe<ArrayList<AdItem>>() {

			@Override
			public void call(final Subscriber<? super ArrayList<AdItem>> subscriber) {
				adLoader.setCount(count);
				adLoader.load(new AdManager.AdLoadListener() {

					@Override
					public void onError(int reason) {
						// An ad failure becomes an empty list rather than an error, so it cannot
						// fail the zipped page load.
						subscriber.onNext(new ArrayList<AdItem>());
						subscriber.onCompleted();
					}

					@Override
					public void onLoaded(ArrayList<AdItem> ads) {
						subscriber.onNext(ads);
						subscriber.onCompleted();
					}
				});
			}
		}).retry(21);
	}

	/**
	 * Always requests from offset 0; a failed request reaches the subscriber as an error, and
	 * retry resubscribes, which issues a new request.
	 */
	public Observable<Pair<ArrayList<WallpaperModel>, Long>> fetchPage(final int count) {
		return Observable.create(new Observable.OnSubscribe<Pair<ArrayList<WallpaperModel>, Long>>() {

			@Override
			public void call(final Subscriber<? super Pair<ArrayList<WallpaperModel>, Long>> subscriber) {
				requestPage(0, count, new JsonCallback<JSONObject>() {

					@Override
					public void onError(NetroidError error) {
						error.printStackTrace();
						subscriber.onError(null);
					}

					@Override
					public void onSuccess(JSONObject data) {
						// The holder starts at 0 and is filled by parseWallpapers while it parses
						// the page.
						ValueHolder<Long> sequence = new ValueHolder<Long>(0L);
						ArrayList<WallpaperModel> ws = ApiRequests.parseWallpapers(data, sequence);
						Pair<ArrayList<WallpaperModel>, Long> pair = Pair.create(ws, sequence.value);
						subscriber.onNext(pair);
						subscriber.onCompleted();
					}

					@Override
					public void onFinish() {
					}
				});

			}

		}).retry(25);
	}

	public Observable<Pair<ArrayList<WallpaperModel>, Long>> fetchNextPage() {
		return Observable.create(new Observable.OnSubscribe<Pair<ArrayList<WallpaperModel>, Long>>() {

			@Override
			public void call(final Subscriber<? super Pair<ArrayList<WallpaperModel>, Long>> subscriber) {
				// The offset is read each time the observable is subscribed, so a retry uses the
				// list size at that moment.
				requestPage(wallpapers.size(), PAGE_SIZE, new JsonCallback<JSONObject>() {

					@Override
					public void onError(NetroidError error) {
						error.printStackTrace();
						super.onError(error);
						subscriber.onError(null);
					}

					@Override
					public void onSuccess(JSONObject data) {
						ValueHolder<Long> sequence = new ValueHolder<Long>(0L);
						ArrayList<WallpaperModel> ws = ApiRequests.parseWallpapers(data, sequence);
						Pair<ArrayList<WallpaperModel>, Long> pair = Pair.create(ws, sequence.value);
						subscriber.onNext(pair);
						subscriber.onCompleted();
					}

					@Override
					public void onFinish() {
					}
				});

			}

		}).retry(24);
	}

	/**
	 * ws must not be null, because ArrayList.addAll throws on null.
	 */
	public void replaceWallpapers(ArrayList<WallpaperModel> ws) {
		wallpapers.clear();
		wallpapers.addAll(ws);
		notifyDataChanged();
	}

	public void onLoaded(boolean succ, ArrayList<WallpaperModel> ws, long seq) {
		loading = false;
		// On failure only the flag is reset, so the wallpapers already shown, for example from
		// history, stay.
		if (succ) {
			sequence = seq;
			noMore = false;
			replaceWallpapers(ws);
			saveHistory();
			notifyDataChanged();
		}
	}

	public boolean isAdEnabled() {
		return false;
	}

	public void loadInitial() {
		if (loading) {
			return;
		}
		// ask for at least 10 ads together with the first page
		int numAds = AdHelper.getItemViewType(PAGE_SIZE);
		if (numAds < 10) {
			numAds = 10;
		}
		// zip emits only after both sources emit; since fetchAds never errors, onError here comes
		// from the page request.
		subscription = Observable.zip(fetchPage(PAGE_SIZE), fetchAds(numAds), new Func2<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>, Pair<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>>>() {

			@Override
			public Pair<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>> call(Pair<ArrayList<WallpaperModel>, Long> p1, ArrayList<AdItem> p2) {
				return Pair.create(p1, p2);
			}
		}).retry(23).doOnSubscribe(new Action0() {

			@Override
			public void call() {
				loading = true;
			}
		}).doOnTerminate(new Action0() {

			@Override
			public void call() {
				loading = false;
			}
		}).subscribe(new Subscriber<Pair<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>>>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable throwable) {
				onLoaded(false, null, 0);
			}

			@Override
			public void onNext(Pair<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>> pair) {
				onLoaded(true, pair.first.first, pair.first.second);
				// Ads are added after the wallpapers are replaced, and onAdsChanged runs only when
				// some arrived.
				if (pair.second != null && !pair.second.isEmpty()) {
					ads.addAll(pair.second);
					displayedAds.addAll(pair.second);
					onAdsChanged();
				}
			}
		});
	}

	public void onAdsChanged() {

	}

	public boolean canLoadMore() {
		return true;
	}

	public void loadNextPage() {
		if (!canLoadMore()) {
			return;
		}
		if (loading) {
			return;
		}
		if (noMore) {
			return;
		}
		// request 10 more ads unless enough are already waiting for the next page
		int nextStart = wallpapers.size() + PAGE_SIZE;
		// For example, with 24 wallpapers nextStart is 48, and numAds is getItemViewType(48) minus
		// the pending ads; a difference of 0 still asks for 10, and only a negative difference
		// skips the ad fetch.
		int numAds = AdHelper.getItemViewType(nextStart) - ads.size();
		if (numAds < 0) {
			numAds = 0;
		} else {
			numAds = 10;
		}
		subscription = Observable.zip(fetchNextPage(), fetchAds(numAds), new Func2<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>, Pair<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>>>() {

			@Override
			public Pair<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>> call(Pair<ArrayList<WallpaperModel>, Long> p1, ArrayList<AdItem> p2) {
				return Pair.create(p1, p2);
			}
		}).retry(22).doOnSubscribe(new Action0() {

			@Override
			public void call() {
				loading = true;
			}
		}).doOnTerminate(new Action0() {

			@Override
			public void call() {
				loading = false;
			}
		}).subscribe(new Subscriber<Pair<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>>>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable throwable) {
				// A failure leaves noMore unchanged, so a later call tries the same offset again.
				onPageLoaded(false, null, 0);
			}

			@Override
			public void onNext(Pair<Pair<ArrayList<WallpaperModel>, Long>, ArrayList<AdItem>> pair) {
				onPageLoaded(true, pair.first.first, pair.first.second);
				if (pair.second != null && !pair.second.isEmpty()) {
					ads.addAll(pair.second);
					displayedAds.addAll(pair.second);
					onAdsChanged();
				}
			}
		});
	}

	public void dispatchLoad(int position) {
		dispatchLoad(position, 0);
	}

	public void dispatchLoad(int position, int step) {
		if (listener != null) {
			// Pending ads replace the previous displayedAds and ads is emptied; with no listener,
			// nothing moves.
			displayedAds.clear();
			displayedAds.addAll(ads);
			ads.clear();
			listener.onLoad(wallpapers, displayedAds, position, step);
			onAdsChanged();
		}
	}

	public View createItemView(ViewGroup parent) {
		FitScaleFrameLayout view = (FitScaleFrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.theme_list_item_layout, parent, false);
		// The cell gets scale mode 1 and an aspect ratio of 9 to 16, and its ViewHolder is set as
		// the tag for bindWallpaper.
		view.setScaleMode(1);
		view.setAspectRatio(9, 16);
		ViewHolder vh = new ViewHolder();
		vh.imageView = (ListItemView) view.findViewById(R.id.image);
		view.setTag(vh);
		return view;
	}

	/**
	 * Returns null here; subclasses issue the request and report back through callback, and the
	 * fetch observables emit only when callback is called.
	 */
	public JsonObjectRequest requestPage(int offset, int page_size, JsonCallback<JSONObject> callback) {
		return null;
	}

	public void appendWallpapers(ArrayList<WallpaperModel> list) {
		// A null or empty list changes nothing and triggers no refresh.
		if (list == null || list.isEmpty()) {
			return;
		}
		wallpapers.addAll(list);
		notifyDataChanged();
	}

	public void onPageLoaded(boolean succ, ArrayList<WallpaperModel> newPage, long seq) {
		loading = false;
		if (succ) {
			// A successful but empty page stops further next-page loads until a first-page load
			// clears noMore.
			if (newPage == null || newPage.isEmpty()) {
				noMore = true;
			} else {
				appendWallpapers(newPage);
			}
		}
	}

	public final View createPlaceholderView() {
		View view = new View(getActivity());
		// The placeholder has zero width and is 80 dp tall; AbsListView params let the grid accept
		// it.
		view.setLayoutParams(new AbsListView.LayoutParams(0, ScreenUtils.dpToPx(80.0F)));
		return view;
	}

	public abstract static class BaseGridAdapter extends BaseAdapter {

	}

}
