package com.yy.only.base.manager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Contract for an ad provider. It creates banner, splash, exit, interstitial, native and feed ads,
 * and reports whether ads are enabled. Ads are released per activity.
 */
public interface AdManager {
    interface AdActionListener {
        void onShown();

        void onClicked();

        void onAdClose();
    }

    AdContainer createBanner(Activity activity, AdActionListener actionListener);

    AdContainer createSplash(Activity activity, AdActionListener actionListener);

    AdShower createExit(Context context);

    AdShower createInterstitial(Context context);

    boolean isEnabled();

    void release(Activity activity);

    interface AdData {

    }

    interface AdLoader {
        void setCount(int count);

        void load(AdLoadListener listener);
    }

    interface AdLoadListener {
        void onLoaded(ArrayList<AdItem> items);

        /**
         * The error is reported as an int code instead of an exception.
         */
        void onError(int error);
    }

    AdLoader createLoader(Context context);

    AdLoader createLoader(Context context, Runnable onSuccess, Runnable onFailed);

    interface AdFetcher {
        void setCount(int count);

        void fetch(AdData adData);
    }

    /**
     * Keeps all three FrameLayout constructors, so subclasses can be created in code or inflated
     * from XML.
     */
    abstract class INativeAdView extends FrameLayout {

        public INativeAdView(Context context) {
            super(context);
        }

        public INativeAdView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public INativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    interface AdShower {
        /**
         * Returns a boolean and also takes callbacks for the success and failure paths.
         */
        boolean tryShow(Runnable successRun, Runnable failedRun);

        boolean show();
    }

    AdFetcher createNativeAd(Context context, String slotId);

    AdFetcher createFeedAd(Context context);

    AdLoader createFeedLoader(Context context);

    interface AdItem {

        void setSize(int width, int height);

        void render();

        View getAdView();

        void destroy();
    }

    interface AdContainer {
        void loadAd();

        void dismiss();
    }

    interface NativeAdBinder {
        String getTitle();

        String getIcon();

        void bind(View view);

        void unbind(View view);
    }

    /**
     * A native ad from a list slot: its icon URL and title to draw in the app's own row, the row
     * view registered for impressions and clicks.
     */
    interface NativeAd extends AdItem {
        String getIcon();

        String getTitle();

        void registerView(View view);

        void performClick(View view);

        void destroy();
    }

    interface NativeAdListener {
        void onAdLoaded(ArrayList<NativeAd> list);

        void onAdFailed(int errorCode);
    }

    interface NativeAdLoader {
        void setListener(NativeAdListener listener);

        /**
         * Asks for up to count ads; the listener gets the result.
         */
        void load(int count);
    }

    NativeAdLoader createNativeAdLoader(Context context);

    NativeAdLoader createNativeAdLoader(Context context, String slotId);

    /**
     * The reward is earned only through onRewardEarned or onAdClose after a shown video;
     * onAdFailed means no video could be had.
     */
    interface RewardAdListener {
        void onAdFailed();

        void onRewardEarned();

        void onAdClose();
    }

    interface RewardAd {
        void loadAd();

        void show();
    }

    RewardAd createRewardAd(Activity activity, RewardAdListener listener);

    /**
     * Opens the game centre (its own ads included).
     */
    void openGame(Activity activity);

    /**
     * Warms the ad cache for a slot about to be shown (the lock-screen tool panel).
     */
    void preloadAd(Context context);
}
