// Stand-in for the ad SDKs behind the app's AdManager (the ad network's banner, splash, exit,
// interstitial, native, feed, reward-video and game ads), which cannot be had: the SDK is
// initialised, but no slot is ever filled, so every caller takes its own no-ad path. No reward
// is ever granted.
package com.only.main.ad;

import android.app.Activity;
import android.content.Context;

import com.yy.only.base.manager.AdManager;

import java.util.ArrayList;

public class AdSdkManager implements AdManager {

    private static final int NO_FILL = -1;

    private static class NoAdContainer implements AdContainer {
        @Override
        public void loadAd() {
        }

        @Override
        public void dismiss() {
        }
    }

    private static class NoAdShower implements AdShower {
        @Override
        public boolean tryShow(Runnable successRun, Runnable failedRun) {
            if (failedRun != null) {
                failedRun.run();
            }
            return false;
        }

        @Override
        public boolean show() {
            return false;
        }
    }

    private static class NoAdLoader implements AdLoader {
        private final Runnable onFailed;

        NoAdLoader(Runnable onFailed) {
            this.onFailed = onFailed;
        }

        @Override
        public void setCount(int count) {
        }

        @Override
        public void load(AdLoadListener listener) {
            if (listener != null) {
                listener.onError(NO_FILL);
            }
            if (onFailed != null) {
                onFailed.run();
            }
        }
    }

    private static class NoAdFetcher implements AdFetcher {
        @Override
        public void setCount(int count) {
        }

        @Override
        public void fetch(AdData adData) {
        }
    }

    private static class NoNativeAdLoader implements NativeAdLoader {
        private NativeAdListener listener;

        @Override
        public void setListener(NativeAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void load(int count) {
            if (listener != null) {
                listener.onAdFailed(NO_FILL);
            }
        }
    }

    @Override
    public AdContainer createBanner(Activity activity, AdActionListener actionListener) {
        return new NoAdContainer();
    }

    @Override
    public AdContainer createSplash(Activity activity, AdActionListener actionListener) {
        return new NoAdContainer();
    }

    @Override
    public AdShower createExit(Context context) {
        return new NoAdShower();
    }

    @Override
    public AdShower createInterstitial(Context context) {
        return new NoAdShower();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void release(Activity activity) {
    }

    @Override
    public AdLoader createLoader(Context context) {
        return new NoAdLoader(null);
    }

    @Override
    public AdLoader createLoader(Context context, Runnable onSuccess, Runnable onFailed) {
        return new NoAdLoader(onFailed);
    }

    @Override
    public AdFetcher createNativeAd(Context context, String slotId) {
        return new NoAdFetcher();
    }

    @Override
    public AdFetcher createFeedAd(Context context) {
        return new NoAdFetcher();
    }

    @Override
    public AdLoader createFeedLoader(Context context) {
        return new NoAdLoader(null);
    }

    @Override
    public NativeAdLoader createNativeAdLoader(Context context) {
        return new NoNativeAdLoader();
    }

    @Override
    public NativeAdLoader createNativeAdLoader(Context context, String slotId) {
        return new NoNativeAdLoader();
    }

    @Override
    public RewardAd createRewardAd(Activity activity, final RewardAdListener listener) {
        return new RewardAd() {
            @Override
            public void loadAd() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void show() {
            }
        };
    }

    @Override
    public void openGame(Activity activity) {
    }

    @Override
    public void preloadAd(Context context) {
    }
}
