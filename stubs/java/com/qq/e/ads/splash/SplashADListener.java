package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * Stands in for GDT's SplashADListener (com.qq.e, not served): what a splash ad tells its page.
 */
public interface SplashADListener {

    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}
