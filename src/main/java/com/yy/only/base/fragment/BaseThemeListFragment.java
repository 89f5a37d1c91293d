/*
 * Keeps a paged list of theme packages, with native ads placed among them, for list screens whose
 * subclasses supply the network request and a few hooks. refreshThemes and loadMore each zip one
 * theme request with one ad request and hold the shared loading flag while it runs. On the result,
 * refreshThemes replaces the themes and loadMore appends a page of 24, and both add the new ads to
 * ads and shownAds. ThemeListAdapter reads themes and ads on every call and lets AdHelper map
 * positions to theme, ad or footer cells. A click hands the themes and ads to the attached
 * activity, and the ads are destroyed in onDestroy.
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
import android.widget.ImageView;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.view.FitScaleFrameLayout;
import com.yy.only.base.view.ListItemView;
import com.yy.only.diy.model.ThemePackageModel;

import ads.adapter.AdAdapter;
import ads.adapter.AdHelper;
import app.remote.api.ApiRequests;
import app.util.ScreenUtils;
import app.util.ValueHolder;

import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func2;

import org.json.JSONObject;

public abstract class BaseThemeListFragment extends BaseFragment {

    public ThemeClickCallback callback;

    /**
     * The running refresh or load-more pipeline that cancelLoading unsubscribes; each new start
     * overwrites it, so only the latest is kept.
     */
    public Subscription subscription;

    public AdManager.NativeAdLoader adLoader;

    public final ArrayList<ThemePackageModel> themes = new ArrayList<>();

    /**
     * Ads currently placed in the list; AdHelper's position mapping uses its size.
     */
    public final ArrayList<AdManager.NativeAd> ads = new ArrayList<>();

    /**
     * Holds the ads passed to the callback on the last click plus every ad received since, and
     * onDestroy destroys them.
     */
    public ArrayList<AdManager.NativeAd> shownAds = new ArrayList<>();

    /**
     * True while a pipeline runs; refreshThemes and loadMore return early while it is set.
     */
    public boolean loading = false;

    /**
     * Set once a successful load-more returns no themes, after which loadMore stops; a refresh
     * does not reset it.
     */
    public boolean noMoreThemes = false;

    /**
     * Data timestamp of the last refresh that was applied, compared in onThemesRefreshed to skip
     * unchanged results.
     */
    public long lastTimestamp = 0L;

    public static View footerViewOf(BaseThemeListFragment fragment) {
        return fragment.createFooterView();
    }

    public static boolean setLoading(BaseThemeListFragment fragment, boolean loading) {
        fragment.loading = loading;
        return loading;
    }

    /**
     * A failed page leaves noMoreThemes unchanged so a later loadMore can try again, while a null
     * or empty page ends paging.
     */
    public void onMoreThemesLoaded(boolean success, ArrayList<ThemePackageModel> list, long timestamp) {
        loading = false;
        if (success) {
            if (list != null && !list.isEmpty()) {
                appendThemes(list);
            } else {
                noMoreThemes = true;
            }
        }
    }

    /**
     * Reloads from offset 0 as many themes as are already shown, so a refresh does not shrink the
     * list, or 24 when nothing is loaded yet.
     */
    public void refreshThemes() {
        if (loading) {
            return;
        }
        int count;
        if (themes.isEmpty()) {
            count = 24;
        } else {
            count = themes.size();
        }
        // Ads AdHelper reckons for that many themes, but never fewer than 10: 4 becomes 10, and 12
        // stays 12.
        int adCount = AdHelper.getItemViewType(count);
        int requestAdCount = adCount < 10 ? 10 : adCount;
        // zip emits only once both the theme pair and the ad list have arrived; createAdObservable
        // yields an empty list instead of failing, so ads never hold back the themes.
        subscription = Observable.zip(createRefreshObservable(count), createAdObservable(requestAdCount),
                new Func2<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>,
                        Pair<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>>>() {
                    @Override
                    public Pair<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>> call(
                            Pair<ArrayList<ThemePackageModel>, Long> themeResult,
                            ArrayList<AdManager.NativeAd> adList) {
                        return Pair.create(themeResult, adList);
                    }
                }).retry(18L).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Sits after retry(18), so it runs once and loading stays true across
                        // every retry of the zip.
                        BaseThemeListFragment.setLoading(BaseThemeListFragment.this, true);
                    }
                }).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // Runs once after the final success or error but not on unsubscribe, which
                        // is why cancelLoading clears the flag itself.
                        BaseThemeListFragment.setLoading(BaseThemeListFragment.this, false);
                    }
                }).subscribe(new Subscriber<Pair<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>>>() {
                    @Override
                    public void onNext(Pair<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>> result) {
                        // result.first holds the parsed themes and their data timestamp, and
                        // result.second holds the ads.
                        BaseThemeListFragment.this.onThemesRefreshed(true, result.first.first, result.first.second);
                        if (result.second != null && !result.second.isEmpty()) {
                            // New ads are added to what is held; none are removed here.
                            BaseThemeListFragment.this.ads.addAll(result.second);
                            BaseThemeListFragment.this.shownAds.addAll(result.second);
                            BaseThemeListFragment.this.onAdsChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only after all retries fail; it just clears loading and keeps
                        // the current list.
                        BaseThemeListFragment.this.onThemesRefreshed(false, null, 0L);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Fills the existing list object instead of assigning a new one, so references to themes
     * already passed to the callback see the change.
     */
    public void setThemes(ArrayList<ThemePackageModel> list) {
        themes.clear();
        themes.addAll(list);
        onThemesChanged();
    }

    public void openTheme(int position) {
        openThemeWithOffset(position, 0);
    }

    /**
     * The offset goes to the callback unchanged.
     */
    public void openThemeWithOffset(int position, int offset) {
        if (callback != null) {
            // The ads handed to the callback move out of the pending list
            shownAds.clear();
            shownAds.addAll(ads);
            ads.clear();
            // The fragment's own lists are passed, not copies, so later refreshes change what the
            // callback holds.
            callback.onThemeClick(themes, shownAds, position, offset);
            // ads is now empty, so the list is redrawn without ad cells.
            onAdsChanged();
        }
    }

    /**
     * One page starts at the current theme count and asks for 24, so a list of 48 asks for items
     * 48 to 71.
     */
    public Observable<Pair<ArrayList<ThemePackageModel>, Long>> createLoadMoreObservable() {
        // Each subscription sends a new request, and retry(19) resubscribes on error, sending it
        // again up to 19 times before the error passes on.
        return Observable.create(new Observable.OnSubscribe<Pair<ArrayList<ThemePackageModel>, Long>>() {
            @Override
            public void call(final Subscriber<? super Pair<ArrayList<ThemePackageModel>, Long>> subscriber) {
                BaseThemeListFragment.this.requestThemes(BaseThemeListFragment.this.themes.size(), 24,
                        new JsonCallback<JSONObject>() {
                            @Override
                            public void onError(NetroidError error) {
                                error.printStackTrace();
                                super.onError(error);
                                subscriber.onError(null);
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                // Starts at 0 and receives the response's data timestamp from
                                // parseThemePackages.
                                ValueHolder<Long> timestamp = new ValueHolder<>(0L);
                                Pair<ArrayList<ThemePackageModel>, Long> result =
                                        Pair.create(ApiRequests.parseThemePackages(response, timestamp), timestamp.value);
                                subscriber.onNext(result);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
            }
        }).retry(19L);
    }

    /**
     * Works like createLoadMoreObservable but starts at offset 0 with the given count, and retries
     * up to 20 times.
     */
    public Observable<Pair<ArrayList<ThemePackageModel>, Long>> createRefreshObservable(final int count) {
        return Observable.create(new Observable.OnSubscribe<Pair<ArrayList<ThemePackageModel>, Long>>() {
            @Override
            public void call(final Subscriber<? super Pair<ArrayList<ThemePackageModel>, Long>> subscriber) {
                BaseThemeListFragment.this.requestThemes(0, count, new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(NetroidError error) {
                        error.printStackTrace();
                        subscriber.onError(null);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        ValueHolder<Long> timestamp = new ValueHolder<>(0L);
                        Pair<ArrayList<ThemePackageModel>, Long> result =
                                Pair.create(ApiRequests.parseThemePackages(response, timestamp), timestamp.value);
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }
        }).retry(20L);
    }

    /**
     * Emits one ad list: an empty one right away when ads are off, no loader exists or count is
     * not positive, and otherwise the loader's result, or an empty list when loading fails, so an
     * ad failure does not fail the zipped theme request.
     */
    public Observable<ArrayList<AdManager.NativeAd>> createAdObservable(final int count) {
        if (isAdEnabled() && adLoader != null && count > 0) {
            return Observable.create(new Observable.OnSubscribe<ArrayList<AdManager.NativeAd>>() {
                @Override
                public void call(final Subscriber<? super ArrayList<AdManager.NativeAd>> subscriber) {
                    // The listener is set on the shared loader on every subscription, replacing
                    // any earlier one, so only the latest subscriber gets the result.
                    BaseThemeListFragment.this.adLoader.setListener(new AdManager.NativeAdListener() {
                        @Override
                        public void onAdFailed(int errorCode) {
                            subscriber.onNext(new ArrayList<AdManager.NativeAd>());
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onAdLoaded(ArrayList<AdManager.NativeAd> list) {
                            subscriber.onNext(list);
                            subscriber.onCompleted();
                        }
                    });
                    // Loading starts only once the listener is in place, so its result cannot be
                    // missed.
                    BaseThemeListFragment.this.adLoader.load(count);
                }
            }).retry(16L);
        }
        return Observable.just(new ArrayList<AdManager.NativeAd>());
    }

    /**
     * Null or empty input changes nothing and fires no onThemesChanged.
     */
    public void appendThemes(ArrayList<ThemePackageModel> list) {
        if (list != null && !list.isEmpty()) {
            themes.addAll(list);
            onThemesChanged();
        }
    }

    /**
     * The view must carry a ThemeViewHolder tag, as views from createThemeView do; a null model
     * leaves the view showing its previous theme.
     */
    public void bindThemeView(View view, ThemePackageModel model) {
        ThemeViewHolder holder = (ThemeViewHolder) view.getTag();
        if (model != null) {
            holder.themeId = model.getThemeID();
            holder.itemView.bindTheme(model);
            if (model.isOriginalTheme()) {
                holder.originalThemeLabel.setVisibility(View.VISIBLE);
            } else {
                holder.originalThemeLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unsubscribing stops a pending result from reaching the fragment, and since doOnTerminate
     * does not run on unsubscribe, loading is cleared here.
     */
    public final void cancelLoading() {
        Subscription current = subscription;
        if (current != null) {
            current.unsubscribe();
            subscription = null;
        }
        loading = false;
    }

    /**
     * An empty spacer 80 dp high and 0 wide, used as the footer cell.
     */
    public final View createFooterView() {
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(0, ScreenUtils.dpToPx(80.0F)));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements ThemeClickCallback receives clicks; otherwise openTheme
        // does nothing.
        if (activity instanceof ThemeClickCallback) {
            callback = (ThemeClickCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the loader here means refreshes and load-mores started after onCreate can
        // request ads.
        initAdLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending callbacks are stopped first so they cannot add ads after these loops destroy
        // them.
        cancelLoading();
        // Ads also in shownAds are skipped here so that the next loop destroys each of them once.
        for (AdManager.NativeAd ad : ads) {
            if (!shownAds.contains(ad)) {
                ad.destroy();
            }
        }
        for (AdManager.NativeAd ad : shownAds) {
            ad.destroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks after detach do not reach the old activity.
        callback = null;
    }

    /**
     * The holder stored in the tag here is the one bindThemeView casts when it gets this view back
     * from recycling.
     */
    public View createThemeView(ViewGroup parent) {
        FitScaleFrameLayout layout = (FitScaleFrameLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.theme_list_item_layout, parent, false);
        layout.setScaleMode(1);
        // Each theme cell keeps a 9:16 aspect ratio.
        layout.setAspectRatio(9, 16);
        ThemeViewHolder holder = new ThemeViewHolder();
        holder.itemView = (ListItemView) layout.findViewById(R.id.image);
        holder.originalThemeLabel = (ImageView) layout.findViewById(R.id.iv_original_theme_lable);
        layout.setTag(holder);
        return layout;
    }

    public void initAdLoader() {
        // Unless both the subclass switch and the config flag are on, adLoader stays null and
        // every ad request yields an empty list.
        if (isAdEnabled() && ConfigManager.getInstance().isAdAppListEnable()) {
            adLoader = BaseApplication.getInstance().createAdManager().createNativeAdLoader(getActivity());
        }
    }

    /**
     * Skips when the subclass forbids paging, a load is running, or the last page came back empty.
     */
    public void loadMore() {
        if (!canLoadMore()) {
            return;
        }
        if (loading) {
            return;
        }
        if (noMoreThemes) {
            return;
        }
        // The subtraction binds before the comparison, so 10 ads are asked for unless the ads held
        // exceed AdHelper's value for one more page. With 24 themes, 3 ads and a value of 5, 5 - 3
        // = 2 gives 10; with 6 ads it is -1, giving 0 and no ad request.
        int adCount = AdHelper.getItemViewType(themes.size() + 24) - ads.size() < 0 ? 0 : 10;
        // Unlike refreshThemes, retry(17) comes after doOnSubscribe and doOnTerminate, so loading
        // is cleared and set again on every attempt.
        subscription = Observable.zip(createLoadMoreObservable(), createAdObservable(adCount),
                new Func2<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>,
                        Pair<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>>>() {
                    @Override
                    public Pair<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>> call(
                            Pair<ArrayList<ThemePackageModel>, Long> themeResult,
                            ArrayList<AdManager.NativeAd> adList) {
                        return Pair.create(themeResult, adList);
                    }
                }).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        BaseThemeListFragment.setLoading(BaseThemeListFragment.this, true);
                    }
                }).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        BaseThemeListFragment.setLoading(BaseThemeListFragment.this, false);
                    }
                }).retry(17L).subscribe(new Subscriber<Pair<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>>>() {
                    @Override
                    public void onNext(Pair<Pair<ArrayList<ThemePackageModel>, Long>, ArrayList<AdManager.NativeAd>> result) {
                        BaseThemeListFragment.this.onMoreThemesLoaded(true, result.first.first, result.first.second);
                        if (result.second != null && !result.second.isEmpty()) {
                            BaseThemeListFragment.this.ads.addAll(result.second);
                            BaseThemeListFragment.this.shownAds.addAll(result.second);
                            BaseThemeListFragment.this.onAdsChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure after all retries leaves the list and noMoreThemes unchanged.
                        BaseThemeListFragment.this.onMoreThemesLoaded(false, null, 0L);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * A failure only clears loading; a success replaces the list unless the check below skips it.
     */
    public void onThemesRefreshed(boolean success, ArrayList<ThemePackageModel> list, long timestamp) {
        loading = false;
        if (success) {
            // Same data version and no new items: keep the current list
            if (lastTimestamp == timestamp && timestamp != -1L && themes.size() >= list.size()) {
                return;
            }
            // Example: last 100, new 100, 48 held and 24 received, so it is skipped; a new
            // timestamp of 101 or -1, or 60 received, replaces the list and stores that timestamp.
            lastTimestamp = timestamp;
            setThemes(list);
            onRefreshCompleted();
            onThemesChanged();
        }
    }

    /**
     * Subclasses send the request for count themes from offset, and it must end in onSuccess or
     * onError on the listener, because the observables above emit only from those.
     */
    public JsonObjectRequest requestThemes(int offset, int count, JsonCallback<JSONObject> listener) {
        return null;
    }

    /**
     * Hooks for subclasses: onRefreshCompleted runs after a refresh replaced the list, and
     * onAdsChanged and onThemesChanged run after those lists change.
     */
    public void onRefreshCompleted() {
    }

    /**
     * Defaults to false, which also keeps initAdLoader from creating a loader.
     */
    public boolean isAdEnabled() {
        return false;
    }

    public boolean canLoadMore() {
        return true;
    }

    public void onAdsChanged() {
    }

    public void onListRestored(int position) {
    }

    public void onThemesChanged() {
    }

    /**
     * Attached by createThemeView as the tag of each theme cell.
     */
    public static class ThemeViewHolder {
        public ListItemView itemView;
        public ImageView originalThemeLabel;
        public String themeId = "";
    }

    /**
     * Positions interleave themes and ads as laid out by AdHelper. Type 0 is a theme, type 1
     * an ad and type 2 the footer.
     */
    public class ThemeListAdapter extends BaseListAdapter {
        /**
         * Depends on both themes and ads and is read fresh every time; the adapter keeps no copy
         * of either list.
         */
        @Override
        public int getCount() {
            return AdHelper.getSpanSize(BaseThemeListFragment.this.themes.size(),
                    BaseThemeListFragment.this.ads.size());
        }

        @Override
        public Object getItem(int position) {
            // Type 0 maps the position to a theme index through getAdSlot, type 1 maps it to an ad
            // index through getAdPosition, and the footer has no item.
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                ArrayList<ThemePackageModel> themeList = BaseThemeListFragment.this.themes;
                return themeList.get(AdHelper.getAdSlot(position, themeList.size(),
                        BaseThemeListFragment.this.ads.size()));
            }
            if (itemViewType == 1) {
                BaseThemeListFragment fragment = BaseThemeListFragment.this;
                return fragment.ads.get(AdHelper.getAdPosition(position, fragment.themes.size(),
                        BaseThemeListFragment.this.ads.size()));
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return AdHelper.getAdLayoutId(position, BaseThemeListFragment.this.themes.size(),
                    BaseThemeListFragment.this.ads.size());
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            // A fresh AdAdapter is made on each call.
            AdAdapter adAdapter = AdHelper.createAdAdapter(BaseThemeListFragment.this.getActivity());
            // The list recycles views per getItemViewType, so a recycled view already has the
            // right kind and is only rebound.
            if (view == null) {
                if (itemViewType == 0) {
                    view = BaseThemeListFragment.this.createThemeView(parent);
                } else if (itemViewType == 1) {
                    view = adAdapter.createView(parent);
                } else if (itemViewType == 1) {
                    view = adAdapter.createView(parent);
                } else if (itemViewType == 2) {
                    view = BaseThemeListFragment.footerViewOf(BaseThemeListFragment.this);
                }
            }
            if (itemViewType == 0) {
                BaseThemeListFragment fragment = BaseThemeListFragment.this;
                ArrayList<ThemePackageModel> themeList = fragment.themes;
                fragment.bindThemeView(view, themeList.get(AdHelper.getAdSlot(position,
                        themeList.size(), BaseThemeListFragment.this.ads.size())));
            } else if (itemViewType == 1) {
                BaseThemeListFragment fragment = BaseThemeListFragment.this;
                adAdapter.bindView(view, fragment.ads.get(AdHelper.getAdPosition(position,
                        fragment.themes.size(), BaseThemeListFragment.this.ads.size())));
            } else if (itemViewType == 1) {
                BaseThemeListFragment fragment = BaseThemeListFragment.this;
                adAdapter.bindView(view, fragment.ads.get(AdHelper.getAdPosition(position,
                        fragment.themes.size(), BaseThemeListFragment.this.ads.size())));
            }
            return view;
        }

        /**
         * Must cover every type getItemViewType returns, or recycling would hand back views of the
         * wrong kind.
         */
        @Override
        public int getViewTypeCount() {
            return AdHelper.getAdViewTypeCount();
        }

        /**
         * Ids are positions, which shift when ads are inserted, so they do not identify an item.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public abstract static class BaseListAdapter extends BaseAdapter {
    }

    /**
     * Implemented by the host activity; themes and ads are the fragment's live lists.
     */
    public interface ThemeClickCallback {
        void onThemeClick(List<ThemePackageModel> themes, List<AdManager.NativeAd> ads, int position, int offset);
    }
}
