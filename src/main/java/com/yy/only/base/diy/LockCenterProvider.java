package com.yy.only.base.diy;

/**
 * A view that reports the centre of its lock (the keypad without the indicator), which
 * ElementView uses as the element's centre.
 */
public interface LockCenterProvider {
    int getCenterX();

    int getCenterY();
}
