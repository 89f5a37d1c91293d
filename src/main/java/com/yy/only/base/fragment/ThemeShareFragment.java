/*
 * Shows a single full-screen preview of one theme's saved snapshot, then opens a share dialog for
 * that theme after the first layout pass. The arguments give the theme id and two flags: upload
 * enabled, whose inverse is passed to the dialog, and show upload form, which marks the dialog
 * ready. When the dialog is dismissed, the host activity is told through onShareDismissed if it
 * implements ShareListener.
 */
package com.yy.only.base.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.view.FitScaleImageView;
import com.yy.only.diy.model.ThemePackageModel;

import app.install.ThemeManager;
import app.share.ShareDialog;
import app.util.BitmapUtils;
import app.util.FilePaths;
import app.util.ScreenUtils;

public class ThemeShareFragment extends Fragment {

	public ViewPager viewPager;
	public ShareListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosts that do not implement ShareListener are accepted, and dismissals are then not
		// reported.
		if (activity instanceof ShareListener) {
			listener = (ShareListener) activity;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_theme_view_pager, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.my_viewpager);
		Bundle bundle = getArguments();
		// getArguments() must not be null, and a missing theme id reaches FilePaths and the dialog
		// as null.
		final String themeId = bundle.getString("KEY_THEME_ID");
		final boolean isDefaultOpen = !bundle.getBoolean("KEY_ENABLE_UPLOAD", false);
		final boolean showUploadForm = bundle.getBoolean("KEY_SHOW_UPLOAD_FORM", false);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// instantiateItem returns null for an out-of-range position, and no view was added
				// in that case.
				if (object != null) {
					container.removeView((View) object);
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object obj = null;
				// With a count of 1, only position 0 builds a view and any other position returns
				// null.
				if (position < getCount()) {
					obj = LayoutInflater.from(getActivity()).inflate(R.layout.large_view_pager_item, null);
					ViewGroup root = (ViewGroup) obj;
					// decodeFile returns null when no snapshot file exists, leaving both images
					// empty while the buttons are still set up.
					Bitmap bitmap = BitmapFactory.decodeFile(FilePaths.getSnapshotPath(themeId));
					if (bitmap != null) {
						// The blurred copy fills the background, and the original bitmap, sized to
						// the screen's aspect ratio, is shown on top of it.
						Bitmap blurred = BitmapUtils.blur(BaseApplication.getInstance().getBaseContext(), bitmap, 4);
						((ImageView) root.findViewById(R.id.blur_image)).setImageBitmap(blurred);
						FitScaleImageView snapshot = (FitScaleImageView) root.findViewById(R.id.large_thumbnail);
						snapshot.setFitWidth(true);
						snapshot.setAspectRatio(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						bd.setFilterBitmap(true);
						snapshot.setImageDrawable(bd);
					}
					View btnRemove = root.findViewById(R.id.remove_btn);
					btnRemove.setVisibility(View.INVISIBLE);
					// The root view is added to the container and later returned, and
					// isViewFromObject matches pages by this same reference.
					container.addView(root);
					View btnDiyCenter = root.findViewById(R.id.btn_diy_center);
					View btnShare = root.findViewById(R.id.btn_share);
					View btnApplyCenter = root.findViewById(R.id.btn_apply_center);
					View btnDiyLeft = root.findViewById(R.id.btn_diy_left);
					View btnResetPwd = root.findViewById(R.id.btn_reset_pwd);
					View btnCancelApply = root.findViewById(R.id.btn_cancel_apply);
					// Which buttons show depends on whether this theme is the one currently
					// applied; getAppliedThemeId must not return null here.
					if (ThemeManager.getAppliedThemeId().equals(themeId)) {
						btnResetPwd.setVisibility(View.INVISIBLE);
						btnApplyCenter.setVisibility(View.VISIBLE);
						btnDiyCenter.setVisibility(View.VISIBLE);
						btnDiyLeft.setVisibility(View.INVISIBLE);
						btnApplyCenter.setVisibility(View.INVISIBLE);
					} else {
						btnResetPwd.setVisibility(View.INVISIBLE);
						btnApplyCenter.setVisibility(View.INVISIBLE);
						btnDiyCenter.setVisibility(View.INVISIBLE);
						btnDiyLeft.setVisibility(View.VISIBLE);
						btnApplyCenter.setVisibility(View.VISIBLE);
					}
				}
				return obj;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// Returning POSITION_NONE makes the pager rebuild the page on every
				// notifyDataSetChanged instead of keeping the old view.
				return POSITION_NONE;
			}

			@Override
			public int getCount() {
				return 1;
			}
		});
		ViewTreeObserver observer = rootView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed first, so the dialog opens only on the first layout pass
				// and not on every later one.
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// The callback can run after the fragment has been removed, and this check stops a
				// dialog being built without an activity.
				if (isAdded() && getActivity() != null) {
					ShareDialog shareDialog = new ShareDialog(getActivity(), themeId, isDefaultOpen);
					// The dialog gets a model that carries only the theme id.
					ThemePackageModel pkg = new ThemePackageModel();
					pkg.setThemeID(themeId);
					shareDialog.setThemePackage(pkg);
					if (showUploadForm) {
						shareDialog.markReady();
					}
					shareDialog.setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (listener != null) {
								listener.onShareDismissed(ThemeShareFragment.this);
							}
						}
					});
					shareDialog.show();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The listener is cleared so a dialog dismissed after detach does not call into the old
		// host.
		listener = null;
	}

	/**
	 * Implemented by the host activity to learn when the share dialog has closed.
	 */
	public interface ShareListener {
		void onShareDismissed(ThemeShareFragment fragment);
	}
}
