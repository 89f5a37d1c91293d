/*
 * Presents an image-based lock in which each of ten picture items acts as a digit: tapping an item
 * appends its index to a PasswordInputIndicator, and once four or more digits are held the
 * password goes to the PasswordListener. The element keeps almost no state of its own, since
 * nearly every getter and setter reads or writes the ImagePasswordLockView inside lockLayout, and
 * each setter marks the element modified. save copies those view values into an
 * ImagePasswordLockElementModel and restore applies them back through the same setters, both over
 * indices 0 to 9. onStateChanged toggles dragging, and every onActivate installs a fresh input
 * listener.
 */
package app.diy.element.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.lock.ImagePasswordLockLayout;
import com.yy.only.base.diy.element.lock.ImagePasswordLockView;
import com.yy.only.base.diy.element.lock.PasswordInputIndicator;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.ImagePasswordLockElementModel;
import com.yy.only.diy.model.Model;

import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.diy.element.BitmapCache;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.BitmapUtils;
import app.util.FilePaths;

import java.util.Map;
import java.util.Set;

public class ImagePasswordLockElement extends LockElement {
    /**
     * Only stored and returned by getSelectedIndex and setSelectedIndex; nothing in this class
     * acts on it.
     */
    public int selectedIndex = 0;
    /**
     * Inflated once in the constructor and never replaced; every view getter and setter below goes
     * through its lock view or indicator.
     */
    public ImagePasswordLockLayout lockLayout;

    public ImagePasswordLockElement(Context context, int layoutId) {
        // Passing layoutId on makes LockElement inflate its base layout when layoutId is not -1,
        // so setContentView below wraps lockLayout inside that layout.
        super(context, 37, layoutId);

        LayoutInflater inflater = LayoutInflater.from(context);
        lockLayout = (ImagePasswordLockLayout) inflater.inflate(R.layout.image_password_lock_layout, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height taken from the content.
        lockLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        setContentView(lockLayout);

        // Starts the view with this layout's default items; restoreModel falls back to the same
        // call when it gets no model or loader.
        lockLayout.getLockView().loadDefaultItems(layoutId);

        setSelectable(true);
        setRemovable(true);
        setVerticalTranslatable(true);
        neededSelectBorder(false);
    }

    @Override
    public void showSetupHint(boolean isModify) {
        // isModify picks the paged wording, and postHintState(0) then makes the tip visible (0 is
        // View.VISIBLE); both are posted to the base layout and run in posting order.
        showHint(isModify ? R.string.set_image_password_tips_paged : R.string.set_image_password_tips);
        postHintState(0);
    }

    @Override
    public void showConfirmHint() {
        showHint(R.string.confirm_password);
    }

    @Override
    public void showSetHint() {
        showHint(R.string.set_image_password_tips);
    }

    @Override
    public void showConfirmFailed() {
        showHint(R.string.confirm_password_fail);
    }

    @Override
    public void onStateChanged(int state) {
        // States 1 and 2 disable dragging and then move the element on: 1 goes to 2, and 2 goes to
        // 0. setState calls onActivate only when the value changes.
        switch (state) {
            case 0:
                lockLayout.getLockView().setDragEnabled(true);
                break;

            case 1:
                lockLayout.getLockView().setDragEnabled(false);
                setState(2);
                break;

            case 2:
                lockLayout.getLockView().setDragEnabled(false);
                setState(0);
                break;

            default:
                break;
        }
    }

    @Override
    public void restore(Model model, BitmapLoader loader, Stage stage) {
        // The cast throws ClassCastException if a model of another type is passed.
        ImagePasswordLockElementModel m = (ImagePasswordLockElementModel) model;

        // Position and size come from the model, scaled to the current stage width and height.
        ViewModelBinder.restoreViewFromModel(getElementView(), m, stage.getWidth(), stage.getHeight());

        // Every setter used here calls setModified(true), so a restore leaves the element flagged
        // as modified.
        setImageSizeRatio(m.getImageSizeRatio());
        setOpacity(m.getOpacity());

        // Visibility is applied before the image check, so an item with no saved image still gets
        // its saved visibility.
        for (int i = 0; i < 10; i++) {
            setItemVisibility(i, m.getItemVisibility(i));
            // A hidden item was saved without an image (an empty path) and stays without one.
            if (TextUtils.isEmpty(m.getImagePath(i))) {
                continue;
            }
            // Lookup falls through the shared BitmapCache, then the loader, then the built-in
            // default pattern image, so a file that cannot be loaded still shows a picture.
            Bitmap bmp = BitmapCache.getInstance().get(m.getImagePath(i));
            if (bmp == null) {
                bmp = loader.loadBitmap(m.getImagePath(i), 0f, 0f);
            }

            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pattern_image_default);
            }

            // Bit 0 of the image flag marks a masked (shaped) image
            boolean maskFlag = (m.getImageFlag(i) & 1) != 0;
            if (maskFlag) {
                // Masked items take their saved shape path and get no color shader; only the plain
                // branch restores it.
                setMaskImage(i, bmp, m.getMaskPathString(i));
            } else {
                // Models of version 1 or later store the mono flag; older ones have it derived
                // from the bitmap by BitmapUtils.isMono.
                setImage(i, bmp, model.getVersion() >= 1 ? m.isMono(i) : BitmapUtils.isMono(bmp));
                setColorShader(i, m.getColorShader(i));
            }
        }

