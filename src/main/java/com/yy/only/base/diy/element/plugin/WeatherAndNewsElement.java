/*
 * Drives a lock-screen page that shows a weather view above either a web news feed or a game area,
 * all wrapped in a pull-to-refresh header, with a gift ad on the weather view. An unlock broadcast
 * calls setNeedRefresh(true), which clears the gift image, the web view and the game state. The
 * next onPageStateIdle then rebuilds the lower area, chosen from ConfigManager, starts a header
 * refresh and reloads the ad client. A header refresh asks for a feed URL and refreshes the
 * weather. The header is reset when the weather finishes loading, when a page finishes, or after a
 * delay in game mode. The listeners and receiver registered in the constructor are undone in
 * onDestroy.
 */
package com.yy.only.base.diy.element.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.CpuInfoManager;
import com.check.ox.sdk.LionCustomerTm;
import com.check.ox.sdk.LionNsTmListener;
import com.google.gson.Gson;
import com.yy.only.base.R;
import com.yy.only.base.activity.NewsWebViewActivity;
import com.yy.only.base.ad.model.TuiAAdModel;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.view.PullToRefreshView;
import com.yy.only.base.view.WeatherAndNewsScrollView;
import com.yy.only.base.view.WeatherView;

import com.cmcm.cmgame.GameClickCallback;
import com.cmcm.cmgame.GameSdk;
import app.diy.element.BaseElement;
import app.install.LocationManager2;
import app.report.EventReporter;
import app.util.Logger;
import app.util.LockScreenManager;
import app.util.ScreenUtils;

public class WeatherAndNewsElement extends BaseElement implements View.OnClickListener, PullToRefreshView.HeaderRefreshListener, LocationManager2.LocationChangeListener, LionNsTmListener {

    private static final String TAG = "WeatherAndNewsElement";
    private Context mContext;
    private WeatherAndNewsScrollView mScrollView;
    private WeatherView mWeatherView;
    private ViewGroup mContainer;
    private WebView mWebView;
    /**
     * Starts true, so the first idle page state builds the content.
     */
    private boolean mNeedRefresh = true;

    /**
     * The last feed URL delivered to onUrl. Until one arrives it is null, and every link then
     * loads inside the web view.
     */
    private String mUrl;
    private PullToRefreshView mPullToRefreshView;
    public static final String MORE_NEWS_URL = "https://cpu.baidu.com/1003/YOUR_BAIDU_APP_ID";
    public static final String NEWS_URL = "https://cpu.baidu.com/block/app/YOUR_BAIDU_APP_ID/3497";
    public static final String NEWS_URL_EXTEND = "https://cpu.baidu.com/block/app/YOUR_BAIDU_APP_ID/3497?extend=true";

    public static final String GIFT_TARGET_URL = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_TUIA_APP_KEY&adslotId=YOUR_AD_SLOT_ID";

    /**
     * Set on each rebuild in onPageStateIdle. It makes a header refresh skip the feed URL request
     * in game mode.
     */
    private boolean mShowGameView = false;
    private BroadcastReceiver mReceiver;
    private View mLockLoadingContainer;
    private View mLockLoadingView;
    private ImageView mIvTabIcon;
    private TextView mTvTabTitle;
    /**
     * Replaced on each rebuild; onReceiveAd ignores results once it is null, and the gift click
     * needs it together with mAdModel.
     */
    private LionCustomerTm mLionCustomerTm;
    private TuiAAdModel mAdModel;

