/*
 * Builds a movable, removable element that shows a tinted icon beside a percentage that follows
 * battery broadcasts. The icon, colour, text scale and typeface live in fields, and their setters
 * push them to the two child views and mark the element modified. save copies these fields into a
 * BatteryElementModel, and restore replays them through the same setters. onAttachStage registers
 * the receiver and onDetachStage unregisters it, so each detach needs an attach before it.
 */
package com.yy.only.base.diy.element.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.diy.model.BatteryElementModel;
import com.yy.only.diy.model.Model;

import java.util.Set;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.FilePaths;
import app.util.TypefaceManager;

/**
 * Battery plugin (type 130): a battery icon and the charge level in percent, updated from the
 * sticky battery broadcast while the element is on a stage.
 */
public class BatteryElement extends BaseElement {
    private final ImageView imageView;
    private final TextView textView;
    private Bitmap image;
    private int color = Color.WHITE;
    private float textScale = 1f;
    private int typefaceId = 0;
    /**
     * Pixel text size of a fresh TextView. setTextScale multiplies this base rather than the
     * current size, so scales never compound: a base of 42 px at scale 1.5 gives 63 px.
     */
    private final float baseTextSize;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLevel(intent);
        }
    };

    public BatteryElement(Context context) {
        super(context, 130);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        imageView = new ImageView(context);
        textView = new TextView(context);
        baseTextSize = textView.getTextSize();
        layout.addView(imageView);
        layout.addView(textView);
        setContentView(layout);
        setRemovable(true);
        setSelectable(true);
        setHorizontalTranslatable(true);
        setVerticalTranslatable(true);
        // Going through setImage sets the image field that save writes. setColor then tints both
        // views white.
        setImage(BitmapFactory.decodeResource(getResources(), R.drawable.battery_default));
        setColor(color);
        textView.setText("100%");
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        imageView.setImageBitmap(bitmap);
        setModified(true);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        textView.setTextColor(color);
        // SRC_IN keeps the icon's alpha and replaces its colours, so the icon becomes a one-colour
        // shape that matches the text.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setModified(true);
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * textScale);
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

    /**
     * Integer division rounds down: level 37 of scale 50 gives 3700 / 50 = 74%, and 199 of 200
     * gives 99%. A null intent, a missing level (-1) or a non-positive scale leaves the previous
     * text.
     */
    private void showLevel(Intent intent) {
        if (intent == null) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            textView.setText(level * 100 / scale + "%");
        }
    }

    @Override
    public void onAttachStage(Stage stage) {
        // registerReceiver returns the current sticky battery intent, so the level shows at once
        // rather than at the next change. showLevel ignores a null return.
        showLevel(getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Override
    public void onDetachStage(Stage stage) {
        getContext().unregisterReceiver(batteryReceiver);
    }

    @Override
    public void restore(Model model, BitmapLoader bitmapLoader, Stage stage) {
        BatteryElementModel m = (BatteryElementModel) model;
        ViewModelBinder.restoreViewFromModel(getElementView(), m, stage.getWidth(), stage.getHeight());
        Bitmap bitmap = bitmapLoader.loadBitmap(m.getImagePath(), 0f, 0f);
        if (bitmap != null) {
            setImage(bitmap);
        }
        int id = m.getTypefaceId();
        // A typeface that is no longer available falls back to id 0, and that fallback is what a
        // later save writes.
        if (!TypefaceManager.getInstance(getContext()).isAvailable(id)) {
            id = 0;
        }
        setTypefaceId(id);
        setTextScale(m.getTextScale());
        setColor(m.getShaderColor());
        baseRestore(m);
    }

    @Override
    public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIds) {
        BatteryElementModel m = new BatteryElementModel();
        // Geometry is stored relative to the stage's width and height, so save needs the element
        // to be on a stage.
        ViewModelBinder.saveViewToModel(getElementView(), m, getStage().getWidth(), getStage().getHeight());
        // The bitmap goes into the cache under a newly generated path, and restore later passes
        // that path to the bitmap loader.
        m.setImagePath(bitmapCache.addBitmap(image, FilePaths.newShapedImagePath()));
        m.setTypefaceId(typefaceId);
        m.setTextScale(textScale);
        m.setShaderColor(color);
        typefaceIds.add(typefaceId);
        baseSave(m);
        return m;
    }
}
