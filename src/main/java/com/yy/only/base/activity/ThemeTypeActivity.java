/*
 * Hosts one theme list chosen by the EXTRA_KEY_TYPE extra: 0 is the top list, 1 recent hot, 2 a
 * category with a tag id and 3 a banner with a banner id, each with its own title. It adds the
 * fragment to fragment_content, or after recreation reuses the one the fragment manager restored,
 * and exposes it through getThemeListFragment. Any other type, or no intent, finishes the
 * activity.
 */
package com.yy.only.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.yy.only.base.R;
import com.yy.only.base.fragment.BannerThemeListFragment;
import com.yy.only.base.fragment.BaseThemeListFragment;
import com.yy.only.base.fragment.BaseWallpaperListFragment;
import com.yy.only.base.fragment.CategoryThemeListFragment;
import com.yy.only.base.fragment.DefaultThemeGridListFragment;
import com.yy.only.base.fragment.RecentHotThemeListFragment;
import com.yy.only.base.fragment.TopThemeListFragment;
import com.yy.only.base.view.TitleBar;

public class ThemeTypeActivity extends BaseThemeActivity {
	public BaseThemeListFragment themeListFragment;

	@Override
	public BaseThemeListFragment getThemeListFragment() {
		return themeListFragment;
	}

	@Override
	public BaseWallpaperListFragment getWallpaperListFragment() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_type_activity);
		setContainerId(R.id.root_container);

		String title = "";
		DefaultThemeGridListFragment fragment = null;
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 0, the total top list.
			int type = intent.getIntExtra("EXTRA_KEY_TYPE", 0);
			if (type == 0) {
				title = getString(R.string.total_top_list);
				fragment = new TopThemeListFragment();
			} else if (type == 1) {
				title = getString(R.string.recent_hot_list);
				fragment = new RecentHotThemeListFragment();
			} else if (type == 2) {
				title = intent.getStringExtra("EXTRA_KEY_CATEGORY_TITLE");
				fragment = new CategoryThemeListFragment();
				Bundle args = new Bundle();
				// The category tag defaults to -1 when absent; the banner id below defaults to 0.
				args.putInt("KEY_THEME_TYPE", intent.getIntExtra("EXTRA_KEY_CATEGORY_TAG_ID", -1));
				fragment.setArguments(args);
			} else if (type == 3) {
				title = intent.getStringExtra("EXTRA_KEY_BANNER_TITLE");
				fragment = new BannerThemeListFragment();
				Bundle args = new Bundle();
				args.putInt("KEY_BANNER_ID", intent.getIntExtra("EXTRA_KEY_BANNER_ID", 0));
				fragment.setArguments(args);
			}
		}

		if (fragment != null) {
			themeListFragment = fragment;
			FragmentManager fm = getSupportFragmentManager();
			// After recreation the restored fragment is kept rather than adding a second copy, and
			// the freshly built one is discarded.
			if (savedInstanceState != null && fm.findFragmentById(R.id.fragment_content) instanceof BaseThemeListFragment) {
				themeListFragment = (BaseThemeListFragment) fm.findFragmentById(R.id.fragment_content);
			} else {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fragment_content, fragment);
				// Allowing state loss lets the commit proceed even if state has already been
				// saved.
				ft.commitAllowingStateLoss();
			}

			TitleBar.setTitle(this, title);
			TitleBar.showBackButton(this);
		} else {
			finish();
		}
	}
}
