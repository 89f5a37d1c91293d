/*
 * Feeds the inherited wallpaper grid with hot wallpapers, requesting them by 1-based page number
 * and naming its own history key.
 */
package com.yy.only.base.fragment;

import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import app.remote.api.ApiRequests;

import org.json.JSONObject;

public class TopWallpaperListFragment extends DefaultWallpaperGridListFragment {

	public TopWallpaperListFragment() {
		// Both run at construction, with the history read before the initial load starts.
		loadHistory();
		loadInitial();
	}

	@Override
	public JsonObjectRequest requestPage(int offset, int pageSize, JsonCallback<JSONObject> callback) {
		// 1-based index of the next page
		int page = (int) Math.ceil((float) offset / pageSize) + 1;
		return ApiRequests.requestHotWallpapers(page, pageSize, callback);
	}

	@Override
	public String getHistoryKey() {
		return "PREFS_KEY_WALLPAPER_TOP_LIST";
	}
}
