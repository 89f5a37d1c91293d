package com.daimajia.swipe.util;

/**
 * Stands in for AndroidSwipeLayout's Attributes (com.daimajia.swipe, not served): whether a list
 * keeps one row or several rows open.
 */
public class Attributes {

    public enum Mode {
        Single, Multiple
    }
}
