/*
 * Holds the stage background as one full-size image view and rebuilds its drawable whenever an
 * image or solid color is applied. setColor and setTiledImage both lead into applyImage, which
 * resets the resource index, builds the drawable, hands it to the view, marks the element modified
 * and notifies the stage. restore loads the saved image or falls back to black, and save writes
 * the bitmap back through the cache.
 */
package app.diy.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;

import com.yy.only.base.view.BackgroundImageView;
import com.yy.only.diy.model.BackgroundElementModel;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;

import app.util.BitmapCache2;
import app.util.BitmapUtils;
import app.util.BitmapLoader;
import app.util.FilePaths;
import app.util.ScreenUtils;

import java.util.Map;
import java.util.Set;

/**
 * [壁纸]元素。
 */
public class BackgroundElement extends BaseElement {
	public int backgroundType;
	public BackgroundImageView imageView;
	public int resourceIndex = 0;// 背景资源索引
	public boolean tileMode = false;

	// 是否是自定义图片
	public boolean customImage = false;

	public Bitmap bitmap;
	public BitmapDrawable drawable;
	public int color = 0;

	public BackgroundElement(Context context) {
		// Type code 8 is the code ElementTypes maps back to this class.
		super(context, 8);

		imageView = new BackgroundImageView(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp);
		setContentView(imageView);

		// 背景元素默认配置。
		setSelectable(false);
		setScalable(false);
		setRotatable(false);
		// Disabling removal turns off the delete config button that the BaseElement constructor
		// adds.
		setRemovable(false);
		setHorizontalTranslatable(false);
		setVerticalTranslatable(false);
		backgroundType = 0;
	}

	public final Bitmap createColorBitmap(int color) {
		Canvas canvas = new Canvas();
		// A 100x100 swatch is enough because setColor applies it in tile mode, so it repeats to
		// fill any view size.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
		// Detaches the bitmap from the canvas before it is returned.
		canvas.setBitmap(null);
		return bitmap;
	}

	public boolean isCustomImage() {
		return customImage;
	}

	public void draw(Canvas canvas, int viewWidth, int viewHeight) {
		if (drawable != null) {
			// Bounds are reset on every call so the same drawable fills or tiles whatever size is
			// passed in.
			drawable.setBounds(0, 0, viewWidth, viewHeight);
			drawable.draw(canvas);
		}
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		this.applyImage(createColorBitmap(color), true);
	}

	public void setImage(Bitmap bitmap) {
		setTiledImage(bitmap, false);
	}

	public void setTiledImage(Bitmap bitmap, boolean tiledImage) {
		// Clears the stored color so getColor reports 0 once an image replaces a color fill.
		this.color = 0;
		this.applyImage(bitmap, tiledImage);
	}

	/**
	 * Apply an image as the stage background.
	 * 
	 * @param bitmap
	 *            the image to be applied.
	 */
	public final void applyImage(Bitmap bitmap, boolean tiledImage) {
		backgroundType = 0;
		// -1 marks that no indexed background resource is in use; save writes this value into the
		// model.
		resourceIndex = -1;
		this.bitmap = bitmap;
		this.tileMode = tiledImage;

		// A bitmap that fails the validity check is replaced by null before the drawable is built.
		if (!BitmapUtils.isValidBitmap(this.bitmap)) {
			this.bitmap = null;
		}

		createDrawable();
		imageView.setDrawable(drawable);
		setModified(true);

		if (getStage() != null) {
			getStage().notifyListenerChanged();
		}

		// Set last, so a caller that loads a saved image, as restore does, must reset it after
		// this returns.
		customImage = true;
	}

	public final void createDrawable() {
		// Tile mode repeats the bitmap at its own size in both directions; otherwise Gravity.FILL
		// stretches it over the bounds.
		if (tileMode) {
			drawable = new BitmapDrawable(bitmap);
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		} else {
			drawable = new BitmapDrawable(bitmap);
			drawable.setGravity(Gravity.FILL);
		}
		drawable.setDither(true);
		drawable.setFilterBitmap(true);
	}

	@Override
	public void restore(Model model, BitmapLoader bitmapLoader, Stage stage) {
		if (model == null) {
			return;
		}
		BackgroundElementModel bkgElementModel = (BackgroundElementModel) model;
		this.backgroundType = bkgElementModel.getBackgroundType();
		boolean tile = bkgElementModel.getTileMode();
		Bitmap bkgBitmap = bitmapLoader.loadBitmap(bkgElementModel.getImagePath(),
				ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
		if (bkgBitmap != null) {
			this.setTiledImage(bkgBitmap, tile);
			// applyImage always sets customImage to true, so an image loaded from the saved model
			// is flagged as not custom here.
			customImage = false;
		} else {
			this.setColor(Color.BLACK);
		}
		// Read again because applyImage resets backgroundType to 0.
		this.backgroundType = bkgElementModel.getBackgroundType();
		// baseRestore runs last so its setModified(false) cancels the modified flag that
		// applyImage raised.
		this.baseRestore(model);
	}

	@Override
	public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIds) {
		BackgroundElementModel model = new BackgroundElementModel();
		// Needs an attached stage, since its width and height are used to save the view's
		// geometry.
		ViewModelBinder
				.saveViewToModel(getElementView(), model, getStage()
						.getWidth(), getStage().getHeight());
		model.setBackgroundType(this.backgroundType);
		model.setResourceIndex(this.resourceIndex);
		String path = FilePaths.getBkgRelativePath();
		// The path returned by the cache is what the model stores; customImage is passed along
		// with the bitmap.
		model.setImagePath(bitmapCache.addBitmapEntry(bitmap, path, false,
				customImage));

		model.setTileMode(this.tileMode);
		baseSave(model);
		return model;
	}

	@Override
	public void setFocus(boolean focus) {
		// Focus goes to the image view rather than to the element view that BaseElement uses.
		imageView.setFocus(focus);
	}

	@Override
	public int getZOrder() {
		return BACKGROUND_ZORDER;
	}

	@Override
	public void warmup(ElementModel model, Map<String, Bitmap> map) {
		if (map == null)
			return;
		BackgroundElementModel background = (BackgroundElementModel) model;
		// Seeds the map with the bitmap already in memory, keyed by the model's image path.
		map.put(background.getImagePath(), bitmap);
	}
}
