package com.yy.only.base.utils;

/**
 * Why the user last left a screen opened from the lock screen: 0 the screen was paused, 2 the
 * back key.
 */
public class LockScreenExitState {
    private static final LockScreenExitState instance = new LockScreenExitState();

    public int exitReason;

    public static LockScreenExitState getInstance() {
        return instance;
    }

    public int getExitReason() {
        return exitReason;
    }

    public void setExitReason(int reason) {
        exitReason = reason;
    }
}
