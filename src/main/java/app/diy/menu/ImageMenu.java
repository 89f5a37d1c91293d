/*
 * Edits a drag-lock element that has two image slots, source and destination, and tracks which
 * slot is targeted through `selected`. Attaching starts a drag and wires clicks so the source view
 * selects and the destination view deselects. Detaching ends the drag and removes those listeners.
 * On request code 3, a picked image URI goes to the shape-crop launcher. On request code 5, the
 * shaped bitmap is taken from the bitmap cache, scaled down and stored in the targeted slot with
 * its mask path.
 */
package app.diy.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import app.diy.element.BaseElement;
import app.diy.element.lock.DragLockElement;
import app.diy.element.BitmapCache;
import app.util.BitmapUtils;
import app.util.DiyLauncher;

public class ImageMenu extends LockMenu {
	/**
	 * Passed unchanged to DiyLauncher.startShapePhoto as its third argument.
	 */
	public String tempPath;
	/**
	 * True targets the source slot and false the destination slot; it starts false, so the
	 * destination is targeted until select() runs.
	 */
	public boolean selected = false;
	public DragLockElement imageModel;

	public ImageMenu(LockMenuHost host) {
		super(host);
	}

	/**
	 * Acts only on a real change, so repeated clicks do not refresh views; subclasses extend
	 * updateSelectedViews to resync their controls.
	 */
	public void select() {
		if (!selected) {
			selected = true;
			updateSelectedViews();
		}
	}

	/**
	 * Marks exactly one of the two views as selected; needs imageModel from attachElement, or it
	 * throws NullPointerException.
	 */
	public void updateSelectedViews() {
		imageModel.getSourceView().setSelected(selected);
		imageModel.getDestView().setSelected(!selected);
	}

	@Override
	public void attachElement(BaseElement model, boolean referenceOnly) {
		// Any other element type makes this cast throw ClassCastException.
		imageModel = (DragLockElement) model;
		imageModel.beginDrag();
		final View source = imageModel.getSourceView();
		final View dest = imageModel.getDestView();
		source.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select();
			}
		});
		dest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deselect();
			}
		});
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3) {
			// an image was picked: crop it to a shape
			if (resultCode == Activity.RESULT_OK) {
				Uri fileUri = data.getData();
				if (fileUri != null) {
					startCrop(fileUri);
				}
			} else {
				// On a cancelled or failed pick, nothing is cropped and only the fullscreen window
				// flags are set again.
				host.getActivity().getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
			return true;
		} else if (requestCode == 5) {
			// the shaped image came back through the bitmap cache
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The entry is removed from the shared cache right after it is read; a null bitmap
				// passes through scaleToFit as null.
				String key = data.getExtras().getString("KEY_IMAGE_ID");
				Bitmap bitmap = BitmapCache.getInstance().get(key);
				BitmapCache.getInstance().remove(key);
				applyBitmapWithMask(bitmap, data.getStringExtra("EXTRA_MASK_PATH_STRING"));
			}
			host.getActivity().getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
			return true;
		}

		return false;
	}

	@Override
	public void detachElement() {
		imageModel.endDrag();
		imageModel.getSourceView().setOnClickListener(null);
		imageModel.getDestView().setOnClickListener(null);
	}

	public void startCrop(Uri uri) {
		DiyLauncher.startShapePhoto(host.getActivity(), uri, tempPath);
	}

	public void applyBitmapWithMode(Bitmap bitmap, int mode) {
		if (selected) {
			// Mode 0 is passed as true, and any other mode as false.
			imageModel.setSourceImage(bitmap, mode == 0);
		} else {
			imageModel.setDestImage(bitmap, mode == 0);
		}
	}

	public void applyBitmapWithMask(Bitmap bitmap, String maskPath) {
		// The bitmap is shrunk to the element's icon size before it is stored in the slot that
		// `selected` names.
		bitmap = scaleToFit(bitmap, imageModel.getIconSize());
		if (selected) {
			imageModel.setSourceMaskImage(bitmap, maskPath);
		} else {
			imageModel.setDestMaskImage(bitmap, maskPath);
		}
	}

	/**
	 * Only shrinks, keeping aspect: a 400x200 bitmap with edgeSize 100 gives ratios 0.25 and 0.5,
	 * takes 0.25, and yields 100x50; a bitmap within the edge comes back as is.
	 */
	public final Bitmap scaleToFit(Bitmap bitmap, int edgeSize) {
		if (bitmap == null) {
			return null;
		}
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		if (width > edgeSize || height > edgeSize) {
			float ratioX = edgeSize / width;
			float ratioY = edgeSize / height;
			float ratio = Math.min(ratioX, ratioY);
			bitmap = BitmapUtils.scaleBitmap(bitmap, ratio);
		}
		return bitmap;
	}

	public void deselect() {
		if (selected) {
			selected = false;
			updateSelectedViews();
		}
	}
}
