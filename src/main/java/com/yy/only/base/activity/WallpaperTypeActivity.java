/*
 * Shows a category wallpaper list for the tag id and title in the intent, and exposes it as the
 * wallpaper list fragment. When EXTRA_KEY_FROM_FLAG is 2 it acts as a picker instead: when a load
 * arrives it takes the wallpaper at an index chosen by AdHelper, downloads it if needed, then
 * returns its local path as the result and finishes. Otherwise loading goes to the parent.
 */
package com.yy.only.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.yy.only.base.R;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.base.fragment.BaseWallpaperListFragment;
import com.yy.only.base.fragment.CategoryWallpaperListFragment;
import com.yy.only.base.manager.AdManager;
import com.yy.only.base.view.TitleBar;
import com.yy.only.diy.model.WallpaperModel;

import ads.adapter.AdHelper;
import app.remote.api.ApiRequests;
import app.session.manager.SessionManager;

import java.util.List;

public class WallpaperTypeActivity extends BaseThemeActivity {
	public BaseWallpaperListFragment wallpaperListFragment;
	public String wallpaperId;
	public WallpaperModel wallpaperModel;

	@Override
	public BaseThemeListFragment getThemeListFragment() {
		return null;
	}

	@Override
	public BaseWallpaperListFragment getWallpaperListFragment() {
		return wallpaperListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpaper_type_activity);
		setContainerId(R.id.root_container);

		String title = "";
		CategoryWallpaperListFragment fragment = null;
		Intent intent = getIntent();
		if (intent != null) {
			// Only type 0 is handled; any other value leaves the fragment null and finishes.
			int type = intent.getIntExtra("EXTRA_KEY_TYPE", 0);
			if (type == 0) {
				title = intent.getStringExtra("EXTRA_KEY_CATALOG_NAME");
				fragment = new CategoryWallpaperListFragment();
				Bundle args = new Bundle();
				args.putString("KEY_WALLPAPER_TAG_ID", intent.getStringExtra("EXTRA_KEY_CATALOG_ID"));
				fragment.setArguments(args);
			}
		}

		if (fragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			// Reuses a restored fragment so that recreation does not stack a second list.
			if (fm.findFragmentById(R.id.fragment_content) instanceof CategoryWallpaperListFragment) {
				fragment = (CategoryWallpaperListFragment) fm.findFragmentById(R.id.fragment_content);
			} else {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fragment_content, fragment);
				ft.commitAllowingStateLoss();
			}
			wallpaperListFragment = fragment;

			TitleBar.setTitle(this, title);
			TitleBar.showBackButton(this);
		} else {
			finish();
		}
	}

	public final boolean isWallpaperDownloaded() {
		// Depends on wallpaperId having been set by onLoad first.
		return SessionManager.getInstance().getWallpaperCollection().isLocalWallpaper(wallpaperId);
	}

	public final void returnResultAndFinish() {
		// A null or empty path returns RESULT_CANCELED; otherwise the launch intent itself, with
		// the path added, is returned as the result.
		String path = SessionManager.getInstance().getWallpaperCollection().getWallpaperPath(wallpaperId);
		if (!TextUtils.isEmpty(path)) {
			Intent intent = getIntent();
			intent.putExtra("EXTRA_OUT_WALLPAPER_PATH", path);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void onLoad(List<WallpaperModel> wallpaperList, List<AdManager.AdItem> adList, int sourceType, int resultCount) {
		// Defaults to 1, the normal browsing mode.
		int fromFlag = getIntent().getIntExtra("EXTRA_KEY_FROM_FLAG", 1);
		if (fromFlag == 2) {
			// The slot index is computed from the source type and the counts of wallpapers and
			// ads, then used directly as a position in wallpaperList.
			int index = AdHelper.getAdSlot(sourceType, wallpaperList.size(), adList.size());

			wallpaperModel = wallpaperList.get(index);
			wallpaperId = wallpaperModel.getWallpaperId();

			if (isWallpaperDownloaded()) {
				returnResultAndFinish();
			} else {
				// A wallpaper already stored locally returns at once; otherwise the result is sent
				// from the download callback.
				ApiRequests.downloadWallpaper(this, wallpaperModel, new Runnable() {
					@Override
					public void run() {
						returnResultAndFinish();
					}
				});
			}
		} else {
			super.onLoad(wallpaperList, adList, sourceType, resultCount);
		}
	}
}
