package com.netease.youliao.newsfeeds.ui.libraries.htrecyclerviewadapter.event;

import android.view.View;

/**
 * Stands in for the NetEase Youliao news UI's row event listener (not served): hears the named
 * events (such as "onClick") that rows send through their adapter; true when handled.
 */
public interface ItemEventListener {

    boolean onEventNotify(String eventName, View notifyView, int idx, Object... objects);
}
