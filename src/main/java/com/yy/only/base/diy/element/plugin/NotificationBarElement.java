/*
 * Shows one centred line with the current time and, once it is known, the battery percentage. A
 * single receiver listens for battery changes, minute ticks and clock changes. Every broadcast
 * runs update, which keeps the last battery level in a field because time broadcasts carry none.
 * The receiver is registered in onAttachStage and unregistered in onDetachStage. Only colour and
 * typeface are saved and restored; placement comes from pinTop in the constructor and from the top
 * z-order.
 */
package com.yy.only.base.diy.element.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.NotificationBarElementModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.TypefaceManager;

/**
 * The stage's own status bar (type 132), pinned to the top: the time and the battery level, for
 * lock screens shown where the system bar is hidden. It takes the place of the battery plugin.
 */
public class NotificationBarElement extends BaseElement {
    private final TextView textView;
    private int color = Color.WHITE;
    private int typefaceId = 0;
    /**
     * Stays -1 until a battery intent with a valid level arrives. While it is negative, update
     * leaves the battery part out of the text.
     */
    private int batteryLevel = -1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    public NotificationBarElement(Context context) {
        super(context, 132);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Full width, so the centred text spans the stage's top edge.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(textView);
        pinTop(0);
        setColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        textView.setTextColor(color);
        setModified(true);
    }

    public int getTypefaceId() {
        return typefaceId;
    }

    public void setTypefaceId(int typefaceId) {
        this.typefaceId = typefaceId;
        textView.setTypeface(TypefaceManager.getInstance(getContext()).getTypeface(typefaceId));
        setModified(true);
    }

    private void update(Intent intent) {
        // Time ticks and clock changes skip this block and reuse the stored level, since only
        // battery intents carry one.
        if (intent != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                batteryLevel = level * 100 / scale;
            }
        }
        // The time is formatted afresh on each call as 24-hour time. With level 45 of scale 60
        // (4500 / 60 = 75), a tick at 9:05 shows "09:05  75%".
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        textView.setText(batteryLevel >= 0 ? time + "  " + batteryLevel + "%" : time);
    }

    @Override
    public void onAttachStage(Stage stage) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // Time actions are not sticky, so the returned battery intent (or null) fills the bar at
        // once instead of at the next minute tick.
        update(getContext().registerReceiver(receiver, filter));
    }

    @Override
    public void onDetachStage(Stage stage) {
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public int getZOrder() {
        return TOP_ZORDER;
    }

    @Override
    public void restore(Model model, BitmapLoader bitmapLoader, Stage stage) {
        NotificationBarElementModel m = (NotificationBarElementModel) model;
        int id = m.getTypefaceId();
        if (!TypefaceManager.getInstance(getContext()).isAvailable(id)) {
            id = 0;
        }
        setTypefaceId(id);
        setColor(m.getColor());
        baseRestore(m);
    }

    @Override
    public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIds) {
        NotificationBarElementModel m = new NotificationBarElementModel();
        m.setColor(color);
        m.setTypefaceId(typefaceId);
        typefaceIds.add(typefaceId);
        baseSave(m);
        return m;
    }
}
