/*
 * Wallpaper ad category screen built on DiscoveryCategoryActivity. It sets the title, reports
 * category id 5, and turns the WallpaperAdModel at each list position into the generic
 * AdapterModel that the parent displays.
 */
package com.yy.only.base.activity;

import android.os.Bundle;

import com.yy.only.base.R;
import com.yy.only.base.ad.model.WallpaperAdModel;
import com.yy.only.base.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WallpaperActivity extends DiscoveryCategoryActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.setTitle(this, getString(R.string.wallpaper_title));
	}

	@Override
	public AdapterModel getItemModel(int position) {
		// Expects every entry in models to be a WallpaperAdModel; the cast fails otherwise.
		WallpaperAdModel model = (WallpaperAdModel) models.get(position);
		AdapterModel adModel = new AdapterModel();
		adModel.mTitle = model.getAdName();
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format));
		// The ad date is taken as epoch milliseconds and formatted with the localized date
		// pattern.
		adModel.mDate = dateFormat.format(new Date(model.getDate()));
		adModel.mImgUrl = model.getAdImageUrl();
		adModel.mDetailUrl = model.getUrl();
		return adModel;
	}

	@Override
	public String getCategoryTitle() {
		return getString(R.string.wallpaper_title);
	}

	@Override
	public int getCategoryId() {
		return 5;
	}

}
