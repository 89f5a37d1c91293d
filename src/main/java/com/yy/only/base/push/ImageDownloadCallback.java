package com.yy.only.base.push;

import android.content.Intent;
import android.graphics.Bitmap;

import app.util.ImageLoader;

/**
 * Shows a push message's notification once its icon download ends: with the downloaded icon, or
 * without one when the download failed.
 */
public class ImageDownloadCallback implements ImageLoader.ImageLoadListener {
    public final PushMessageReceiver receiver;
    public final Intent intent;
    public final String title;
    public final String content;
    public final String file;

    public ImageDownloadCallback(PushMessageReceiver receiver, Intent intent, String title, String content, String file) {
        this.receiver = receiver;
        this.intent = intent;
        this.title = title;
        this.content = content;
        this.file = file;
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        receiver.showNotification(intent, title, content, bitmap != null ? file : null);
    }
}
