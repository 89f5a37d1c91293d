/*
 * Wallpaper grid that turns ads on and can save and restore its first wallpapers with the sequence
 * value in preferences as JSON. The key comes from getHistoryKey, which is empty here, so history
 * does nothing until a subclass returns a key. loadHistory must be called by subclasses, before
 * loading, to show cached items.
 */
package com.yy.only.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;
import com.yy.only.base.R;
import com.yy.only.diy.model.WallpaperHistoryModel;
import com.yy.only.diy.model.WallpaperModel;

import app.theme.PreferenceHelper;

import java.util.ArrayList;

public class DefaultWallpaperGridListFragment extends BaseWallpaperGridListFragment {
	public GridView rootView;

	@Override
	public void saveHistory() {
		if (!TextUtils.isEmpty(getHistoryKey())) {
			WallpaperHistoryModel model = new WallpaperHistoryModel();
			ArrayList<WallpaperModel> list = new ArrayList<WallpaperModel>();
			// Caps the saved list at 48 items (PAGE_SIZE times 2), fewer if fewer are loaded.
			for (int i = 0; i < PAGE_SIZE * 2 && i < wallpapers.size(); i++) {
				list.add(wallpapers.get(i));
			}
			model.setList(list);
			model.setSequence(sequence);
			try {
				Gson gson = new Gson();
				String json = gson.toJson(model);
				if (!TextUtils.isEmpty(json)) {
					PreferenceHelper.putString(getHistoryKey(), json);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void loadHistory() {
		if (!TextUtils.isEmpty(getHistoryKey())) {
			try {
				Gson gson = new Gson();
				String json = PreferenceHelper.getString2(getHistoryKey(), "");
				if (!TextUtils.isEmpty(json)) {
					WallpaperHistoryModel model = gson.fromJson(json, WallpaperHistoryModel.class);
					if (model != null) {
						// Restores the sequence together with the list, so both match the saved
						// first page.
						sequence = model.getSequence();
						replaceWallpapers(model.getList());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The GridView is inflated once and reused, so setGridView runs only on the first call.
		if (rootView == null) {
			rootView = (GridView) inflater.inflate(R.layout.default_wallpaper_list_grid_view, container, false);
			setGridView(rootView);
		}
		return rootView;
	}

	@Override
	public boolean isAdEnabled() {
		return true;
	}

	public String getHistoryKey() {
		// An empty key turns saving and loading history off.
		return "";
	}
}
