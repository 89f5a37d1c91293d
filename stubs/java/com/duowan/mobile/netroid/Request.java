package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for Netroid's Request (com.duowan.mobile.netroid, not served): one HTTP request over
 * HttpURLConnection, run on a RequestQueue thread. Its Listener hears onPreExecute, then
 * onSuccess or onError, then onFinish, all on the main looper; a cancelled request hears only
 * onFinish.
 */
public abstract class Request<T> {

    private static final int TIMEOUT_MS = 20000;
    private static Handler mainHandler;

    private final String url;
    protected final Listener<T> listener;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private boolean shouldCache = true;
    private volatile boolean canceled;

    public Request(String url, Listener<T> listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Whether the response may come from (and go to) the installed HTTP response cache. */
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /**
     * Stops the request: its listener hears only onFinish, once the request's thread has let go
     * of it (a transfer under way stops at its next block).
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** The body's content type, or null for a request without a body (a GET). */
    protected String getBodyContentType() {
        return null;
    }

    /** The body's length in bytes, or -1 if unknown (it is then sent chunked). */
    protected long getBodyLength() {
        return -1;
    }

    protected void writeBody(OutputStream out) throws IOException {
    }

    /** Turns a 2xx response into the result; runs on the queue's thread. */
    protected abstract T parseResponse(HttpURLConnection connection) throws IOException, NetroidError;

    /** Runs on a queue thread: the network call, then the delivery to the main looper. */
    final void perform() {
        T result = null;
        NetroidError error = null;
        if (!canceled) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        listener.onPreExecute();
                    }
                }
            });
            try {
                result = execute();
            } catch (NetroidError e) {
                error = e;
            } catch (IOException | RuntimeException e) {
                error = new NetroidError(e);
            }
        }
        final T r = result;
        final NetroidError err = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    if (err == null) {
                        listener.onSuccess(r);
                    } else {
                        listener.onError(err);
                    }
                }
                finish();
            }
        });
    }

    protected T execute() throws IOException, NetroidError {
        HttpURLConnection conn = openConnection();
        try {
            checkStatus(conn);
            return parseResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    /** Connects and sends the headers and the body. */
    protected HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(shouldCache);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        String contentType = getBodyContentType();
        if (contentType != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            long length = getBodyLength();
            if (length >= 0) {
                conn.setFixedLengthStreamingMode(length);
            } else {
                conn.setChunkedStreamingMode(0);
            }
            OutputStream out = conn.getOutputStream();
            try {
                writeBody(out);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    protected void checkStatus(HttpURLConnection conn) throws IOException, NetroidError {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new NetroidError("HTTP " + code + " " + conn.getResponseMessage() + ": " + url);
        }
    }

    /** The request's end, on the main looper. */
    protected void finish() {
        listener.onFinish();
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    /** The response's charset from its Content-Type, UTF-8 if it names none. */
    protected static String charsetOf(HttpURLConnection conn) {
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    public static void post(Runnable runnable) {
        synchronized (Request.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
