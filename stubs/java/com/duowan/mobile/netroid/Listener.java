package com.duowan.mobile.netroid;

/**
 * Stands in for Netroid's Listener (com.duowan.mobile.netroid, not served): the callbacks of one
 * request or download, all called on the main looper.
 */
public class Listener<T> {

    /** Before the request goes to the network. */
    public void onPreExecute() {
    }

    /** Last call of every request that ran: after onSuccess or onError, or after a cancel. */
    public void onFinish() {
    }

    public void onSuccess(T response) {
    }

    public void onError(NetroidError error) {
    }

    /** Download progress: bytes so far of fileSize (-1 when the server gives no length). */
    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
