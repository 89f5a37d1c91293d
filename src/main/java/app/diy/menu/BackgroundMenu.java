/*
 * Edit menu for the stage's background element: a panel with an accent-color bar and buttons for
 * the gallery, online wallpapers and saved wallpapers. Gallery picks and chosen wallpaper files
 * are both turned into a URI string and handed to DiyLauncher's adjust-photo screen. When the
 * adjusted image comes back, handleActivityResult takes the bitmap from BitmapCache and sets it as
 * the tiled background. colorBar is written when the panel view is built and read when an adjusted
 * image returns, so the panel has to exist by then.
 */
package app.diy.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.activity.MyWallpaperActivity;
import com.yy.only.base.activity.OnlineWallpaperActivity;
import com.yy.only.base.view.ColorSelectorBar;

import wallpaper.support.WallpaperColors;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.BackgroundElement;
import app.diy.element.BitmapCache;
import app.util.DiyLauncher;
import app.util.ScreenUtils;

import java.io.File;

@SuppressLint("InflateParams")
public class BackgroundMenu extends LockMenu {

	public BackgroundMenu(LockMenuHost host) {
		super(host);
	}

	/**
	 * Each call inflates a new view and replaces colorBar with the bar from that view.
	 */
	public View createBackgroundMenuView() {
		LayoutInflater inflater = LayoutInflater.from(host.getActivity());
		View view = inflater.inflate(R.layout.background_menu_view_layout, null);
		colorBar = (ColorSelectorBar) view.findViewById(R.id.color_selector_bar);
		colorBar.setColors(WallpaperColors.accentColors);
		colorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				// After the color is set, the bar is moved to whatever color the element reports,
				// so it shows the value the element actually stored.
				Stage editor = host.getStage();
				editor.findBackgroundElement().setColor(color);
				colorBar.selectColor(editor.findBackgroundElement().getColor());
			}
		});
		view.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery();
			}
		});
		view.findViewById(R.id.online_wallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = host.getActivity();
				Intent intent = new Intent(activity, OnlineWallpaperActivity.class);
				intent.putExtra("EXTRA_SHOW_AD_BANNER", false);
				// Request code 6 here and code 10 below are the codes that handleActivityResult
				// checks for a returned wallpaper path.
				activity.startActivityForResult(intent, 6);
			}
		});
		view.findViewById(R.id.my_wallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = host.getActivity();
				activity.startActivityForResult(new Intent(activity, MyWallpaperActivity.class),
						10);
			}
		});

		return view;
	}

	public final void openGallery() {
		DiyLauncher.pickPhoto(host.getActivity());
	}

	@Override
	public void attachElement(BaseElement element, boolean animate) {
		Stage editor = host.getStage();
		if (editor != null) {
			BaseElement e = editor.findBackgroundElement();
			if (e != null) {
				e.startEditionFlow();
				e.setSelected(true);
			}
			host.showPanel(createBackgroundMenuView(), getMenuHeight(), 0);
		}
	}

	@Override
	public void detachElement() {
		Stage editor = host.getStage();
		if (editor != null) {
			BaseElement e = editor.findBackgroundElement();
			if (e != null) {
				e.finishEditionFlow();
				e.setSelected(false);
			}
			host.clearPanel();
		}

	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// image picked from the gallery
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					applyImageUri(uri);
				}
			} else {
				// Both fullscreen system UI flags exist only from API 16, hence the version check;
				// they are reapplied when the user comes back without a result.
				if (Build.VERSION.SDK_INT >= 16) {
					host.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
				}
			}
			return true;
		} else if (requestCode == 4) {
			// adjusted image, handed over through the bitmap cache
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					final Stage stage = host.getStage();
					final BackgroundElement backgroundElement = stage.findBackgroundElement();
					Bundle bundle = data.getExtras();
					String key = bundle.getString("KEY_IMAGE_ID");
					// The bitmap is removed from the cache right after it is read, so the cache
					// does not keep holding it once the element has it.
					Bitmap bitmap = BitmapCache.getInstance().get(key);
					BitmapCache.getInstance().remove(key);
					backgroundElement.setTiledImage(bitmap, false);
					colorBar.selectColor(backgroundElement.getColor());
					host.close();
				}
			}
			// Unlike the other branches, this one reapplies fullscreen whether or not an image
			// came back.
			if (Build.VERSION.SDK_INT >= 16) {
				host.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
			return true;
		} else if (requestCode == 6 || requestCode == 10) {
			// online or saved wallpaper chosen
			if (resultCode == Activity.RESULT_OK) {
				final String filePath = data.getStringExtra("EXTRA_OUT_WALLPAPER_PATH");
				if (!TextUtils.isEmpty(filePath)) {
					Uri uri = Uri.fromFile(new File(filePath));
					applyImageUri(uri);
				}

			} else {
				if (Build.VERSION.SDK_INT >= 16) {
					host.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
				}
			}
			return true;
		}
		return false;
	}

	public final void applyImageUri(Uri uri) {
		String uriString = uri.toString();
		applyImagePath(uriString);
	}

	/**
	 * The argument is a URI string, and both the gallery path and the wallpaper path end here.
	 */
	public final void applyImagePath(String uriString) {
		Activity activity = host.getActivity();

		DiyLauncher.startAdjustPhoto(activity, uriString);
	}

	public ColorSelectorBar colorBar;

	public int getMenuHeight() {
		return ScreenUtils.dpToPx(186);
	}
}
