package app.util;

import android.content.Context;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

/**
 * The app's one Netroid request queue and the file downloader on it, set up at application start.
 */
public class AppDownloader {
    public static RequestQueue requestQueue;
    public static FileDownloader fileDownloader;

    public static void init(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(4);
            fileDownloader = new FileDownloader(requestQueue, 2);
        }
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Downloads url to path; the listener hears the progress and the end.
     */
    public static FileDownloader.DownloadController download(String path, String url, Listener<Void> listener) {
        return fileDownloader.add(path, url, listener);
    }
}
