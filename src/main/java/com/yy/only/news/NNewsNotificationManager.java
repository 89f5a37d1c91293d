/*
 * Wraps a news item in a NotificationItem and adds it to NotificationManager2's list, using the
 * app's own package name. getInstance is synchronized, so concurrent first calls still share one
 * object.
 */
package com.yy.only.news;

import com.netease.youliao.newsfeeds.model.NNFNewsInfo;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.notification.PushModel;

import app.push.NotificationItem;
import app.push.NotificationManager2;

/**
 * Puts a news item into the lock screen's notification list, where NotificationArea shows it
 * through its push model.
 */
public class NNewsNotificationManager {
    public static NNewsNotificationManager instance;

    public static synchronized NNewsNotificationManager getInstance() {
        if (instance == null) {
            instance = new NNewsNotificationManager();
        }
        return instance;
    }

    public void sendNotification(PushModel model, NNFNewsInfo info) {
        NotificationItem item = new NotificationItem(null);
        // The item id is the hash of the news id, so the same article always gets the same id; a
        // null id maps to 0.
        item.setId(info.infoId == null ? 0 : info.infoId.hashCode());
        item.setPackageName(BaseApplication.getInstance().getPackageName());
        item.setPushModel(model);
        item.setState(2);
        NotificationManager2.getInstance().add(item);
    }
}
