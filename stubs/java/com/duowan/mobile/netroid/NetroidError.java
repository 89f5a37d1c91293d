package com.duowan.mobile.netroid;

/**
 * Stands in for Netroid's NetroidError (com.duowan.mobile.netroid, not served): why a request
 * failed (no connection, an HTTP error status, a response that can't be read).
 */
public class NetroidError extends Exception {

    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
