package app.net.http.client;

import com.duowan.mobile.netroid.Listener;

/**
 * The app's callback for its server requests and downloads (ApiRequests, AppDownloader): a
 * Netroid listener whose results arrive on the main thread.
 */
public abstract class JsonCallback<T> extends Listener<T> {
}
