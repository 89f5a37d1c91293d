package com.check.ox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the TuiA "Lion" ad SDK's LionCustomerTm (com.check.ox.sdk, not served): the ad
 * service, which has no ad to give here. loadAd answers onFailedToReceiveAd on the main thread;
 * clicks and exposures are not reported anywhere.
 */
public class LionCustomerTm {

    private LionNsTmListener listener;

    public LionCustomerTm(Context context) {
    }

    public void setAdListener(LionNsTmListener listener) {
        this.listener = listener;
    }

    public void loadAd(int slotId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd();
                }
            }
        });
    }

    public void adClicked() {
    }

    public void adExposed() {
    }

    public void destroy() {
        listener = null;
    }
}
