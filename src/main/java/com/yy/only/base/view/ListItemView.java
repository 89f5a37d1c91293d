/*
 * Shows a theme or wallpaper thumbnail with badges drawn on top of it. The bind methods work out
 * whether the item is applied, VIP or recently unlocked, and store this in the view's flag fields.
 * They then start a Picasso load into picassoTarget. The target shows the placeholder first and
 * then wraps the loaded bitmap in a FadeInDrawable. That drawable reads the outer view's flags,
 * padding and shared bounds rect each time it draws, so flag setters only need to invalidate. Over
 * 200 ms it fades the bitmap and badges in above the previous drawable.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.yy.only.base.R;
import com.yy.only.diy.model.ThemePackageModel;
import com.yy.only.diy.model.WallpaperModel;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import app.install.ThemeManager;
import app.util.FilePaths;
import app.util.ThemeShareHistory;

import java.io.File;

public class ListItemView extends ImageView {

	public boolean inUse = false;
	public Drawable borderDrawable;

	public boolean vip = false;
	public Drawable vipFlagDrawable;

	public boolean unlocked = false;
	public Drawable unlockFlagDrawable;
	/**
	 * The placeholder or error drawable is remembered in loadedDrawable so that a later successful
	 * load can fade in over it.
	 */
	public Target picassoTarget = new Target() {
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			ListItemView.this.loadedDrawable = errorDrawable;
			ListItemView.this.setImageDrawable(errorDrawable);
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// loadedDrawable here is whatever onPrepareLoad last stored, normally the placeholder,
			// and it becomes the drawable faded out underneath.
			ListItemView.this.setImageDrawable(new FadeInDrawable(bitmap, loadedDrawable, from));
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			ListItemView.this.loadedDrawable = placeHolderDrawable;
			ListItemView.this.setImageDrawable(placeHolderDrawable);
		}
	};
	public Drawable loadedDrawable;
	public Rect bounds = new Rect();

	public ListItemView(Context context) {
		super(context);
		init();
	}

	public ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public final void init() {
	}

	public void bindTheme(ThemePackageModel themePackage) {
		// set whether or not it's in use
		if (themePackage.getThemeID().equals(ThemeManager.getAppliedThemeId())) {
			setInUse(true);
		} else {
			setInUse(false);
		}
		// set whether it's free
		if (themePackage.isVip()) {
			// A shared VIP theme loses its VIP flag. It shows the unlock badge only while the
			// share counts as recent. An unshared VIP theme keeps its previous unlocked value, but
			// the VIP flag is drawn in preference to it.
			if (ThemeShareHistory.getInstance().hasShared(themePackage.getThemeID())) {
				setVip(false);
				// check if it's still unlocked
				setUnlocked(ThemeShareHistory.getInstance().isRecentlyShared(themePackage.getThemeID()));
			} else {
				setVip(true);
			}
		} else {
			setVip(false);
			setUnlocked(false);
		}
		// load thumbnail
		String imageURL = themePackage.getSmallThumbUrl();
		// A null or empty thumbnail URL falls back to a file URI for the locally stored small
		// snapshot of the theme.
		if (TextUtils.isEmpty(imageURL)) {
			imageURL = Uri.fromFile(new File(FilePaths.getSmallSnapshotPath(themePackage.getThemeID()))).toString();
		}
		RequestCreator requestCreator = Picasso.with(getContext()).load(imageURL);
		requestCreator.placeholder(R.drawable.small_thumbnail_placeholder);
		requestCreator.into(picassoTarget);
	}

	public void bindWallpaper(WallpaperModel wallpaper) {
		// set whether or not it's in use
		if (wallpaper.getWallpaperId().equals(ThemeManager.getAppliedWallpaperId())) {
			setInUse(true);
		} else {
			setInUse(false);
		}
		String imageURL = wallpaper.getSmallUrl();
		if (TextUtils.isEmpty(imageURL)) {
			// As for themes, a missing wallpaper URL falls back to a file URI in the image cache
			// path for that wallpaper ID.
			imageURL = Uri.fromFile(new File(FilePaths.getImageCachePath(wallpaper.getWallpaperId()))).toString();
		}
		RequestCreator requestCreator = Picasso.with(getContext()).load(imageURL);
		requestCreator.placeholder(R.drawable.small_thumbnail_placeholder);
		requestCreator.into(picassoTarget);
	}

	public void setInUse(boolean active) {
		// Repeated calls with the same value do nothing. Turning the flag off keeps
		// borderDrawable, but drawing checks inUse first, so the border disappears.
		if (active != inUse) {
			inUse = active;
			if (inUse) {
				borderDrawable = getResources().getDrawable(R.drawable.in_use_border);
			}
			invalidate();
		}
	}

	public void setVip(boolean vip) {
		if (vip != this.vip) {
			this.vip = vip;
			// The flag drawable is loaded once, the first time VIP is turned on, and then kept.
			// drawOverlays relies on it being non-null whenever vip is true.
			if (this.vip && vipFlagDrawable == null) {
				vipFlagDrawable = getResources().getDrawable(R.drawable.vip_theme_flag);
			}
			invalidate();
		}
	}
	
	public void setUnlocked(boolean unlocked) {
		if (this.unlocked != unlocked) {
			this.unlocked = unlocked;
			// Loaded lazily like the VIP flag; it must exist whenever unlocked is true, because
			// drawing uses it without a null check.
			if (this.unlocked && unlockFlagDrawable == null) {
				unlockFlagDrawable = getResources().getDrawable(R.drawable.icon_vip_unlock);
			}
			invalidate();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the drawable on detach stops the view from holding the bitmap and any fade in
		// progress.
		setImageDrawable(null);
	}

	/**
	 * An inner class, so it draws using the enclosing view's flags, size, padding and shared
	 * bounds rect instead of its own state.
	 */
	public class FadeInDrawable extends BitmapDrawable {
		public long startTime;
		public boolean fadingIn;
		public Drawable previousDrawable;
		public int alpha = 0xff;

		public FadeInDrawable(Bitmap bitmap, Drawable drawable, Picasso.LoadedFrom loadedFrom) {
			super(getResources(), bitmap);
			float density = getResources().getDisplayMetrics().density;
			// Bitmaps served from Picasso's memory cache appear at once. Disk or network loads
			// start a fade that is timed from this moment.
			boolean mightAnimate = loadedFrom != Picasso.LoadedFrom.MEMORY;
			if (mightAnimate) {
				fadingIn = true;
				previousDrawable = drawable;
				startTime = SystemClock.uptimeMillis();
			}
		}

		public final void drawOverlays(Canvas canvas) {
			// if it's in use, draw a border
			if (inUse && borderDrawable != null) {
				// The border fills the view's content area inside its padding.
				bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
				borderDrawable.setBounds(bounds);
				borderDrawable.draw(canvas);
			}
			// if it's vip, draw a flag
			if (vip) {
				bounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + vipFlagDrawable.getIntrinsicWidth(), getPaddingTop() + vipFlagDrawable.getIntrinsicHeight());
				vipFlagDrawable.setBounds(bounds);
				vipFlagDrawable.draw(canvas);
			} else if (unlocked) {
				// if it's vip and recently unlocked, draw the unlock flag
				bounds.set(0, 10, unlockFlagDrawable.getIntrinsicWidth(), unlockFlagDrawable.getIntrinsicHeight() + 10);
				unlockFlagDrawable.setBounds(bounds);
				unlockFlagDrawable.draw(canvas);	
			} 
		}

		@Override
		public void draw(Canvas canvas) {
			if (!fadingIn) {
				super.draw(canvas);
				drawOverlays(canvas);
			} else {
				// Elapsed time as a fraction of 200 ms: at 50 ms, normalized is 0.25 and
				// partialAlpha is (int)(255 * 0.25) = 63.
				float uptimeMillis = (float) (SystemClock.uptimeMillis() - startTime);
				float normalized = uptimeMillis / (float) 200;
				// Once 200 ms have passed, the fade ends for good and the previous drawable is
				// released; later draws take the plain path.
				if (normalized >= 1f) {
					fadingIn = false;
					previousDrawable = null;
					super.draw(canvas);
					drawOverlays(canvas);
				} else {
					if (previousDrawable != null) {
						// The previous drawable is drawn at its own alpha beneath the partly
						// transparent bitmap, which gives the cross-fade.
						previousDrawable.draw(canvas);
					}

					int partialAlpha = (int) (alpha * normalized);

					// fade in the bitmap
					super.setAlpha(partialAlpha);
					// draw our self
					super.draw(canvas);
					// draw the overlays with partial alpha
					if (inUse && borderDrawable != null) {
						// Each badge is dimmed only for this draw and then set back to the stored
						// alpha, so later full draws are not left faded.
						borderDrawable.setAlpha(partialAlpha);
						bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
						borderDrawable.setBounds(bounds);
						borderDrawable.draw(canvas);
						borderDrawable.setAlpha(alpha);
					}
					// if it's vip, draw a flag
					if (vip) {
						vipFlagDrawable.setAlpha(partialAlpha);
						bounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + vipFlagDrawable.getIntrinsicWidth(), getPaddingTop() + vipFlagDrawable.getIntrinsicHeight());
						vipFlagDrawable.setBounds(bounds);
						vipFlagDrawable.draw(canvas);
						vipFlagDrawable.setAlpha(alpha);
					} else if (unlocked) {
						// if it's vip and recently unlocked, draw the unlock flag
						unlockFlagDrawable.setAlpha(partialAlpha);
						bounds.set(0, 10,  unlockFlagDrawable.getIntrinsicWidth(), unlockFlagDrawable.getIntrinsicHeight() + 10);
						unlockFlagDrawable.setBounds(bounds);
						unlockFlagDrawable.draw(canvas);
						unlockFlagDrawable.setAlpha(alpha);
					}

					// restore our alpha
					super.setAlpha(alpha);

					// Only on API level 10 and below does the drawable request its own next frame
					// here.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						invalidateSelf();
					}
				}
			}
		}

		@Override
		public void setAlpha(int alpha) {
			// The stored alpha is the full value that fade frames scale from and restore to. It is
			// forwarded so the drawable underneath matches.
			this.alpha = alpha;
			if (previousDrawable != null) {
				previousDrawable.setAlpha(alpha);
			}
			super.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			// The previous drawable gets the same filter so both layers of the cross-fade look
			// alike.
			if (previousDrawable != null) {
				previousDrawable.setColorFilter(cf);
			}
			super.setColorFilter(cf);
		}

		@Override
		public void onBoundsChange(Rect bounds) {
			// Keeps the drawable underneath the same size as the bitmap so the fade lines up.
			if (previousDrawable != null) {
				previousDrawable.setBounds(bounds);
			}
			super.onBoundsChange(bounds);
		}
	}
}
