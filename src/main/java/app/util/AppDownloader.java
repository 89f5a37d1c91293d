package app.util;

import android.content.Context;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

/**
 * The app's one Netroid request queue, for server requests and file downloads.
 */
public class AppDownloader {

    public static RequestQueue requestQueue;
    public static FileDownloader fileDownloader;

    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(4);
            fileDownloader = new FileDownloader(requestQueue, 2);
        }
    }

    public static RequestQueue getRequestQueue() {
        init(null);
        return requestQueue;
    }

    /**
     * Downloads url into path; the listener hears progress, success or error.
     */
    public static FileDownloader.DownloadController download(String path, String url, Listener<Void> listener) {
        init(null);
        return fileDownloader.add(path, url, listener);
    }
}
