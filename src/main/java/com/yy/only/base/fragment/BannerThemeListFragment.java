/*
 * Lists the themes of one banner, turning the grid's offset-based paging into the page numbers the
 * banner request takes.
 */
package com.yy.only.base.fragment;

import app.remote.api.ApiRequests;
import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import org.json.JSONObject;

public class BannerThemeListFragment extends DefaultThemeGridListFragment {

    public final int getBannerId() {
        return getArguments() != null ? getArguments().getInt("KEY_BANNER_ID", 0) : 0;
    }

    @Override
    public JsonObjectRequest requestThemes(int start, int count,
                                     JsonCallback<JSONObject> callback) {
        // Pages are 1-based; with count 20, start 0 gives page 1, start 20 gives page 2, and a
        // partial offset like 25 rounds up to page 3.
        int page = (int) Math.ceil((float) start / count) + 1;
        return ApiRequests.requestThemesByBanner(getBannerId(), page, count, callback);
    }
}