        setBorderWidth(m.getBorderWidth());
        setBorderColor(m.getBorderColor());
        setMultiColor(m.getMultiColor());

        // Shared element properties are restored last by the base class.
        baseRestore(model);
    }

    @Override
    public Model save(BitmapCache2 cache, Set<Integer> typefaceIds) {
        // A fresh model is built from the live view on each call.
        ImagePasswordLockElementModel m = new ImagePasswordLockElementModel();

        ViewModelBinder.saveViewToModel(getElementView(), m, getStage().getWidth(), getStage().getHeight());

        m.setImageSizeRatio(getImageSizeRatio());
        m.setOpacity(getOpacity());

        for (int i = 0; i < 10; i++) {
            m.setItemVisibility(i, getItemVisibility(i));
            // Each item bitmap is registered with the cache under a new shaped-image path for this
            // layout, and the path the cache returns is what the model stores; restore later looks
            // images up by that path.
            m.setImagePath(i, cache.addBitmap(getImageBitmap(i), FilePaths.newShapedImagePathFor(layoutId)));
            m.setMono(i, isMono(i));
            m.setColorShader(i, getColorShader(i));
            m.setImageFlag(i, getImageFlag(i));
        }

        m.setMaskPathString(getMaskPathString());

        m.setBorderWidth(getBorderWidth());
        m.setBorderColor(getBorderColor());
        m.setMultiColor(getMultiColor());

        baseSave(m);

        return m;
    }

    @Override
    public void resetInput() {
        PasswordInputIndicator indicator = getLockLayout().getIndicator();
        // Removes only the most recent digit; refresh is what clears the whole entry.
        indicator.deleteLast();
    }

    @Override
    public void startEditionFlow() {
        // Editing turns on dragging and the add icon; finishEditionFlow turns both off again, so
        // the two calls pair up.
        getLockLayout().getLockView().setDragEnabled(true);
        getLockLayout().getLockView().setAddIconVisible(true);
    }

    @Override
    public void finishEditionFlow() {
        getLockLayout().getLockView().setDragEnabled(false);
        getLockLayout().getLockView().setAddIconVisible(false);
    }

    @Override
    public int getElementId() {
        return super.getElementId();
    }

    @Override
    public boolean hitTest(int viewX, int viewY) {
        // A point counts as a hit only inside the lock view's delete area.
        return lockLayout.getLockView().isInDeleteArea(viewX, viewY);
    }

    @Override
    public int getInputCount() {
        PasswordInputIndicator indicator = getLockLayout().getIndicator();
        // Number of digits entered so far, the same count onItemClick compares with 4.
        return indicator.getPinCount();
    }

    @Override
    public void onActivate(int newState, int oldState) {
        // Any state change replaces the lock view's listener with a new one bound to the current
        // indicator.
        lockLayout.getLockView().setListener(createPasswordListener());
    }

    public final ImagePasswordLockView.OnLockEventListener createPasswordListener() {
        return new ImagePasswordLockView.OnLockEventListener() {
            // Captured once when the listener is built; refresh clears this same indicator before
            // installing the next listener.
            public PasswordInputIndicator indicator = lockLayout.getIndicator();

            @Override
            public void onItemChanged(int index) {
            }

            @Override
            public void onItemClick(int index) {
                // Each tap appends the tapped item's index as the next digit. With taps on items
                // 3, 1, 4, 1 the count reaches 4 on the last tap and onPasswordEntered fires; a
                // fifth tap fires it again with five digits, since the test is >= 4.
                setModified(true);
                indicator.addDigit(index);

                if ((indicator.getPinCount() >= 4) && (
                        listener != null)) {
                    listener.onPasswordEntered(indicator.getPassword());
                }

                // valueListener gets the new digit count and the index just tapped, after any
                // password callback.
                if (valueListener != null) {
                    valueListener.onValueChanged(indicator.getPinCount(), index);
                }
            }

            @Override
            public void onViewClick() {
            }
        };
    }

    @Override
    public boolean restoreModel(Model model, BitmapLoader loader) {
        // refresh runs first, so the indicator is cleared and a new listener installed before the
        // model is applied.
        refresh();

        // super returns false only when model or loader is null; then input is reset and default
        // items are loaded. True is returned either way, so callers cannot tell the fallback
        // apart.
        if (!super.restoreModel(model, loader)) {
            getLockLayout().getIndicator().reset();
            lockLayout.getLockView().loadDefaultItems(layoutId);
        }
        return true;
    }

    @Override
    public void warmup(ElementModel model, Map<String, Bitmap> bitmaps) {
        // Maps each saved image path to the bitmap now shown for that item, and does nothing when
        // bitmaps is null; a path repeated across items keeps the last item's bitmap.
        if (bitmaps != null) {
            ImagePasswordLockElementModel m = (ImagePasswordLockElementModel) model;
            for (int i = 0; i < 10; i++) {
                bitmaps.put(m.getImagePath(i), getImageBitmap(i));
            }
        }
    }

    public int getBorderColor() {
        return lockLayout.getLockView().getBorderColor();
    }

    public float getBorderWidth() {
        return lockLayout.getLockView().getBorderWidth();
    }

    public int getColorShader(int index) {
        return lockLayout.getLockView().getItemFill(index);
    }

    public Bitmap getImageBitmap(int index) {
        return lockLayout.getLockView().getItemBitmap(index);
    }

    public float getImageSizeRatio() {
        return lockLayout.getLockView().getScale();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Visibility is read as whether the item holds an image, so save stores hasImage and restore
     * hands it to setItemVisible.
     */
    public boolean getItemVisibility(int index) {
        return lockLayout.getLockView().hasImage(index);
    }

    public ImagePasswordLockLayout getLockLayout() {
        return lockLayout;
    }

    public int getMultiColor() {
        return lockLayout.getLockView().getOverlayColor();
    }

    public float getOpacity() {
        return lockLayout.getLockView().getImageAlpha();
    }

    public String getMaskPathString() {
        return lockLayout.getLockView().getShapePath();
    }

    public int getImageFlag(int index) {
        return lockLayout.getLockView().getItemKind(index);
    }

    @Override
    public void refresh() {
        // Clears all entered digits and installs a new listener; LockElement.onPreShow calls this
        // before each show.
        lockLayout.getIndicator().clear();
        lockLayout.getLockView().setListener(createPasswordListener());
    }

    @Override
    public View getLockView() {
        return getLockLayout().getLockView();
    }

    public boolean isMono(int index) {
        // Reads the lock view's fixed flag, the same value setImage passes as fixed.
        return lockLayout.getLockView().isFixed(index);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean isSwipeEnabled() {
        // Overrides LockElement's default of false.
        return true;
    }

    /**
     * Each setter below pushes the value into the lock view and flags the element modified.
     */
    public void setBorderColor(int color) {
        lockLayout.getLockView().setBorderColor(color);
        setModified(true);
    }

    public void setBorderWidth(float value) {
        lockLayout.getLockView().setBorderWidth(value);
        setModified(true);
    }

    public void setColorShader(int index, int color) {
        lockLayout.getLockView().setItemFill(index, color);
        setModified(true);
    }

    public void setImage(int index, Bitmap icon, boolean fixed) {
        lockLayout.getLockView().setItemBitmap(index, icon, fixed);
        setModified(true);
    }

    public void setImageSizeRatio(float scale) {
        lockLayout.getLockView().setScale(scale);
        setModified(true);
    }

    public void setSelectedIndex(int index) {
        // Unlike the other setters, this does not mark the element modified.
        selectedIndex = index;
    }

    public void setItemVisibility(int index, boolean visible) {
        lockLayout.getLockView().setItemVisible(index, visible);
        setModified(true);
    }

    public void setMultiColor(int color) {
        lockLayout.getLockView().setOverlayColor(color);
        setModified(true);
    }

    public void setOpacity(float opacity) {
        lockLayout.getLockView().setImageAlpha(opacity);
        setModified(true);
    }

    public void setMaskImage(int index, Bitmap bmp, String pathStr) {
        lockLayout.getLockView().setItemShape(index, bmp, pathStr);
        setModified(true);
    }
}