    public WeatherAndNewsElement(Context context) {
        super(context, 260);
        mContext = context;

        // The layout's root is the PullToRefreshView cast below; it is inflated without a parent,
        // so layout params are set by hand.
        View view = LayoutInflater.from(context).inflate(R.layout.new_weather_and_news_layout, null);
        setContentView(view);

        mPullToRefreshView = (PullToRefreshView) view;
        mPullToRefreshView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mScrollView = (WeatherAndNewsScrollView) view.findViewById(R.id.scroll_view);
        mWeatherView = (WeatherView) view.findViewById(R.id.weather_view);
        mContainer = (ViewGroup) view.findViewById(R.id.container);
        mLockLoadingView = view.findViewById(R.id.lock_loading_view);
        mLockLoadingContainer = view.findViewById(R.id.lock_loading_container);

        mIvTabIcon = (ImageView) view.findViewById(R.id.iv_tab_icon);
        mTvTabTitle = (TextView) view.findViewById(R.id.tv_tab_title);
        mPullToRefreshView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPullToRefreshView.setHeaderListener(this);
        mPullToRefreshView.hideFooter();
        mPullToRefreshView.setHeaderTextColor(Color.WHITE);
        mPullToRefreshView.setHeaderTextVisibility(View.VISIBLE);
        mPullToRefreshView.setHeaderBackground(0);

        // Both registrations hold this element and are removed in onDestroy.
        LocationManager2.getInstance().addChangeListener(this);
        registerUnLockReceiver();

        mWeatherView.setGiftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once an ad client and a parsed ad both exist. It reports the click,
                // then opens the ad's click URL without a title bar.
                if (mLionCustomerTm != null && mAdModel != null) {
                    mLionCustomerTm.adClicked();
                    EventReporter.reportEvent("weather_choujiang_click");
                    startWebActivity(mAdModel.click_url, false);
                }
            }
        });
        mWeatherView.setWeatherListener(new WeatherView.WeatherListener() {
            @Override
            public void loadFinished() {
                // A finished weather load ends the pull-to-refresh animation.
                mPullToRefreshView.resetHeader();
            }
        });
    }

    /**
     * Destroys the web view, detaches it from its parent and drops the reference. The null
     * reference makes late onUrl callbacks return early, and a second call does nothing.
     */
    private void clearWebView() {
        if (mWebView == null) {
            return;
        }
        mWebView.destroy();
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView = null;
    }

    public WeatherAndNewsScrollView getScrollView() {
        return mScrollView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void notifyLocationChange() {
        // A location change forces a weather reload even when the weather view would not refresh
        // on its own.
        refreshWeather(true);
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "ondestroy");
        LocationManager2.getInstance().removeChangeListener(this);
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
        }
        if (mLionCustomerTm != null) {
            mLionCustomerTm.destroy();
        }
        clearWebView();
    }

    @Override
    public void onFailedToReceiveAd() {
        Log.d(TAG, "onFailedToReceiveAd: ");
    }

    @Override
    public void onHeaderPrepareRefresh(PullToRefreshView view) {
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (mShowGameView) {
            // Game mode has no page whose load would end the header, so it is reset after 1000 ms
            // through a Handler on the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.resetHeader();
                }
            }, 1000);
        } else {
            // The URL comes back asynchronously and may arrive after the web view was cleared or
            // replaced, hence the null check before loading.
            CpuInfoManager.getCpuInfoUrl(mContext, "YOUR_BAIDU_APP_ID", 1032, new CpuInfoManager.UrlListener() {
                @Override
                public void onUrl(String s) {
                    if (TextUtils.isEmpty(s) || mWebView == null) {
                        return;
                    }
                    mUrl = s;
                    mWebView.loadUrl(s);
                }
            });
        }
        // Not forced: the weather view decides whether a reload is due.
        refreshWeather(false);
    }

    public void onPageSelected() {
        Log.d(TAG, "onPageSelected: ");
        EventReporter.reportEvent("weather_page_show");
        // The gift exposure is reported only when the image is on screen and has a drawable, that
        // is, once an ad image has been shown.
        if (mWeatherView.getGiftImage().isShown() && mWeatherView.getGiftImage().getDrawable() != null) {
            EventReporter.reportEvent("weather_choujiang_show");
        }
    }

    /**
     * Runs the rebuild only while mNeedRefresh is set. It scrolls to the top, starts the header
     * refresh, picks the game area when the configured block URL is "cm_game" and games are
     * enabled, otherwise builds a web view, and then clears the flag so later idle states do
     * nothing.
     */
    public void onPageStateIdle() {
        if (mNeedRefresh) {
            mScrollView.scrollTo(0, 0);
            mPullToRefreshView.startHeaderRefresh();
            boolean needShowGameView = TextUtils.equals(ConfigManager.getInstance().getNewsBlockUrl(),
                    "cm_game") && ConfigManager.getInstance().isGameEnable();
            mShowGameView = needShowGameView;
            if (needShowGameView) {
                initGameView();
            } else {
                initWebView();
            }
            setNeedRefresh(false);
            // The previous ad client is destroyed before a new one is made. The new client gets
            // this element as listener, but loads an ad only when ads are enabled.
            if (mLionCustomerTm != null) {
                mLionCustomerTm.destroy();
            }
            mLionCustomerTm = new LionCustomerTm(mContext);
            mLionCustomerTm.setAdListener(this);
            if (ConfigManager.getInstance().isAdEnable()) {
                mLionCustomerTm.loadAd(272765);
            }
        }
    }

    @Override
    public void onReceiveAd(String s) {
        Log.d(TAG, "onReceiveAd: " + s);
        // Ignores results when no client exists or the payload is empty. Otherwise Gson parses the
        // JSON into a TuiAAdModel, the gift image is shown and the exposure is reported.
        if (mLionCustomerTm == null || TextUtils.isEmpty(s)) {
            return;
        }
        mAdModel = new Gson().fromJson(s, TuiAAdModel.class);
        updateGift(mAdModel);
        mLionCustomerTm.adExposed();
    }

    /**
     * Shows the loading overlay until onPageFinished hides it, and creates a fresh WebView each
     * time. The previous one was already released by setNeedRefresh(true).
     */
    private void initWebView() {
        mLockLoadingContainer.setVisibility(View.VISIBLE);
        mLockLoadingView.setVisibility(View.VISIBLE);
        mWebView = new WebView(mContext);
        mScrollView.setWebView(mWebView);
        mScrollView.setWebViewEnabled(true);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from API 21, hence the version check.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mIvTabIcon.setImageResource(R.drawable.top_news);
        mTvTabTitle.setText(R.string.top_news_today);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                if (s == null || mUrl == null) {
                    return super.shouldOverrideUrlLoading(webView, s);
                }
                // Links noticeably longer than the feed URL are article pages; open them separately
                if (s.length() > mUrl.length() + 10) {
                    startWebActivity(s, true);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, s);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                mPullToRefreshView.resetHeader();
                mLockLoadingContainer.setVisibility(View.GONE);
                mLockLoadingView.setVisibility(View.GONE);
            }
        });
        // Uses the pull view's height, or the screen content height when it has not been laid out
        // (height 0), minus its vertical padding, plus 10 dp. For example, 1800 - 100 - 0 + 30 (10
        // dp at 3x density) = 1730 px.
        int topWebViewHeight = (mPullToRefreshView.getHeight() == 0 ? ScreenUtils.getContentHeight() :
                mPullToRefreshView.getHeight()) - mPullToRefreshView.getPaddingTop() -
                mPullToRefreshView.getPaddingBottom() + ScreenUtils.dpToPx(10);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, topWebViewHeight);
        // Index 0 places the web view before the container's other children.
        mContainer.addView(mWebView, 0, params);
    }

    private void refreshWeather(boolean force) {
        if (mWeatherView != null) {
            mWeatherView.refreshIfNeeded(force);
            mWeatherView.setExpanded(false);
        }
    }

    /**
     * Any broadcast with the unlock action marks the page for a rebuild on the next idle state.
     * The receiver is unregistered in onDestroy.
     */
    private void registerUnLockReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setNeedRefresh(true);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yy.only.ACTION_UNLOCK_BY_USER");
        getContext().registerReceiver(mReceiver, filter);
    }

    /**
     * Empty or null URLs are ignored. The URL, a back-button flag, a fixed title and the title-bar
     * flag travel as extras, and the launch goes through LockScreenManager.
     */
    private void startWebActivity(String url, boolean showTitleBar) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getContext(), NewsWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_SHOW_BACK", true);
        intent.putExtra("KEY_TITLE", getResources().getString(R.string.top_news_today));
        intent.putExtra("KEY_SHOW_TITLE_BAR", showTitleBar);
        LockScreenManager.getInstance().startActivity(intent, false);
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.mNeedRefresh = needRefresh;
        // Only true clears state: the gift image, the web view and GameSdk are reset so the next
        // rebuild starts empty. False only lowers the flag.
        if (needRefresh) {
            mWeatherView.getGiftImage().setImageDrawable(null);
            clearWebView();
            GameSdk.reset();
        }
    }

    /**
     * Drops any web view and turns off the scroll view's web view handling. It ends the header
     * refresh at once and hides the loading overlay, since there is no page load to wait for. A
     * game click releases the lock screen.
     */
    private void initGameView() {
        clearWebView();
        mScrollView.setWebViewEnabled(false);
        mPullToRefreshView.resetHeader();
        mLockLoadingContainer.setVisibility(View.GONE);
        mLockLoadingView.setVisibility(View.GONE);

        mIvTabIcon.setImageResource(R.drawable.ic_game);
        mTvTabTitle.setText("小游戏乐园");
        GameSdk.init();
        GameSdk.setGameClickCallback(new GameClickCallback() {
            @Override
            public void gameClickCallback(String gameName, String gameId) {
                LockScreenManager.getInstance().releaseLockScreen();
            }
        });
    }

    private void updateGift(TuiAAdModel ad) {
        // Skipped when there is no weather view or no parsed ad; otherwise the ad's image URL is
        // shown as the gift.
        if (mWeatherView != null && ad != null) {
            mWeatherView.showGift(ad.img_url);
        }
    }
}
