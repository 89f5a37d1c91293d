package com.umeng.message;

import android.content.Context;

/**
 * Stands in for Umeng push's PushAgent (not served): the push service, which has no messages to
 * give here.
 */
public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }
}
