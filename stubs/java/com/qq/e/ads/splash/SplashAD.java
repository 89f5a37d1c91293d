package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stands in for GDT's SplashAD (com.qq.e, not served): the splash ad service, which has no ad to
 * give here. fetchAndShowIn answers onNoAD on the main thread, as the service does when it has
 * no ad, and shows nothing.
 */
public class SplashAD {

    public static final int ERROR_NO_AD = 5004;

    private final SplashADListener listener;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(ERROR_NO_AD, "no ad"));
            }
        });
    }
}
