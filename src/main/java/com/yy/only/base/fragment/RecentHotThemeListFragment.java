/*
 * Requests one page of recent hot themes, turning the base grid's item offset into a 1-based page
 * number.
 */
package com.yy.only.base.fragment;

import app.remote.api.ApiRequests;
import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import org.json.JSONObject;

/**
 * 最近热门
 */
public class RecentHotThemeListFragment extends DefaultThemeGridListFragment {
    @Override
    public JsonObjectRequest requestThemes(int current, int size, JsonCallback<JSONObject> callback) {
        // Float division makes a partial page round up: 0 of 20 gives page 1, 20 gives page 2, and
        // 25 gives ceil(1.25) + 1 = 3.
        int page = (int) Math.ceil((float) current / size) + 1;
        return ApiRequests.requestRecentlyHotThemes(page, size, callback);
    }
}
