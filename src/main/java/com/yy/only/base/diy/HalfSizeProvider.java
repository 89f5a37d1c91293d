package com.yy.only.base.diy;

/**
 * A view that reports half its shown size itself (a lock layout counts only its lock and hint),
 * which ElementView uses to place and align the element.
 */
public interface HalfSizeProvider {
    int getHalfWidth();

    int getHalfHeight();
}
