/*
 * Shows an app advertisement image loaded with Picasso and a button that can start downloading the
 * advertised app. launch passes the AppAdModel as a serializable extra, which onCreate reads back.
 * Closing the screen goes through the overridden finish, which starts MyActivity first.
 */
package com.yy.only.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yy.only.base.R;
import com.yy.only.base.ad.model.AppAdModel;
import app.install.AppInstallManager;
import com.yy.only.base.view.LoadingView;

import app.util.PackageUtils;

public class AdActivity extends BasicActivity
{
	public LoadingView loadingView;
	public AppAdModel adModel;
	/**
	 * Held in a field because Picasso keeps only a weak reference to a Target; without it the
	 * target could be collected before the image arrives.
	 */
	public Target picassoTarget;

	public static void launch(Context context, AppAdModel adModel)
	{
		Intent intent = new Intent(context, AdActivity.class);
		intent.putExtra("EXTRA_AD_MODEL", adModel);
		context.startActivity(intent);
	}

	@Override
	public void finish()
	{
		// MyActivity is started before this activity closes, so finishing, including after the
		// download button, lands there.
		startActivity(new Intent(this, MyActivity.class));
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		adModel = (AppAdModel) getIntent().getSerializableExtra("EXTRA_AD_MODEL");
		final ImageView adImageView = (ImageView) findViewById(R.id.ad_image);

		picassoTarget = new Target()
		{
			@Override
			public void onPrepareLoad(Drawable drawable)
			{
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onBitmapFailed(Drawable drawable)
			{
				adImageView.setScaleType(ImageView.ScaleType.CENTER);
				adImageView.setImageResource(R.drawable.loading_error);
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
			{
				adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				adImageView.setImageBitmap(bitmap);
				loadingView.setVisibility(View.GONE);
			}
		};

		Picasso.with(this).load(adModel.getAdImageUrl()).into(picassoTarget);
		final CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_download_main_package);
		checkBox.setText(String.format(getString(R.string.message_format_download_recommend_app), adModel.getAppModel().getAppName()));
		findViewById(R.id.btn_download_app).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The download starts only if the box is ticked and the app is not already
				// installed; the screen closes either way.
				if (checkBox.isChecked() && !PackageUtils.isInstalled(adModel.getAppModel().getPackageName()))
				{
					AppInstallManager.getInstance().startDownload(adModel.getAppModel());
				}

				finish();
			}
		});
	}
}
