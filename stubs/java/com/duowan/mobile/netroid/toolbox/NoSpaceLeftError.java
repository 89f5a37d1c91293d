package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.NetroidError;

/**
 * Stands in for Netroid's NoSpaceLeftError (com.duowan.mobile.netroid.toolbox, not served): a
 * download that failed because the storage is full.
 */
public class NoSpaceLeftError extends NetroidError {

    public NoSpaceLeftError(Throwable cause) {
        super(cause);
    }
}
