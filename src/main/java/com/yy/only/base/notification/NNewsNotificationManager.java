package com.yy.only.base.notification;

import android.content.Context;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

import app.push.NotificationItem;
import app.push.NotificationManager2;

/**
 * Puts the news card (one at a time) into the lock-screen notification area.
 */
public class NNewsNotificationManager {
    private static final NNewsNotificationManager instance = new NNewsNotificationManager();
    private static final int NEWS_CARD_ID = 3;

    private Context context;

    public static NNewsNotificationManager getInstance() {
        return instance;
    }

    /**
     * Takes the context and removes the card shown before, ahead of loading a new one.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        NotificationManager2.getInstance().removeItem(this.context.getPackageName(), NEWS_CARD_ID);
    }

    public void sendNotification(PushModel model, NNFNewsInfo info) {
        if (context == null) {
            return;
        }
        NotificationItem item = new NotificationItem(null);
        item.setId(NEWS_CARD_ID);
        item.setPackageName(context.getPackageName());
        item.setPushModel(model);
        item.setState(3);
        NotificationManager2.getInstance().add(item);
    }
}
