/*
 * Shows a grid of recommended themes, with banner ads, pull-to-refresh and hints for network
 * errors or an empty list. Two device flags, read in onCreate, decide three things: which remote
 * request feeds the grid, which ad position is used, and whether the list is cached in
 * preferences. onCreate requests ads, then restores up to 48 cached themes. onCreateView builds
 * the layout once and calls refreshData. The inherited refresh then ends in onThemesRefreshed,
 * which hides the hints or shows the network state. The adapter wraps the base adapter and can
 * append one extra "more themes" tile, whose click leads to the main app.
 */
package com.yy.only.base.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.yy.only.diy.model.RecommendHistoryModel;
import com.yy.only.diy.model.ThemePackageModel;

import app.theme.PreferenceHelper;
import app.remote.api.ApiRequests;
import app.util.AdModelCache;
import app.util.AppNavigator;
import app.util.DeviceUtils;
import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class RecommendThemeListFragment extends BaseThemeGridListFragment implements AdModelCache.AdListener {
    /**
     * Only the key prefix plus "-1" is used, both when saving in onRefreshCompleted and when
     * restoring in restoreCachedList, so the two must stay in step.
     */
    private static final String KEY_RECOMMEND_LIST_PRE = "KEY_RECOMMEND_LIST";

    public View rootView;

    public View networkHintView;
    public TextView networkHintText;
    public View retryReloadView;
    public View emptyHintView;
    public TextView emptyHintText;
    public LoadingView loadingView;
    public ImageView errorImage;
    public View newRecommendView;
    public View emptyReloadView;

    public LinearLayout bannerContainer;
    public AdBanner adBanner;
    /**
     * Set only when more than one ad has been applied; onResume uses it to decide whether to
     * restart auto-scroll.
     */
    public boolean hasMultipleAds;

    /**
     * Both flags are read again in onCreate. Together they pick the request in requestThemes, the
     * ad position (7 or 8), whether the list is cached, and whether the more-themes tile can
     * appear.
     */
    public boolean preferServerRecommend = DeviceUtils.isNewUser();
    public boolean isFeatureEnabled = DeviceUtils.isMainApp();

    public PullToRefreshView pullToRefreshView;

    @Override
    public boolean isAdEnabled() {
        return true;
    }

    @Override
    public JsonObjectRequest requestThemes(int start, int count, JsonCallback<JSONObject> callback) {
        // Three cases: main app and new user uses the premium request (passes 8); main app
        // otherwise uses the default request (passes -1); any other app asks for themes tied to
        // its own package name.
        if (isFeatureEnabled) {
            if (preferServerRecommend) {
                return createPremiumRequest(start, count, callback);
            }
            return createDefaultRequest(start, count, callback);
        }
        return createPackageRequest(start, count, callback);
    }

    @Override
    public void setThemes(ArrayList<ThemePackageModel> themeList) {
        boolean isOn = ConfigManager.getInstance().getExamineSwitch();
        if (isOn) {
            // 随机换前2个
            final int size = themeList.size();
            if (size > 2) {
                // Example with size 5: nextInt(4)+1 picks an index from 1 to 4 to swap into slot
                // 0, then nextInt(3)+2 picks from 2 to 4 for slot 1, so the new first item is not
                // disturbed. The size > 2 guard keeps the nextInt bound (size-2) positive.
                int startIndex1 = new Random().nextInt(size - 1) + 1;
                ThemePackageModel tmp1 = themeList.get(0);
                themeList.set(0, themeList.get(startIndex1));
                themeList.set(startIndex1, tmp1);

                int startIndex2 = new Random().nextInt(size - 2) + 2;
                ThemePackageModel tmp2 = themeList.get(1);
                themeList.set(1, themeList.get(startIndex2));
                themeList.set(startIndex2, tmp2);
            }
        }

        // The swaps change the caller's list in place before the base class receives it; restored
        // cached lists pass through here too.
        super.setThemes(themeList);
    }

    @Override
    public void onRefreshCompleted() {
        // Caches only in the cases where restoreCachedList reads the cache back; main app with
        // server recommendation neither saves nor restores.
        if (!isFeatureEnabled || !preferServerRecommend) {
            RecommendHistoryModel model = new RecommendHistoryModel();

            // At most 48 themes are saved, so 60 loaded themes store the first 48. lastTimestamp is
            // saved with them so the restore can bring back the same sequence.
            int maxCount = Math.min(48, themes.size());
            ArrayList<ThemePackageModel> list = new ArrayList<>();
            for (int i = 0; i < maxCount; i++) {
                list.add(themes.get(i));
            }

            model.setList(list);
            model.setSequence(lastTimestamp);
            // A serialization failure is printed and ignored, and an empty result is not stored,
            // so the previous cache stays.
            try {
                Gson gson = new Gson();
                String saveString = gson.toJson(model);
                if (!TextUtils.isEmpty(saveString)) {
                    PreferenceHelper.putString(KEY_RECOMMEND_LIST_PRE + "-1", saveString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public BaseThemeListFragment.BaseListAdapter createAdapter() {
        // The wrapper hands every normal row to the base adapter and adds only the count cap and
        // the extra tile type.
        final BaseListAdapter baseAdapter = super.createAdapter();

        return new BaseListAdapter() {
            @Override
            public int getCount() {
                int originCount = baseAdapter.getCount();
                final boolean isOn = ConfigManager.getInstance().getExamineSwitch();

                // With the examine switch on, the grid shows at most 54 rows; for example, 60
                // loaded themes show as 54.
                if (isOn && originCount > 54) {
                    originCount = 54;
                }

                // The extra row appears only outside the main app, after the last page is loaded,
                // with the switch off. Example: 20 themes give a count of 21, and position 20 is
                // the tile.
                if (isFeatureEnabled || !noMoreThemes || isOn) {
                    return originCount;
                } else {
                    return originCount + 1;
                }
            }

            @Override
            public int getItemViewType(int position) {
                final boolean isOn = ConfigManager.getInstance().getExamineSwitch();

                // Only the last position gets the extra type, which is one past the base types;
                // with 2 base types, the tile is type 2 out of 3.
                if (isFeatureEnabled || !noMoreThemes || position != getCount() - 1 || isOn) {
                    return baseAdapter.getItemViewType(position);
                } else {
                    return getViewTypeCount() - 1;
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int viewType = getItemViewType(position);
                // The list recycles views by type, so a non-null convertView here is always an
                // earlier tile and can be returned as is.
                if (viewType == getViewTypeCount() - 1) {
                    return convertView == null ? createMoreThemeView() : convertView;
                } else {
                    return baseAdapter.getView(position, convertView, parent);
                }
            }

            @Override
            public int getViewTypeCount() {
                return baseAdapter.getViewTypeCount() + 1;
            }

            // Rows carry no item or id here; onItemClick tells the tile apart from themes by view
            // type instead.
            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0L;
            }
        };
    }

    /**
     * Built once and cached in bannerContainer: the ad banner sits above the "new recommend" view.
     * onCreateView adds it as a grid header only in the main app.
     */
    public final View createBannerContainer() {
        if (bannerContainer == null) {
            bannerContainer = new LinearLayout(getActivity());
            bannerContainer.setOrientation(LinearLayout.VERTICAL);

            adBanner = (AdBanner) LayoutInflater.from(getActivity()).inflate(R.layout.ad_banner, bannerContainer, false);
            adBanner.init();
            adBanner.setScaleMode(1);
            adBanner.setAspectRatio(700, 280);

            // The same position rule is used in requestAds and onAdsChanged, so cached ads and
            // updates match this banner.
            int adPosition = isFeatureEnabled ? 7 : 8;
            ArrayList<AdModel> adList = AdModelCache.getInstance().getAds(adPosition);
            adBanner.setAds(adList);

            // Auto-scroll is only worth turning on when there are at least two ads to cycle
            // through.
            if (adList != null && adList.size() > 1) {
                adBanner.setAutoScroll(true);
                hasMultipleAds = true;
            }

            final boolean isOn = ConfigManager.getInstance().getExamineSwitch();
            // With no ads, or with the examine switch on, the banner starts hidden; onAdsChanged
            // can show it later.
            if (adList == null || adList.isEmpty() || isOn) {
                adBanner.setVisibility(View.GONE);
            }

            newRecommendView = View.inflate(getActivity(), R.layout.layout_new_recommend, null);

            bannerContainer.addView(adBanner);
            bannerContainer.addView(newRecommendView);
        }

        return bannerContainer;
    }

    public final View createMoreThemeView() {
        // Inflated without a parent; the 9:16 ratio keeps the tile in proportion with the theme
        // cells.
        FitScaleFrameLayout view = (FitScaleFrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_list_more_theme_layout, null);
        view.setScaleMode(1);
        view.setAspectRatio(9, 16);
        return view;
    }

    public final JsonObjectRequest createPremiumRequest(int start, int count, JsonCallback<JSONObject> callback) {
        return ApiRequests.requestThemeList(8, start, count, callback);
    }

    public final JsonObjectRequest createPackageRequest(int start, int count, JsonCallback<JSONObject> callback) {
        return ApiRequests.requestPackageThemes(BaseApplication.getInstance().getPackageName(), start, count, callback);
    }

    public final JsonObjectRequest createDefaultRequest(int start, int count, JsonCallback<JSONObject> callback) {
        return ApiRequests.requestThemeList(-1, start, count, callback);
    }

    /**
     * Does nothing before the fragment is attached or its view is built, because the hint views
     * are still null then.
     */
    public final void hideNetworkHint() {
        if (!isAdded()) {
            return;
        }

        if (rootView == null) {
            return;
        }

        // clearAnimation drops any slide still running. The bar becomes GONE only when the 300 ms
        // slide-up ends, so it stays visible while it moves out.
        if (networkHintView.getVisibility() == View.VISIBLE) {
            networkHintView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    networkHintView.setVisibility(View.GONE);
                }
            });
            networkHintView.startAnimation(animation);
        }

        // Hiding the empty hint and showing the "new recommend" header bring back the normal list
        // layout after an error.
        emptyHintView.setVisibility(View.INVISIBLE);

        if (newRecommendView != null) {
            newRecommendView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the message by checking whether Wi-Fi or mobile data is connected or connecting: with
     * a link it uses the "unstable" strings, without one the "disconnect" strings. With themes
     * loaded it slides in the top bar; with none it fills the centre error view.
     */
    public final void updateNetworkState() {
        if (!isAdded()) {
            return;
        }

        if (rootView == null) {
            return;
        }

        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isNetworkAvailable = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileAvailable = mobileInfo != null && mobileInfo.isConnectedOrConnecting();

        if (!themes.isEmpty()) {
            // Starts the slide-down when the bar is hidden or still has an animation attached,
            // such as a slide-up from hideNetworkHint; a bar that is already visible and still is
            // left alone.
            if (networkHintView.getVisibility() != View.VISIBLE || networkHintView.getAnimation() != null) {
                networkHintView.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                networkHintView.startAnimation(animation);
            }

            emptyHintView.setVisibility(View.INVISIBLE);

            if (isNetworkAvailable || isMobileAvailable) {
                networkHintText.setText(R.string.network_hint_bar_unstable);
            } else {
                networkHintText.setText(R.string.network_hint_bar_disconnect);
            }
        } else {
            networkHintView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);

            if (newRecommendView != null) {
                newRecommendView.setVisibility(View.INVISIBLE);
            }

            // Switches the centre view from the loading state set by refreshData to the error
            // state, with its reload button.
            emptyReloadView.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            emptyHintText.setVisibility(View.VISIBLE);

            if (isNetworkAvailable || isMobileAvailable) {
                emptyHintText.setText(R.string.network_hint_center_unstable);
            } else {
                emptyHintText.setText(R.string.network_hint_center_disconnect);
            }
        }
    }

    /**
     * Runs from onCreateView and from both reload buttons. An empty grid shows the centre loading
     * spinner, and a filled one shows the pull-to-refresh header, before the inherited
     * refreshThemes starts the request.
     */
    public void refreshData() {
        hideNetworkHint();

        if (themes.isEmpty()) {
            emptyHintView.setVisibility(View.VISIBLE);
            emptyHintText.setVisibility(View.INVISIBLE);
            emptyReloadView.setVisibility(View.INVISIBLE);
            errorImage.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else if (pullToRefreshView != null) {
            pullToRefreshView.startHeaderRefresh();
        }

        refreshThemes();
    }

    /**
     * Stores the fetched ads in AdModelCache under the same position the banner reads. The
     * fragment registers with that cache in onCreate, and onAdsChanged applies ads for this
     * position.
     */
    public final void requestAds() {
        int position = isFeatureEnabled ? 7 : 8;
        ApiRequests.requestBannerAdsByPosition(position, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject responseInfo) {
                ArrayList<AdModel> list = ApiRequests.parseAdList(responseInfo);
                // The parsed list is copied into a new list before it goes to the cache.
                ArrayList<AdModel> adList = new ArrayList<>();
                adList.addAll(list);
                AdModelCache.getInstance().updateAds(position, adList);
            }
        });
    }

    /**
     * Restores only in the cases where onRefreshCompleted saves. lastTimestamp is set before
     * setThemes, so later loads continue from the cached sequence. Malformed JSON is caught and
     * printed, and the grid then starts empty.
     */
    public void restoreCachedList() {
        try {
            Gson gson = new Gson();
            // 主应用且优先使用服务端推荐时，不使用缓存的推荐列表
            if (isFeatureEnabled && preferServerRecommend) {
                return;
            } else {
                // 从缓存中拿
                final String key = KEY_RECOMMEND_LIST_PRE + "-1";
                String historyJsonString = PreferenceHelper.getString2(key, "");

                if (!TextUtils.isEmpty(historyJsonString)) {
                    RecommendHistoryModel cachedModel = gson.fromJson(historyJsonString, RecommendHistoryModel.class);
                    lastTimestamp = cachedModel.getSequence();
                    setThemes(cachedModel.getList());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags are set here before anything uses them. The cache is restored before onCreateView,
     * so refreshData already sees cached themes and shows the pull header instead of the centre
     * spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferServerRecommend = DeviceUtils.isNewUser();
        isFeatureEnabled = DeviceUtils.isMainApp();

        // Only the main app listens for ad changes and requests ads; onDestroy removes the
        // listener under the same condition.
        if (isFeatureEnabled) {
            AdModelCache.getInstance().addListener(this);
            requestAds();
        }

        restoreCachedList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and returned again on later calls, so the view fields stay
        // bound and listeners are not added twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_theme_list_fragment, container, false);
            pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.mf_pull_to_refresh_view);
            pullToRefreshView.hideHeader();
            pullToRefreshView.hideFooter();

            networkHintView = rootView.findViewById(R.id.network_hint);
            networkHintText = (TextView) rootView.findViewById(R.id.network_hint_text);
            retryReloadView = rootView.findViewById(R.id.retry_reload);
            emptyHintView = rootView.findViewById(R.id.network_hint_empty);
            emptyHintText = (TextView) rootView.findViewById(R.id.network_hint_empty_text);
            loadingView = (LoadingView) rootView.findViewById(R.id.network_loading);
            errorImage = (ImageView) rootView.findViewById(R.id.network_error);
            emptyReloadView = rootView.findViewById(R.id.network_hint_empty_reload);

            HeaderGridView gridView = (HeaderGridView) rootView.findViewById(R.id.my_grid_view);

            // Outside the main app the grid has no banner header, so adBanner stays null and the
            // ad callbacks skip it.
            if (isFeatureEnabled) {
                View container2 = createBannerContainer();
                if (container2 != null) {
                    gridView.addHeaderView(container2);
                }
            }

            refreshData();
            initGridView(gridView);

            networkHintView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.INVISIBLE);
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

    /**
     * Unregisters under the same condition as onCreate; the flags do not change after onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isFeatureEnabled) {
            AdModelCache.getInstance().removeListener(this);
        }
    }

    /**
     * Auto-scroll stops while the fragment is paused and restarts in onResume only when more than
     * one ad has been seen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adBanner != null) {
            adBanner.setAutoScroll(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adBanner != null && hasMultipleAds) {
            adBanner.setAutoScroll(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last view type is the more-themes tile. If the main app is installed it is launched;
        // otherwise a dialog offers a button that opens the install page.
        if (adapter.getItemViewType(position) == adapter.getViewTypeCount() - 1) {
            if (AppNavigator.isMainAppInstalled(getActivity())) {
                // 跳转到主应用
                AppNavigator.launchMainApp(getActivity());
            } else {
                // 提示安装主应用
                AppNavigator.showUpgradeDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.openMainAppInstallPage(getActivity());
                    }
                }, R.string.dialog_upgrade_main_package_for_more_theme_message);
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Ignores other ad positions, and any call before the banner exists. The banner is shown only
     * with ads and the switch off, and it auto-scrolls when there are at least two.
     */
    @Override
    public void onAdsChanged(int position, List<AdModel> ads) {
        final int adPosition = isFeatureEnabled ? 7 : 8;
        if (position == adPosition && adBanner != null) {
            adBanner.setAds(ads);

            final boolean isOn = ConfigManager.getInstance().getExamineSwitch();
            if (ads != null && !ads.isEmpty() && !isOn) {
                adBanner.setVisibility(View.VISIBLE);
                if (ads != null && ads.size() > 1) {
                    adBanner.setAutoScroll(true);
                    hasMultipleAds = true;
                }
            } else {
                adBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After the base class has applied the result, a success hides the hints and a failure shows
     * the network state. Any running pull-to-refresh header is then reset.
     */
    @Override
    public void onThemesRefreshed(boolean successful, ArrayList<ThemePackageModel> list, long timestamp) {
        super.onThemesRefreshed(successful, list, timestamp);

        if (successful) {
            hideNetworkHint();
        } else {
            updateNetworkState();
        }

        if (pullToRefreshView != null) {
            if (pullToRefreshView.isRefreshing()) {
                pullToRefreshView.resetHeader();
            }
        }
    }

    @Override
    public void onMoreThemesLoaded(boolean successful, ArrayList<ThemePackageModel> list, long timestamp) {
        super.onMoreThemesLoaded(successful, list, timestamp);

        // Outside the main app, reaching the end changes getCount to add the more-themes tile, so
        // the adapter must be told to redraw.
        if (noMoreThemes && !isFeatureEnabled && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
