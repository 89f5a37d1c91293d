/*
 * Parses the news item's JSON into a NewsPushModel, settles a numeric notification id, and builds
 * a notification whose open and dismiss taps each broadcast the push message and model to
 * PushNotificationReceiver. That id ties the parts together: it keys both pending intents and is
 * the value onReceive matches before starting the news feed.
 */
package app.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.yy.only.activity.NewsFeedActivity;
import com.yy.only.base.R;
import com.yy.only.base.ResIds;
import com.yy.only.base.notification.NewsPushModel;
import com.yy.only.base.notification.PushModel;
import com.yy.only.base.notification.PushNotificationReceiver;
import com.yy.only.base.service.LockerService;

/**
 * A pushed news item: a system notification with its title, which also shows in the lock-screen
 * notification area. Opening or dismissing it goes to PushNotificationReceiver with the push
 * message; an open brings the news feed.
 */
public class NewsPushNotification extends PushNotification {

    /**
     * extra is the whole push message, json the news item's content object.
     */
    public NewsPushNotification(Context context, String extra, String json) {
        super(context, extra, json);
        this.extra = extra;
        NewsPushModel model = new Gson().fromJson(json, NewsPushModel.class);
        // When Gson yields no model, the constructor stops here, so no notification is built and
        // the id is not set.
        if (model == null) {
            return;
        }
        pushModel = model;
        try {
            // A missing or non-numeric id throws NumberFormatException and falls back to the
            // JSON's hash; the model is rewritten with that id so the copy sent as CUSTOM_MESSAGE
            // still passes the id check in onReceive.
            notificationId = Integer.valueOf(model.notification_id);
        } catch (NumberFormatException e) {
            notificationId = json.hashCode();
            model.notification_id = String.valueOf(notificationId);
        }

        Notification.Builder builder;
        // From Android O a notification must name a channel, so the "default" channel is created
        // before the builder uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LockerService.createNotificationChannel(context);
            builder = new Notification.Builder(context, "default");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(ResIds.notificationIcon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(model.title)
                .setTicker(model.title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(receiverIntent("ACTION_OPEN_NEWS_NOTIFICATION", 0))
                .setDeleteIntent(receiverIntent("ACTION_CANCEL_NEWS_NOTIFICATION", 1));
        notification = builder.build();
        applyDefaults(notification);
    }

    private PendingIntent receiverIntent(String action, int requestOffset) {
        Intent intent = new Intent(context, PushNotificationReceiver.class);
        intent.setAction(action);
        intent.putExtra("UMENG_MESSAGE", extra);
        intent.putExtra("CUSTOM_MESSAGE", new Gson().toJson(pushModel));
        intent.putExtra("NOTIFICATION_TYPE", "news");
        // Doubling the id and adding the offset keeps the open and dismiss intents apart, so
        // FLAG_UPDATE_CURRENT does not swap their extras; id 7 gives request code 14 for open and
        // 15 for dismiss.
        return PendingIntent.getBroadcast(context, notificationId * 2 + requestOffset, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * An open of this notification (same id) brings the news feed.
     */
    @Override
    public void onReceive(PushModel model) {
        // The id is compared as text, the form the model carries it in, so only a push with this
        // notification's id opens the feed.
        if (model == null || !String.valueOf(notificationId).equals(model.notification_id)) {
            return;
        }
        Intent intent = new Intent(context, NewsFeedActivity.class);
        // NEW_TASK is required to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
