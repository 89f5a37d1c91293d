/*
 * Singleton that turns raw push messages into shown notifications and keeps the listeners tied to
 * them. handleMessage reads body.custom, builds a PushNotification through createNotification from
 * its type and content, and shows it. Each PushNotification adds itself to listeners when it is
 * constructed. dispatch sends a parsed PushModel to every listener. cancel removes the system
 * notification, the NotificationManager2 record and every listener whose id matches.
 */
package app.push;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yy.only.base.notification.NewsPushModel;
import com.yy.only.base.notification.PushModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PushManager {

    public interface PushListener {
        public int getId();

        public void onReceive(PushModel model);
    }

    public static PushManager INSTANCE = new PushManager();
    /**
     * Listeners are kept in registration order, and duplicates are allowed because addListener
     * does not check for them.
     */
    public List<PushListener> listeners = Collections.synchronizedList(new ArrayList<PushListener>());

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PushListener listener) {
        // A null listener is dropped. Adding the same listener twice means dispatch calls it
        // twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void cancel(Context context, String type, int notificationId) {
        // A null or empty type returns before anything is cancelled, so the system notification
        // stays up.
        if(TextUtils.isEmpty(type)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        NotificationManager2.getInstance().removeItem(type, notificationId);

        // The loop walks backwards so that removing an entry does not shift the indices still to
        // be visited. More than one listener can share an id, and every one that matches is
        // removed.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PushListener listener = listeners.get(i);
            int id = listener.getId();
            if (id == notificationId) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Only "news" produces a notification, and any other type yields null. A null type throws from
     * the string switch.
     */
    public final PushNotification createNotification(Context context, String type, String extra, String json) {
        switch (type) {
            case "news":
                return new NewsPushNotification(context, extra, json);
            default:
                return null;
        }
    }

    /**
     * Accepts the same type set as createNotification. Gson maps the JSON onto the model class for
     * that type.
     */
    public PushModel parseModel(String type, String json){
        Gson gson = new Gson();
        switch (type) {
            case "news":
                return gson.fromJson(json, NewsPushModel.class);

            default:
                return null;
        }
    }

    public void dispatch(PushModel data) {
        // A null model, such as parseModel returns for an unknown type, is silently dropped.
        if(data == null) {
            return;
        }

        // Every listener gets the same model instance, in registration order.
        for (PushListener listener : listeners) {
            listener.onReceive(data);
        }
    }

    public void handleMessage(Context context, String message) {
        try {
            // The expected shape is {"body":{"custom":{"type":...,"content":{...}}}}. A message
            // without "body" is ignored. A body missing custom, type or content throws a
            // JSONException, which the catch below handles.
            JSONObject jo = new JSONObject(message);
            if (jo.has("body")) {
                JSONObject bodyObject = jo.getJSONObject("body");
                JSONObject customObject = bodyObject.getJSONObject("custom");
                // The whole original message is passed as extra, and only the content object,
                // re-serialized, is passed as json.
                PushNotification notification = createNotification(context, customObject.getString("type"), message, customObject.getJSONObject("content").toString());
                if (notification != null) {
                    notification.show();
                }
            }
        } catch (Exception e) {
            // Any parse or construction failure is printed and swallowed, so no notification is
            // shown for it.
            e.printStackTrace();
        }
    }
}
