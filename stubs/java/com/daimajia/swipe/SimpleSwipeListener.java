package com.daimajia.swipe;

/**
 * Stands in for AndroidSwipeLayout's SimpleSwipeListener (com.daimajia.swipe, not served): a
 * SwipeListener to override only the calls wanted.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
    }
}
