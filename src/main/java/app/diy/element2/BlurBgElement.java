/*
 * Background element that shows a blurred copy of a bitmap under a translucent black scrim, in an
 * image view stretched to fill the element. The scrim is the image drawable and the blurred bitmap
 * is the view background, so applyAlpha fades both together. save stores geometry and the
 * hasDefaultAlpha flag; restore reads back only that flag and base state, not the picture.
 */
package app.diy.element2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yy.only.diy.model.BlurBgWithMaskElementModel;
import com.yy.only.diy.model.Model;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.BitmapUtils;

import java.util.Set;

public class BlurBgElement extends BaseElement {

	/**
	 * Black at alpha 0x99, that is 153 of 255, about 60% opaque.
	 */
	public static final int SCRIM_COLOR = Color.argb(0x99, 0x00, 0x00, 0x00);

	public boolean hasDefaultAlpha = false;

	public ImageView imageView;

	public BlurBgElement(Context context) {
		this(context, true);
	}

	public BlurBgElement(Context context, boolean hasDefaultAlpha) {
		super(context, 259);
		this.hasDefaultAlpha = hasDefaultAlpha;
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams iLp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(iLp);
		setContentView(imageView);
		// Starts at alpha 0.12 when the default alpha is on, or fully transparent without it;
		// setImage(null) then shows only the scrim.
		applyAlpha(0);
		setImage(null);
	}

	/**
	 * With the default alpha, applyAlpha(0.5f) gives 0.62; without it, 0.5.
	 */
	public void applyAlpha(float f) {
		// with the default alpha an extra 0.12 is added
		imageView.setAlpha((hasDefaultAlpha ? 0.12f : 0f) + f);
	}

	@Override
	public int getZOrder() {
		return 2;
	}

	public void setBlurredImage(Bitmap input, int color) {
		ColorDrawable cd = new ColorDrawable(color);
		// The scrim is set on each call; a null or recycled input keeps whatever background an
		// earlier call set.
		this.imageView.setImageDrawable(cd);
		if (input != null && !input.isRecycled()) {
			// The blurred copy goes behind the scrim as the view background.
			Bitmap output = BitmapUtils.blur(getContext(), input);
			Drawable d = new BitmapDrawable(getResources(), output);
			this.imageView.setBackgroundDrawable(d);
		}
	}

	@Override
	public void restore(Model model, BitmapLoader bl, Stage stage) {
		if (model == null) {
			return;
		}
		BlurBgWithMaskElementModel m0 = (BlurBgWithMaskElementModel) model;
		// The restored flag takes effect only on the next applyAlpha call.
		hasDefaultAlpha = m0.getHasDefaultAlpha();
		baseRestore(model);
	}

	@Override
	public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIds) {
		BlurBgWithMaskElementModel m = new BlurBgWithMaskElementModel();
		ViewModelBinder.saveViewToModel(getElementView(), m, getStage().getWidth(), getStage().getHeight());
		m.setHasDefaultAlpha(hasDefaultAlpha);
		baseSave(m);
		return m;
	}

	public void setImage(Bitmap f) {
		setBlurredImage(f, SCRIM_COLOR);
	}
}
