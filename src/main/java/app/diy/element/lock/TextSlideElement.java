/*
 * Presents a slide-to-unlock element whose content is a SlideLockView holding one editable,
 * shimmering text view. It starts with a default string, white text and a bundled shimmer image.
 * Setters change the text view and mark the element modified. Attaching to a stage sizes the text
 * to the stage width and pins the element above the bottom edge. restore fills the text view from
 * a TextSlideLockElementModel, taking the shimmer bitmap from the shared cache, the bitmap loader
 * or bundled resources. save writes the same fields back, together with the shimmer bitmap,
 * through the bitmap store.
 */
package app.diy.element.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.lock.SlideLockView;
import com.yy.only.base.view.LWEditableTextView;
import com.yy.only.base.view.LWTextView;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.TextSlideLockElementModel;

import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.install.ToastHelper;
import wallpaper.support.WallpaperColors;
import app.diy.element.BitmapCache;
import app.util.BitmapLoader;
import app.util.BitmapCache2;
import app.util.FilePaths;
import app.util.ScreenUtils;
import app.util.TypefaceManager;

import java.util.Map;
import java.util.Set;

public class TextSlideElement extends TextLockElement {

    /**
     * Container for the text view; sliding is turned off at construction.
     */
    public SlideLockView slideLock;

    public LWEditableTextView textView;

    public TextSlideElement(Context context) {
        super(context, 4, -1);
        slideLock = new SlideLockView(context);
        slideLock.setSlideEnabled(false);
        textView = new LWEditableTextView(context);
        textView.setText(getResources().getString(R.string.slide_lock_default));
        textView.setTextColor(0xFFFFFFFF);
        // The index passed alongside the bitmap is the table position the bitmap was taken from.
        textView.setShimmer(BitmapFactory.decodeResource(getResources(), WallpaperColors.lucidShadeDrawables[27]), 27);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        slideLock.setLayoutParams(params);
        slideLock.addView(textView);
        setContentView(slideLock);
        setRemovable(true);
        setSelectable(true);
        // A new slide element starts out marked modified, unlike the password element, which is
        // not marked in its constructor.
        setModified(true);
        setVerticalTranslatable(true);
    }

    public void clearText() {
        // Removes only the shimmer; the text itself is kept.
        textView.clearShimmer();
        setModified(true);
    }

    public String getText() {
        return textView.getText();
    }

    public int getColor() {
        return textView.getTextColor();
    }

    public float getTextSizeRatio() {
        return textView.getTextSizeRatio();
    }

    @Override
    public void onAttachStage(Stage stage) {
        textView.setStageSize(stage.getWidth());
        textView.applyStyle(LWTextView.DEFAULT_STYLE);
        // scale the bottom margin from screen width to stage width
        float ratio = (float) stage.getWidth() / (float) ScreenUtils.getScreenWidth();
        // For example, a stage 540 px wide on a 1080 px screen gives a ratio of 0.5, so the margin
        // is half of 43 dp in pixels.
        pinBottom((int) (ScreenUtils.dpToPx(43.0F) * ratio));
    }

    @Override
    public void onStateChanged(int state) {
        // State 1 moves on to 2 and state 2 moves on to 0. State 0 and any other value are left
        // alone.
        switch (state) {
            case 1:
                setState(2);
                break;
            case 2:
                setState(0);
                break;
        }
    }

    @Override
    public void onUse() {
        super.onUse();
    }

    public void setShimmerImage(Bitmap bitmap, int resourceIndex) {
        textView.setShimmer(bitmap, resourceIndex);
    }

    public void setStageSize(int stageSize) {
        textView.setStageSize(stageSize);
    }

    @Override
    public int getZOrder() {
        // A fixed stacking order, regardless of state.
        return 3;
    }

    public void setText(String text) {
        textView.setText(text);
        setModified(true);
    }

