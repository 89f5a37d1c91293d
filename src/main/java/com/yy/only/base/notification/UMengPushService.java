/*
 * Receives Umeng push messages and hands each non-empty body to PushManager on the main thread.
 */
package com.yy.only.base.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengMessageService;

import app.push.PushManager;

public class UMengPushService extends UmengMessageService {
    @Override
    public void onMessage(final Context context, Intent intent) {
        final String msg = intent.getStringExtra("body");
        // A missing or empty body is dropped.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Log.d("UMengPushService", "onMessage: " + msg);
        // Posting to the main looper makes handleMessage run on the main thread, whatever thread
        // onMessage is called on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PushManager.getInstance().handleMessage(getApplicationContext(), msg);
            }
        });
    }
}
