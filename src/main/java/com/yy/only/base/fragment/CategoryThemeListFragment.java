/*
 * Shows themes of one type, taken from the arguments. It first restores a cached list from
 * preferences, then refreshes from the server, and after each refresh it caches the first 48
 * themes with the last timestamp under a key built from the type.
 */
package com.yy.only.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yy.only.diy.model.RecommendHistoryModel;

import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import app.remote.api.ApiRequests;
import app.theme.PreferenceHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryThemeListFragment extends DefaultThemeGridListFragment {

	@Override
	public JsonObjectRequest requestThemes(int start, int num, JsonCallback<JSONObject> callback) {
		return ApiRequests.requestThemeList(getThemeType(), start, num, callback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadHistory();
		// History goes in first so the cached themes show while the refresh runs.
		refreshThemes();
	}

	@Override
	public void onRefreshCompleted() {
		RecommendHistoryModel model = new RecommendHistoryModel();
		ArrayList list = new ArrayList();
		// At most 48 themes are cached, fewer if fewer are loaded.
		for (int i = 0; i < 48 && i < themes.size(); i++) {
			list.add(themes.get(i));
		}
		model.setList(list);
		model.setSequence(lastTimestamp);
		try {
			Gson gson = new Gson();
			String json = gson.toJson(model);
			if (!TextUtils.isEmpty(json)) {
				PreferenceHelper.putString("KEY_RECOMMEND_LIST" + getThemeType(), json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getThemeType() {
		Bundle args = getArguments();
		// -1 when there are no arguments or no type.
		return args == null ? -1 : args.getInt("KEY_THEME_TYPE", -1);
	}

	public void loadHistory() {
		try {
			Gson gson = new Gson();
			String json = PreferenceHelper.getString2("KEY_RECOMMEND_LIST" + getThemeType(), "");
			if (!TextUtils.isEmpty(json)) {
				RecommendHistoryModel model = gson.fromJson(json, RecommendHistoryModel.class);
				if (model != null) {
					lastTimestamp = model.getSequence();
					setThemes(model.getList());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
