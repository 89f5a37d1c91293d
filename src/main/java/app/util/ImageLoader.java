package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image into an ImageView off the main thread: from the cache file when it exists,
 * else from the url (an http(s) address, downloaded into the cache file, or a local path).
 * A view shows only the image it was last asked for.
 */
public class ImageLoader {

    public static final ExecutorService executor = Executors.newFixedThreadPool(3);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public int imageWidth;
    public int imageHeight;
    public OnImageLoadedListener onImageLoadedListener;
    public final List<Runnable> failed = new ArrayList<Runnable>();
    public final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

    public interface ImageLoadListener {
        /**
         * On the main thread; bitmap is null when the image could not be had.
         */
        void onImageLoaded(String url, Bitmap bitmap);
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(ImageView imageView, String imageUrl, Bitmap loadedImage);
    }

    /**
     * Images are decoded no smaller than width x height, in power-of-two steps.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * When set, it is handed every loaded image and puts it into the view itself.
     */
    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        onImageLoadedListener = listener;
    }

    public void loadImage(ImageView imageView, View loadingView, String url, String cachePath, boolean cacheInMemory) {
        loadImage(imageView, loadingView, null, url, cachePath, null, cacheInMemory);
    }

    /**
     * placeholder (if any) shows while loading; loadingView is made visible and the listener
     * hides it. With cacheInMemory the decoded image is kept for the next request of that url.
     */
    public void loadImage(final ImageView imageView, View loadingView, Drawable placeholder, final String url,
                          final String cachePath, final ImageLoadListener listener, final boolean cacheInMemory) {
        if (imageView != null) {
            requested.put(imageView, url);
            if (placeholder != null) {
                imageView.setImageDrawable(placeholder);
            }
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // A kept image serves only where its cache file is there too: callers read that file.
        boolean fileMissing = !TextUtils.isEmpty(cachePath) && !new File(cachePath).isFile();
        Bitmap cached = url == null || fileMissing ? null : memoryCache.get(url);
        if (cached != null) {
            deliver(imageView, url, cached, listener);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, cachePath, imageWidth, imageHeight);
                if (bitmap == null) {
                    synchronized (failed) {
                        failed.add(this);
                    }
                } else if (cacheInMemory) {
                    memoryCache.put(url, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null && !TextUtils.equals(url, requested.get(imageView))) {
                            return;
                        }
                        deliver(imageView, url, bitmap, listener);
                    }
                });
            }
        });
    }

    /**
     * Tries the loads that failed again (e.g. after the network came back).
     */
    public void resume() {
        List<Runnable> retry;
        synchronized (failed) {
            retry = new ArrayList<Runnable>(failed);
            failed.clear();
        }
        for (Runnable r : retry) {
            executor.execute(r);
        }
    }

    public void deliver(ImageView imageView, String url, Bitmap bitmap, ImageLoadListener listener) {
        if (imageView != null && bitmap != null) {
            if (onImageLoadedListener != null) {
                onImageLoadedListener.onImageLoaded(imageView, url, bitmap);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
        if (listener != null) {
            listener.onImageLoaded(url, bitmap);
        }
    }

    /**
     * Downloads url into file off the main thread, then hands the decoded image (null on failure)
     * to the listener on the main thread.
     */
    public static void downloadToFile(final String file, final String url, final ImageLoadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, file, 0, 0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(url, bitmap);
                    }
                });
            }
        });
    }

    public static Bitmap load(String url, String cachePath, int width, int height) {
        String file = null;
        if (!TextUtils.isEmpty(cachePath) && new File(cachePath).isFile()) {
            file = cachePath;
        } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            if (TextUtils.isEmpty(cachePath) || !download(url, cachePath)) {
                return null;
            }
            file = cachePath;
        } else if (url != null) {
            file = url;
        }
        if (file == null || !new File(file).isFile()) {
            return null;
        }
        return new BitmapLoader(null).loadBitmap(file, width, height);
    }

    /**
     * Writes to a temporary file first, so a broken download leaves no cache file.
     */
    public static boolean download(String url, String path) {
        File target = new File(path);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        File tmp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                FileUtils.copy(in, out);
            } finally {
                FileUtils.close(in);
                FileUtils.close(out);
            }
            return tmp.renameTo(target);
        } catch (IOException e) {
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
