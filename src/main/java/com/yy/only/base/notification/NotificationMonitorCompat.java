/*
 * Collects posted notifications through the accessibility framework, but only on API levels below
 * 18 (JELLY_BEAN_MR2). Each notification is wrapped in a NotificationItem with its source package
 * and added to the NotificationManager2 singleton. On newer versions both callbacks skip their
 * work, so the service neither sets its own event filter nor records anything.
 */
package com.yy.only.base.notification;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.os.Build;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import app.push.NotificationItem;
import app.push.NotificationManager2;
import app.util.Logger;

public class NotificationMonitorCompat extends AccessibilityService {

    @Override
    @SuppressLint("NewApi")
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // The version is checked again here, so events that still arrive on newer versions are
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                Parcelable data = event.getParcelableData();
                // The parcelable data may be null or some other Parcelable, and only a
                // Notification is recorded.
                if (data != null && data instanceof Notification) {
                    Notification notification = (Notification) event.getParcelableData();
                    NotificationItem item = new NotificationItem(null);
                    // String.valueOf turns a missing package name into the text "null" instead of
                    // passing null on.
                    item.setPackageName(String.valueOf(event.getPackageName()));
                    item.setNotification(notification);
                    NotificationManager2.getInstance().add(item);
                    Logger.log("NotificationMonitorCompat onAccessibilityEvent:" + notification.tickerText);
                }
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onInterrupt() {
    }

    @Override
    @SuppressLint("NewApi")
    protected void onServiceConnected() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            AccessibilityServiceInfo conf = new AccessibilityServiceInfo();
            // Asks for notification state changes only, with generic feedback. setServiceInfo
            // replaces the service's current configuration with this one.
            conf.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
            conf.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            setServiceInfo(conf);
            Logger.log("NotificationMonitorCompat onServiceConnected");
        }
    }
}
