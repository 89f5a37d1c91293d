/*
 * Lists the wallpapers of one catalog tag taken from the arguments, restoring its cached history
 * before the first network load.
 */
package com.yy.only.base.fragment;

import android.os.Bundle;

import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import app.remote.api.ApiRequests;

import org.json.JSONObject;

public class CategoryWallpaperListFragment extends DefaultWallpaperGridListFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadHistory();
		loadInitial();
	}

	@Override
	public JsonObjectRequest requestPage(int offset, int page_size, JsonCallback<JSONObject> callback) {
		// the server counts pages from 1
		int page = (int) Math.ceil(((float) offset) / page_size) + 1;
		return ApiRequests.requestWallpapersByCatalog(getTagId(), page, page_size, callback);
	}

	@Override
	public String getHistoryKey() {
		// One history entry per tag; with no tag id the key ends with an empty string.
		return "PREF_KEY_WALLPAPER_CATEGORY" + getTagId();
	}

	public String getTagId() {
		Bundle args = getArguments();
		return args == null ? "" : args.getString("KEY_WALLPAPER_TAG_ID", "");
	}
}