    public void setColor(int color) {
        textView.setTextColor(color);
        setModified(true);
    }

    public void setTextSizeRatio(float scale) {
        textView.setTextSizeRatio(scale);
        setModified(true);
    }

    public int getTypefaceId() {
        return textView.getTypefaceId();
    }

    @Override
    public void showSetHint() {
        // Shown as a toast instead of through showHint, which the password element uses.
        ToastHelper.getInstance().showResToast(getContext(), R.string.setting_password_success, 0);
    }

    public void setTypefaceId(int typefaceId) {
        textView.setTypefaceId(typefaceId);
        setModified(true);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void warmup(ElementModel elementModel, Map<String, Bitmap> cache) {
        if (cache != null) {
            TextSlideLockElementModel model = (TextSlideLockElementModel) elementModel;
            // Caches the text view's current shimmer bitmap under the model's shimmer path.
            cache.put(model.getShimmerImagePath(), textView.getShimmerBitmap());
        }
    }

    @Override
    public void restore(Model element, BitmapLoader bitmapLoader, Stage stage) {
        TextSlideLockElementModel model = (TextSlideLockElementModel) element;
        ViewModelBinder.restoreViewFromModel(getElementView(), model, stage.getWidth(), stage.getHeight());
        setText(model.getText());
        int typefaceId = model.getTypefaceId();
        if (!TypefaceManager.getInstance(getContext())
                .isAvailable(typefaceId)) {
            typefaceId = 0;
        }
        setTypefaceId(typefaceId);
        setColor(model.getColor());
        setTextSizeRatio(model.getTextSizeRatio());
        // The shimmer bitmap is looked up in the shared cache by path first. On a miss with no
        // loader, a bundled drawable is chosen by resourceIndex, or a fixed default is used when
        // the index is negative. On a miss with a loader, the file at the saved path is loaded.
        Bitmap bitmap = BitmapCache
                .getInstance()
                .get(model.getShimmerImagePath());
        int resourceIndex = model.getShimmerResourceIndex();
        if (bitmap == null) {
            if (bitmapLoader == null) {
                if (resourceIndex >= 0) {
                    // resourceIndex must lie within the drawable table here; an index past its end
                    // throws ArrayIndexOutOfBoundsException.
                    bitmap = BitmapFactory.decodeResource(getResources(), WallpaperColors.lucidShadeDrawables[resourceIndex]);
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shade_lucid_28);
                }
            } else {
                bitmap = bitmapLoader.loadBitmap(model.getShimmerImagePath(), 0f, 0f);
            }
        }
        // -1 means no shimmer
        if (resourceIndex == -1) {
            clearText();
        } else {
            setShimmerImage(bitmap, resourceIndex);
        }
        // Stage width and the default style are applied again after the text settings, as
        // onAttachStage does.
        setStageSize(stage.getWidth());
        textView.applyStyle(LWTextView.DEFAULT_STYLE);
        baseRestore(model);
    }

    @Override
    public Model save(BitmapCache2 bitmapStore, Set<Integer> usedTypefaces) {
        TextSlideLockElementModel model = new TextSlideLockElementModel();
        ViewModelBinder.saveViewToModel(getElementView(), model, getStage().getWidth(), getStage().getHeight());
        model.setText(textView.getText());
        model.setTypefaceId(textView.getTypefaceId());
        model.setColor(textView.getTextColor());
        model.setShimmerResourceIndex(textView.getShimmerResourceIndex());
        // Uses a fresh path with no layout id; the model stores the path that addBitmap returns.
        model.setShimmerImagePath(bitmapStore.addBitmap(textView.getShimmerBitmap(), FilePaths.newShapedImagePath()));
        model.setTextSizeRatio(textView.getTextSizeRatio());
        // Reports the typeface in use so the caller can collect every typeface the saved elements
        // need.
        usedTypefaces.add(getTypefaceId());
        baseSave(model);
        return model;
    }
}
