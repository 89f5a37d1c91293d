package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for Baidu Mobads' CpuInfoManager (not served): the content-feed service, which has
 * no page to give here. The listener hears an empty URL on the main thread.
 */
public class CpuInfoManager {

    public interface UrlListener {
        void onUrl(String url);
    }

    public static void getCpuInfoUrl(Context context, String appId, int channelId, final UrlListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUrl("");
            }
        });
    }
}
