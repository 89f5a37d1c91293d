/*
 * Turns JPush custom messages into system notifications. onReceive parses the message text as JSON
 * with a required title and content and an optional iconUrl. It then builds an intent that reopens
 * MyActivity carrying the message id and the raw text. It either shows the notification at once,
 * or first downloads the icon to a fresh cache file and leaves ImageDownloadCallback to call
 * showNotification. showNotification keys both its PendingIntent and its notification id on the
 * content's hash, so a later message with the same content replaces the earlier one.
 */
package com.yy.only.base.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.ResIds;
import com.yy.only.base.activity.MyActivity;
import app.util.ImageLoader;
import app.util.FilePaths;

import org.json.JSONObject;

import java.util.UUID;

public class PushMessageReceiver extends BroadcastReceiver {
    /**
     * Looked up on the first notification and reused for later ones shown through this receiver
     * instance.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String messageID = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                String newContent = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
                try {
                    Log.i("pushmessage", "received push message:" + (newContent != null ? newContent : "null"));
                    try {
                        // A null or malformed message, or one without a title or content, throws
                        // here or at getString. The exception is printed and no notification is
                        // shown. optString does not throw for a missing iconUrl and yields an
                        // empty value, which leads to the no-icon branch.
                        JSONObject json = new JSONObject(newContent);
                        String title = json.getString("title");
                        String content = json.getString("content");
                        String iconUrl = json.optString("iconUrl");

                        Intent openIntent = new Intent(context, MyActivity.class);
                        openIntent.putExtra(JPushInterface.EXTRA_MSG_ID, messageID);
                        openIntent.putExtra("KEY_PUSH_MESSAGE", newContent);
                        openIntent.putExtra("KEY_ACTION_CODE", 32);
                        // SINGLE_TOP together with CLEAR_TOP delivers the intent to an existing
                        // MyActivity, clearing any activities above it, instead of stacking
                        // another copy.
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // A random UUID names the cache file, so concurrent downloads write to
                        // separate files.
                        String file = FilePaths.getImageCachePath(UUID.randomUUID().toString());
                        if (!TextUtils.isEmpty(iconUrl)) {
                            // Download the icon first; the callback shows the notification
                            ImageLoader.downloadToFile(file, iconUrl, new ImageDownloadCallback(this, openIntent, title, content, file));
                        } else {
                            // With no icon the notification is shown right away with a null file,
                            // so showNotification skips the large icon.
                            showNotification(openIntent, title, content, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }
    }

    /**
     * Called directly from onReceive, and from the download callback once the icon file exists. It
     * uses the application context, so it still works after onReceive has returned. Any exception,
     * such as one from a null content or a file that does not decode, is printed and nothing is
     * posted.
     */
    final void showNotification(Intent openIntent, String title, String content, String file) {
        try {
            Context context = BaseApplication.getInstance();
            // The request code is content.hashCode(), the same value used as the notification id
            // below. FLAG_CANCEL_CURRENT discards an earlier PendingIntent with that code, so the
            // new extras are the ones delivered. For example, two messages with content "hi" share
            // one code and one notification slot.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, content.hashCode(), openIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);
            if (!TextUtils.isEmpty(file)) {
                // The large icon is scaled to the platform's large-icon size, read in pixels and
                // truncated to int.
                int height = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
                int width = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);

                Bitmap bitmap = BitmapFactory.decodeFile(file);
                // A filter value of false scales by plain sampling, without bilinear smoothing.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

                builder.setLargeIcon(bitmap);
            }
            builder.setSmallIcon(ResIds.notificationIcon).setTicker(title).setWhen(System.currentTimeMillis()).setContentTitle(title)
                    .setContentText(content).setContentIntent(pendingIntent);

            // getNotification is the older form of build, kept so the builder also runs on
            // versions before API 16.
            Notification notification = builder.getNotification();
            // These are plain assignments, so they replace the builder's flags and defaults.
            // Auto-cancel removes the notification once it is tapped, and the defaults leave sound
            // as the only default.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The priority field exists only from Jelly Bean, hence the version check; 0 is
                // the default priority.
                notification.priority = 0;
            }

            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The id matches the PendingIntent request code, so a notification with equal content
            // replaces the one already shown.
            notificationManager.notify(content.hashCode(), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
