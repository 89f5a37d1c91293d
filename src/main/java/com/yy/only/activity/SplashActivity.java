/*
 * Runs after the base splash ends and chooses between a third-party splash ad, used when the
 * config enables it, and the app's own ad path, which ends in either AdActivity or the main
 * activity. The SplashAD listener callbacks drive the hand-off. A dismissed or missing ad calls
 * loadAppAd, but while the activity is paused that call is deferred through loadPending and
 * replayed from onResume. Because paused starts true, a callback that arrives before the first
 * onResume is deferred the same way. onDestroy drops any queued retry and the ad subscription.
 */
package com.yy.only.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.netroid.NetroidError;
import com.only.main.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.yy.only.base.activity.AdActivity;
import com.yy.only.base.activity.SplashActivityBase;
import com.yy.only.base.ad.model.AdModel;
import com.yy.only.base.ad.model.AppAdModel;
import com.yy.only.base.config.Config;
import com.yy.only.base.config.ConfigManager;

import app.remote.api.ApiRequests;
import app.util.DeviceUtils;
import app.util.PackageUtils;
import app.net.http.client.JsonCallback;

import java.util.ArrayList;

import rx.Subscription;

import org.json.JSONObject;

public class SplashActivity extends SplashActivityBase implements SplashADListener {
    public Subscription adSubscription;

    public ViewGroup splashContainer;

    public Handler retryHandler = new Handler();
    /**
     * Starts true so the activity counts as not visible until onResume first runs.
     */
    public boolean paused = true;
    /**
     * Set when an ad callback wants loadAppAd while paused; onResume consumes it exactly once.
     */
    public boolean loadPending = false;
    /**
     * Set once the splash fetch has been retried after error 501.
     */
    private boolean splashRetried = false;

    @Override
    public void onSplashFinished() {
        super.onSplashFinished();

        if (ConfigManager.getInstance().isAdSplashEnable()) {
            showSplashAd();
        } else {
            loadAppAd();
        }
    }

    public final void loadAppAd() {
        // The app ad is tried only for users DeviceUtils counts as new and only when ads are
        // enabled; everyone else goes straight to the main activity.
        if (DeviceUtils.isNewUser() && ConfigManager.getInstance().isAdEnable()) {
            // 10 is the banner position queried; every outcome, including a network error, leads
            // to either AdActivity or the main activity.
            ApiRequests.requestBannerAdsByPosition(10, new JsonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obj) {
                    ArrayList<AdModel> list = ApiRequests.parseAdList(obj);
                    AppAdModel ad = null;
                    // Pick the first advertised app that is not installed yet
                    if (list != null && !list.isEmpty()) {
                        for (AdModel model : list) {
                            // Assumes every entry returned for this position is an AppAdModel.
                            AppAdModel appAdModel = (AppAdModel) model;
                            if (!PackageUtils.isInstalled(appAdModel.getAppModel().getPackageName())) {
                                ad = appAdModel;
                                break;
                            }
                        }
                    }
                    if (ad != null) {
                        AdActivity.launch(SplashActivity.this, ad);
                        // Finishing here keeps the splash out of the back stack behind the ad
                        // screen.
                        finish();
                    } else {
                        gotoMainActivity();
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    gotoMainActivity();
                }
            });
        } else {
            gotoMainActivity();
        }
    }

    public final void showSplashAd() {
        Intent intent = getIntent();
        String action = intent.getAction();
        int defaultId = intent.getIntExtra("KEY_ACTION_CODE", -1);
        // && binds tighter than ||, so either the DIY action or any KEY_ACTION_CODE of 0 or more
        // skips the ad. For example, an extra of 0 goes to the main activity, while a missing
        // extra reads -1 and continues to the ad.
        if (!TextUtils.isEmpty(action) && action.equals("com.yy.only.action.DIY") || defaultId >= 0) {
            gotoMainActivity();
            return;
        }
        Config.AdCfg cfg = ConfigManager.getInstance().getAdCfg();
        if (cfg == null) {
            gotoMainActivity();
            return;
        }
        // This activity is the listener, so the SDK's result comes back through onADPresent,
        // onNoAD or onADDismissed.
        new SplashAD(this, cfg.appid, cfg.ad_splash, this, 3000).fetchAndShowIn(splashContainer);
        splashContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        // showSplashAd and onADPresent both draw into this container, so it must be found before
        // onSplashFinished runs.
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
    }

    public void onPause() {
        super.onPause();
        paused = true;
    }

    public void onResume() {
        super.onResume();
        paused = false;
        // Replays a load that an ad callback deferred while the activity was paused.
        if (loadPending) {
            loadPending = false;
            loadAppAd();
        }
    }

    public void onDestroy() {
        // Clears a queued 501 retry so that showSplashAd cannot run on a destroyed activity.
        retryHandler.removeCallbacksAndMessages(null);
        if (adSubscription != null) {
            if (!adSubscription.isUnsubscribed()) {
                adSubscription.unsubscribe();
            }
            adSubscription = null;
        }
        super.onDestroy();
    }

    /**
     * 广点通广告相关
     */
    @Override
    public void onADPresent() {
        // Paints the window white and shows the logo under the ad once the SDK reports that it is
        // on screen.
        getWindow().getDecorView().setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
        splashContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.app_logo).setVisibility(View.VISIBLE);
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // A dismissal while paused is replayed from onResume instead of opening the next screen in
        // the background.
        if (paused) {
            loadPending = true;
        } else {
            loadAppAd();
        }
    }

    @Override
    public void onNoAD(AdError arg0) {
        Log.i("AD_DEMO", "LoadSplashADFail, eCode=" + arg0.getErrorMsg());
        // Error 501 retries the whole fetch once. post lets this callback return first, and a
        // further 501 goes on to the app ad path.
        if (arg0.getErrorCode() == 501 && !splashRetried) {
            splashRetried = true;
            retryHandler.post(new Runnable() {
                public void run() {
                    showSplashAd();
                }
            });
        } else {
            // Same deferral as onADDismissed, so a failure while paused also waits for onResume.
            if (paused) {
                loadPending = true;
            } else {
                loadAppAd();
            }
        }
    }

    @Override
    public void onADLoaded(long arg0) {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADTick(long arg0) {

    }

    @Override
    public void onADClicked() {
        // A click is only logged; navigation still waits for the dismissal callback.
        Log.i("AD_DEMO", "SplashADClicked");
    }
}
