/*
 * Handles taps and dismissals of push notifications. It reports the click or dismissal to Umeng
 * tracking, then rebuilds the push model from the intent's extras. The model is dispatched only
 * when the notification was opened, and in both cases the notification is cancelled by the model's
 * id.
 */
package com.yy.only.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import app.push.PushManager;

import org.json.JSONObject;

public class PushNotificationReceiver extends BroadcastReceiver {
    public final void trackMessage(Context context, String action, String umengMsg) {
        try {
            // A null or malformed message throws here; the catch prints it, so tracking is skipped
            // but onReceive goes on.
            JSONObject jsonObject = new JSONObject(umengMsg);
            UMessage msg = new UMessage(jsonObject);
            if ("ACTION_OPEN_NEWS_NOTIFICATION".equals(action)) {
                UTrack.getInstance(context).trackMsgClick(msg);
            } else if ("ACTION_CANCEL_NEWS_NOTIFICATION".equals(action)) {
                UTrack.getInstance(context).trackMsgDismissed(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        String umengMsg = intent.getStringExtra("UMENG_MESSAGE");
        trackMessage(context, action, umengMsg);

        String msg = intent.getStringExtra("CUSTOM_MESSAGE");
        String messageType = intent.getStringExtra("NOTIFICATION_TYPE");
        PushModel model = PushManager.getInstance().parseModel(messageType, msg);
        // Without a parsed model, there is neither a dispatch nor a cancel.
        if (model == null)
            return;
        if ("ACTION_OPEN_NEWS_NOTIFICATION".equals(action)) {
            PushManager.getInstance().dispatch(model);
        }

        // The model's notification_id string becomes the int id passed to cancel, along with this
        // app's package name.
        int id = Integer.valueOf(model.notification_id);
        PushManager.getInstance().cancel(context, context.getPackageName(), id);
    }
}
