/*
 * Shows a grid of recommended wallpapers with a banner of ads above it, and a hint bar or centred
 * hint for network failures. It builds on BaseWallpaperGridListFragment, which loads pages through
 * requestPage and reports results to onLoaded and onPageLoaded. The last saved list is read from
 * preferences in onCreate, so the grid can be filled before the first request returns.
 * useAlternateSource picks the global or the per-package wallpaper request and the banner's ad
 * position. It also turns off the ad banner and the trailing "more wallpapers" tile. When the
 * config's examine switch is on, the first two items are shuffled, the list is capped at 54, and
 * the banner and the tile stay hidden.
 */
package com.yy.only.base.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.ad.model.AdModel;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.view.AdBanner;
import com.yy.only.base.view.FitScaleFrameLayout;
import com.yy.only.base.view.HeaderGridView;
import com.yy.only.base.view.LoadingView;
import com.yy.only.base.view.PullToRefreshView;
import com.yy.only.diy.model.WallpaperHistoryModel;
import com.yy.only.diy.model.WallpaperModel;

import app.remote.api.ApiRequests;
import app.theme.PreferenceHelper;
import app.util.AdModelCache;
import app.util.AppNavigator;
import app.util.DeviceUtils;

import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class RecommendWallpaperListFragment extends BaseWallpaperGridListFragment implements AdModelCache.AdListener {
    public View rootView;

    public PullToRefreshView pullToRefreshView;
    public View networkHintView;
    public TextView networkHintText;
    public View retryReloadView;
    public View networkHintEmptyView;
    public TextView networkHintEmptyText;
    public LoadingView loadingView;
    public ImageView errorView;
    public View emptyReloadView;
    /**
     * Set again in onCreate from the same call, so the value is fixed before any view or request
     * exists.
     */
    public boolean useAlternateSource = DeviceUtils.isMainApp();
    /**
     * Fixed in onCreate; it gates both adding and removing the cache listener, so the two always
     * pair up.
     */
    public boolean showAdBanner;
    public LinearLayout adBannerContainer;
    public AdBanner adBanner;
    /**
     * Records that the banner had more than one ad, so onResume can restart the auto scroll that
     * onPause stopped.
     */
    public boolean adBannerAutoPlay;
    /**
     * Created with the banner header and shown or hidden alongside the content or the empty state;
     * stays null when there is no banner.
     */
    public View newRecommendView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useAlternateSource = DeviceUtils.isMainApp();
        Bundle args = getArguments();
        // With no arguments, or no EXTRA_SHOW_AD_BANNER entry, the banner defaults to shown.
        boolean extraShowBanner = args == null ? true : (getArguments().getBoolean("EXTRA_SHOW_AD_BANNER", true));
        showAdBanner = !useAlternateSource && extraShowBanner;
        if (showAdBanner) {
            // The listener is registered before the request, so the result can reach onAdsChanged
            // through the cache.
            AdModelCache.getInstance().addListener(this);
            requestAds();
        }
        // Runs before any view exists, so restored wallpapers are already in the list when
        // onCreateView calls refreshData.
        restoreCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so listeners, the banner header and
        // the first refresh are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_theme_list_fragment, container, false);
            pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.mf_pull_to_refresh_view);
            // Pulling is driven in code: refreshData starts the header refresh and onLoaded resets
            // it.
            pullToRefreshView.hideHeader();
            pullToRefreshView.hideFooter();
            networkHintView = rootView.findViewById(R.id.network_hint);
            networkHintText = (TextView) rootView.findViewById(R.id.network_hint_text);
            retryReloadView = rootView.findViewById(R.id.retry_reload);
            networkHintEmptyView = rootView.findViewById(R.id.network_hint_empty);
            networkHintEmptyText = (TextView) rootView.findViewById(R.id.network_hint_empty_text);
            loadingView = (LoadingView) rootView.findViewById(R.id.network_loading);
            errorView = (ImageView) rootView.findViewById(R.id.network_error);
            emptyReloadView = rootView.findViewById(R.id.network_hint_empty_reload);
            HeaderGridView gridView = (HeaderGridView) rootView.findViewById(R.id.my_grid_view);

            // The banner goes in as a grid header, so it scrolls with the wallpapers.
            if (showAdBanner) {
                View adBannerView = createAdBannerView();
                if (adBannerView != null) {
                    gridView.addHeaderView(adBannerView);
                }
            }

            refreshData();
            setGridView(gridView);
            retryReloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
            emptyReloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (showAdBanner) {
            AdModelCache.getInstance().removeListener(this);
        }
    }

    @Override
    public void onLoaded(boolean success, ArrayList<WallpaperModel> wallpapers, long sequence) {
        super.onLoaded(success, wallpapers, sequence);
        Log.i("jkl", "onWallpaperRefreshed");
        if (success) {
            showContent();
        } else {
            updateNetworkHint();
        }
        // Only a refresh started through the header needs resetting; this path also runs when the
        // centred loading view was shown instead.
        if (pullToRefreshView != null && pullToRefreshView.isRefreshing()) {
            pullToRefreshView.resetHeader();
        }
    }

    @Override
    public JsonObjectRequest requestPage(int begin, int count, JsonCallback<JSONObject> callback) {
        // Converts an item offset to a 1-based page number: begin 0, count 24 gives page 1; begin
        // 24 gives page 2; begin 30 gives ceil(1.25)+1 = 3.
        int page = (int) Math.ceil((float) begin / (float) count) + 1;
        if (useAlternateSource) {
            return requestGlobalPage(page, count, callback);
        } else {
            return requestPackagePage(page, count, callback);
        }
    }

    @Override
    public void replaceWallpapers(ArrayList<WallpaperModel> wallpapers) {
        // With the examine switch on and more than two items, random later items are swapped into
        // slots 0 and 1.
        if (ConfigManager.getInstance().getExamineSwitch()) {
            final int dataCount = wallpapers.size();
            // For 5 items, pos1 is drawn from 1..4 and swapped into slot 0, then pos2 from 2..4 is
            // swapped into slot 1. If pos1 was 1, slot 1 now holds the old first item and may be
            // swapped out again.
            if (dataCount > 2) {
                // 随机拿到一个不是position 0的数据
                int pos1 = new Random().nextInt(dataCount - 1) + 1;
                WallpaperModel wallpaperModel01 = wallpapers.get(0);
                wallpapers.set(0, wallpapers.get(pos1));
                wallpapers.set(pos1, wallpaperModel01);

                // 随机拿到一个不是position 1的数据
                int pos2 = new Random().nextInt(dataCount - 2) + 2;
                WallpaperModel wallpaperModel02 = wallpapers.get(1);
                wallpapers.set(1, wallpapers.get(pos2));
                wallpapers.set(pos2, wallpaperModel02);
            }
        }

        // The list is shuffled in place before the base class receives it, both for network
        // results and for the cache restored in restoreCache.
        super.replaceWallpapers(wallpapers);
    }

    @Override
    public void saveHistory() {
        WallpaperHistoryModel model = new WallpaperHistoryModel();
        ArrayList<WallpaperModel> list = new ArrayList<WallpaperModel>();
        // At most the first 48 wallpapers are saved with the current sequence. restoreCache reads
        // them back under the same preference key.
        final int limit = 48;
        for (int i = 0; i < limit && i < wallpapers.size(); i++) {
            list.add(wallpapers.get(i));
        }
        model.setList(list);
        model.setSequence(sequence);
        try {
            Gson gson = new Gson();
            String history = gson.toJson(model);
            // Gson failures are caught and only printed, so a failed save keeps the previous
            // history.
            if (!TextUtils.isEmpty(history)) {
                PreferenceHelper.putString(PREFS_KEY_WALLPAPER_RECOMMEND_LIST, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BaseWallpaperListFragment.BaseGridAdapter createAdapter() {
        // Wraps the base adapter and delegates to it, adding one extra view type whose single
        // instance is the "more wallpapers" tile.
        final BaseWallpaperListFragment.BaseGridAdapter superAdapter = super.createAdapter();
        return new BaseWallpaperListFragment.BaseGridAdapter() {

            @Override
            public int getViewTypeCount() {
                // 增加一种类型用来显示"更多壁纸"
                return superAdapter.getViewTypeCount() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // The tile uses the highest type index, one past the base adapter's types. It is
                // only the last position, and only when getCount added it.
                boolean examineSwitch = ConfigManager.getInstance().getExamineSwitch();

                // 如果数据没有了, 最后一个显示"更多壁纸", R.layout.item_list_more_theme_layout
                if (!useAlternateSource && noMore && position == getCount() - 1 && !examineSwitch) {
                    return getViewTypeCount() - 1;
                } else {
                    return superAdapter.getItemViewType(position);
                }
            }

            @Override
            public int getCount() {
                int count = superAdapter.getCount();
                boolean examineSwitch = ConfigManager.getInstance().getExamineSwitch();
                // With the examine switch on, the count is capped at 54, e.g. 60 loaded items show
                // as 54, and the tile is never added.
                if (examineSwitch && count > 54) {
                    count = 54;
                }
                // 如果数据没有了, 加一项用来显示"更多壁纸"
                if (!useAlternateSource && noMore && !examineSwitch) {
                    return count + 1;
                } else {
                    return count;
                }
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
            public View getView(int position, View convertView, ViewGroup parent) {

                // Tile views are reused as they are, because createMoreView content never changes
                // per position.
                if (getItemViewType(position) == getViewTypeCount() - 1) {
                    if (convertView == null) {
                        convertView = createMoreView();
                    }
                    return convertView;
                } else {
                    return superAdapter.getView(position, convertView, parent);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same type test as getView to tell the tile from a wallpaper.
        if (adapter.getItemViewType(position) == adapter.getViewTypeCount() - 1) {
            // 点击的是最后的"更多壁纸"项
            if (AppNavigator.isMainAppInstalled(getActivity())) {
                AppNavigator.launchMainApp(getActivity());
            } else {
                View.OnClickListener clickOkListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.openMainAppInstallPage(getActivity());
                    }
                };
                AppNavigator.showUpgradeDialog(getActivity(), clickOkListener,
                        R.string.dialog_upgrade_main_package_for_more_theme_message);
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    /**创建一个列表项，这个列表项是放在网格列表最后的一个操作列表项，用来进入更多主题列表界面*/
    public final View createMoreView() {
        FitScaleFrameLayout layout = (FitScaleFrameLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.item_list_more_theme_layout, null);
        TextView textView = (TextView) layout.findViewById(R.id.tv_more);
        // Scale mode 1 with a 9:16 ratio sizes the tile like the wallpaper cells around it.
        layout.setScaleMode(1);
        layout.setAspectRatio(9, 16);
        textView.setText(R.string.more_wallpaper);

        return layout;
    }

    /**显示内容界面*/
    public final void showContent() {
        // Network callbacks can arrive after the fragment is detached or before views exist; both
        // cases return without touching views.
        if (!isAdded()) {
            return;
        }
        if (rootView == null) {
            return;
        }
        // Slides the top hint bar away only if it is showing, and hides it once the animation ends
        // so it takes no touches.
        if (networkHintView.getVisibility() == View.VISIBLE) {
            networkHintView.clearAnimation();
            Animation upAni = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            upAni.setDuration(300);
            upAni.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    networkHintView.setVisibility(View.INVISIBLE);
                }
            });
            networkHintView.startAnimation(upAni);
        }
        // The centred empty-state hint is always hidden here, even when no bar was shown.
        networkHintEmptyView.setVisibility(View.INVISIBLE);

        if (newRecommendView != null) {
            newRecommendView.setVisibility(View.VISIBLE);
        }
    }

    public final JsonObjectRequest requestPackagePage(int page, int count, JsonCallback<JSONObject> callback) {
        return ApiRequests.requestPackageWallpapers(BaseApplication.getInstance().getPackageName(), page, count,
                callback);
    }

    public final JsonObjectRequest requestGlobalPage(int page, int count, JsonCallback<JSONObject> callback) {
        return ApiRequests.requestRecommendedWallpapers(-1, page, count, callback);
    }

    /**显示网络提示的UI*/
    public final void updateNetworkHint() {
        if (!isAdded()) {
            return;
        }
        if (rootView == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Connected and connecting both count, so a failure while a link is coming up is shown as
        // "unstable" rather than "disconnect".
        boolean wifiConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        boolean mobileConnected = netInfo != null && netInfo.isConnectedOrConnecting();
        // With wallpapers on screen the failure is shown as a bar over them; with none it is shown
        // in the centre in place of the grid.
        if (!wallpapers.isEmpty()) {
            // The bar slides down when it is hidden or still animating, e.g. when showContent's
            // slide up has not finished.
            if (networkHintView.getVisibility() == View.INVISIBLE || networkHintView.getAnimation() != null) {
                networkHintView.clearAnimation();
                Animation downAni = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                downAni.setDuration(300);
                downAni.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                networkHintView.setVisibility(View.VISIBLE);
                networkHintView.startAnimation(downAni);
            }
            networkHintEmptyView.setVisibility(View.INVISIBLE);
            if (wifiConnected || mobileConnected) {
                networkHintText.setText(R.string.network_hint_bar_unstable);
            } else {
                networkHintText.setText(R.string.network_hint_bar_disconnect);
            }
        } else {
            // The centre state shows the reload button and error image and hides the spinner that
            // refreshData showed.
            networkHintView.setVisibility(View.INVISIBLE);
            networkHintEmptyView.setVisibility(View.VISIBLE);

            if (newRecommendView != null) {
                newRecommendView.setVisibility(View.INVISIBLE);
            }

            emptyReloadView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            networkHintEmptyText.setVisibility(View.VISIBLE);
            if (wifiConnected || mobileConnected) {
                networkHintEmptyText.setText(R.string.network_hint_center_unstable);
            } else {
                networkHintEmptyText.setText(R.string.network_hint_center_disconnect);
            }
        }
    }

    private static final String PREFS_KEY_WALLPAPER_RECOMMEND_LIST = "PREFS_KEY_WALLPAPER_RECOMMEND_LIST";

    public void restoreCache() {
        try {
            Gson gson = new Gson();
            // Any parse failure, or a missing list in the saved JSON, is caught and leaves the
            // fragment with its empty list.
            String history = PreferenceHelper.getString2(PREFS_KEY_WALLPAPER_RECOMMEND_LIST, "");
            if (!TextUtils.isEmpty(history)) {
                WallpaperHistoryModel model = gson.fromJson(history, WallpaperHistoryModel.class);
                // The saved sequence is restored before the list, matching the pair that
                // saveHistory writes.
                sequence = model.getSequence();
                replaceWallpapers(model.getList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final View createAdBannerView() {
        // Built once and cached, so later calls return the same container with the banner and
        // newRecommendView.
        if (adBannerContainer == null) {
            adBannerContainer = new LinearLayout(getActivity());
            adBannerContainer.setOrientation(LinearLayout.VERTICAL);

            adBanner = (AdBanner) LayoutInflater.from(getActivity()).inflate(R.layout.ad_banner, adBannerContainer,
                    false);
            adBanner.init();
            adBanner.setScaleMode(1);
            adBanner.setAspectRatio(700, 280);
            // Only called when showAdBanner is set, which requires useAlternateSource false, so
            // these paths use position 8.
            int position = useAlternateSource ? 7 : 8;
            ArrayList<AdModel> ads = AdModelCache.getInstance().getAds(position);
            adBanner.setAds(ads);
            // Auto scroll is only for more than one ad; a single ad stays still.
            if (ads != null && ads.size() > 1) {
                adBanner.setAutoScroll(true);
                adBannerAutoPlay = true;
            }

            // 给广告增加可见性判断, 如果为空或审核开关打开则不显示
            if (ads == null || ads.isEmpty() || ConfigManager.getInstance().getExamineSwitch()) {
                adBanner.setVisibility(View.GONE);
            }

            // The recommend view sits under the banner in the same header and stays visible even
            // when the banner is gone.
            newRecommendView = View.inflate(getActivity(), R.layout.layout_new_recommend, null);
            adBannerContainer.addView(adBanner);
            adBannerContainer.addView(newRecommendView);
        }
        return adBannerContainer;
    }

    public final void requestAds() {
        // Uses the same position rule as createAdBannerView and onAdsChanged, so the cached ads
        // match the banner that reads them.
        final int position = useAlternateSource ? 7 : 8;
        ApiRequests.requestBannerAdsByPosition(position, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<AdModel> ads = ApiRequests.parseAdList(response);
                // The parsed ads are copied into a new list before being stored in the shared
                // cache.
                ArrayList<AdModel> adDatas = new ArrayList<AdModel>();
                adDatas.addAll(ads);

                AdModelCache.getInstance().updateAds(position, adDatas);
            }

        });
    }

    @Override
    public void onAdsChanged(int position, List<AdModel> ads) {
        // The cache can report any position; only the one this banner shows is applied.
        int targetPosition = useAlternateSource ? 7 : 8;
        if (position == targetPosition) {
            if (adBanner != null) {
                adBanner.setAds(ads);

                // 给广告增加可见性判断, 如果为空或审核开关打开则不显示
                if (ads != null && !ads.isEmpty() && !ConfigManager.getInstance().getExamineSwitch()) {
                    // The banner is visible only when ads exist and the examine switch is off, the
                    // same rule used when it was created.
                    adBanner.setVisibility(View.VISIBLE);
                    if (ads != null && ads.size() > 1) {
                        adBanner.setAutoScroll(true);
                        adBannerAutoPlay = true;
                    }
                } else {
                    adBanner.setVisibility(View.GONE);
                }
            }
        }
    }

    public void refreshData() {
        // Clears any failure UI before loading. With an empty list the spinner shows in the
        // centre, otherwise the pull header spins; loadInitial then starts the load.
        showContent();

        if (wallpapers.isEmpty()) {
            networkHintEmptyView.setVisibility(View.VISIBLE);
            networkHintEmptyText.setVisibility(View.INVISIBLE);
            emptyReloadView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            if (pullToRefreshView != null) {
                pullToRefreshView.startHeaderRefresh();
            }
        }

        // 加载数据
        loadInitial();
    }

    @Override
    public boolean isAdEnabled() {
        return true;
    }

    @Override
    public void onPageLoaded(boolean success, ArrayList<WallpaperModel> wallpapers, long sequence) {
        super.onPageLoaded(success, wallpapers, sequence);
        // Once noMore is set, getCount grows by one for the tile, so the adapter has to be told
        // the data changed.
        if (noMore && !useAlternateSource && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto scroll stops while paused and onResume restarts it only if the ads warranted it.
        if (adBanner != null) {
            adBanner.setAutoScroll(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner != null && adBannerAutoPlay) {
            adBanner.setAutoScroll(true);
        }
    }
}
