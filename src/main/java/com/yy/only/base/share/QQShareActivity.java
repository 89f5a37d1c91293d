/*
 * Shares an app image to QQ from a short-lived activity. onCreate picks the image source from the
 * KEY_SHARE_TYPE extra: 0 for a theme snapshot, 2 for a cached wallpaper. Both paths feed
 * shareImage, which composes a share image, saves it and launches QQ with startActivityForResult.
 * The sharing flag links these steps: it is set only once QQ has been launched, and onCreate
 * finishes the activity while it is still false. When QQ returns, the result is reported and the
 * activity closes.
 */
package com.yy.only.base.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import app.install.ToastHelper;
import app.share.ShareImages;
import app.share.WeChatShareHelper;
import app.util.FilePaths;
import app.util.ProviderAuthority;
import app.util.ThemeShareHistory;

import java.io.File;
import java.util.List;

public class QQShareActivity extends Activity {
	/**
	 * Read by onCreate right after dispatching to decide whether to finish at once.
	 */
	public boolean sharing = false;


	public final void shareThemeImage() {
		long t1 = System.currentTimeMillis();
		int scene = getIntent().getIntExtra("KEY_SCENE", WeChatShareHelper.SCENE_SESSION);
		String themeId = getIntent().getStringExtra("KEY_THEME_ID");
		String imagePath = FilePaths.getSnapshotPath(themeId);
		shareImage(imagePath);
		long t2 = System.currentTimeMillis();
		Log.i("QQShareActivity", "shareThemeImage cost: " + (t2 - t1));
	}

	public final void shareWallpaper() {
		long t1 = System.currentTimeMillis();
		String wallpaperId = getIntent().getStringExtra("KEY_WALLPAPER_ID");
		String imagePath = FilePaths.getImageCachePath(wallpaperId);
		shareImage(imagePath);
		long t2 = System.currentTimeMillis();
		Log.i("QQShareActivity", "shareWallpaper cost: " + (t2 - t1));
	}

	public final void shareImage(String imagePath) {
		// A null bitmap ends the share silently, so sharing stays false and onCreate closes the
		// activity.
		Bitmap bitmap = ShareImages.createShareImage(imagePath, getResources());
		if (bitmap == null) {
			return;
		}
		// The shared file is the newly saved composed image, not the source image passed in.
		imagePath = ShareImages.saveShareImage(bitmap);
		File file = new File(imagePath);
		if (file.exists()) {
			Intent intent = new Intent();
			// QQ's activity is targeted explicitly; an empty query result is treated as QQ not
			// being installed.
			intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
			intent.setType("image/*");
			List<ResolveInfo> reso = getPackageManager().queryIntentActivities(intent, 0);
			if (reso.isEmpty()) {
				ToastHelper.getInstance().showToast(this, "未安装QQ", Toast.LENGTH_SHORT);
				return;
			}
			// From Android N on, file URIs can't be handed to other apps, so a FileProvider
			// content URI with grant flags is sent instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setAction(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Uri uri = FileProvider.getUriForFile(this, ProviderAuthority.getProviderAuthority(this), file);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			} else {
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
			// The share counts only when QQ answers with its result (onActivityResult).
			startActivityForResult(intent, 1);
			sharing = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// The value is -1 when the extra is absent; any type other than 0 or 2 starts no
			// share, so the activity finishes immediately.
			int shareType = getIntent().getIntExtra("KEY_SHARE_TYPE", -1);
			switch (shareType) {
				case 0:
					shareThemeImage();
					break;
				case 2:
					shareWallpaper();
					break;
				default:
					break;
			}
		}
		// Without a started share this activity never stays open; with one it waits for the result.
		if (!sharing) {
			finish();
		}
	}

	/**
	 * Broadcasts the share result (code 0 is success); a successful share of a VIP theme unlocks
	 * it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The outcome goes to WeChatShareActivity's sender as a boolean that is true only for
		// RESULT_OK; requestCode is not checked.
		WeChatShareActivity.sendShareResult(this, resultCode == RESULT_OK);
		if (resultCode == RESULT_OK) {
			// The pending share is flushed only after a successful share.
			ThemeShareHistory.getInstance().flushPendingShare();
		}
		finish();
	}
}
