/*
 * Wraps an inflated text keypad layout as a removable, selectable lock element on the editing
 * stage. Key taps go from the lock view into a listener that appends digits to the indicator, and
 * once four are held it passes the indicator's password to the element's listener. Appearance
 * setters push values into the lock view and mark the element modified. save copies those same
 * lock-view values into a TextPasswordLockElementModel, and restore reads them back through the
 * setters. The element registers with the event registry while attached to a stage and unregisters
 * on detach.
 */
package app.diy.element.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.lock.PasswordInputIndicator;
import com.yy.only.base.diy.element.lock.TextPasswordLockLayout;
import com.yy.only.base.diy.element.lock.TextPasswordLockView;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.TextPasswordLockElementModel;

import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.util.BitmapLoader;
import app.util.BitmapCache2;
import app.util.EventRegistry;
import app.util.FilePaths;
import app.util.TypefaceManager;

import java.util.Map;
import java.util.Set;

public class TextPasswordElement extends TextLockElement {

    /**
     * Holds both the keypad (the lock view) and the digit indicator; most getters and setters
     * below delegate to one of these two.
     */
    public TextPasswordLockLayout layout;

    /**
     * Only getInputIndex and setInputIndex touch this value; nothing else in this class reads it.
     */
    public int inputIndex;

    public TextPasswordElement(Context context, int layoutId) {
        super(context, 36, layoutId);
        inputIndex = 0;
        // Inflated with a null parent, so no container supplies layout params; they are set
        // explicitly on the next line.
        layout = (TextPasswordLockLayout) LayoutInflater.from(context).inflate(R.layout.text_password_lock_layout, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts the indicator in the keypad's selection color so both match before any
        // setButtonColor call.
        layout.getIndicator().setColor(layout.getLockView().getSelectionColor());
        setContentView(layout);
        setSelectable(true);
        setRemovable(true);
        setVerticalTranslatable(true);
        neededSelectBorder(false);
        disableTextEdition();
    }

    public void clearPassword() {
        layout.getLockView().clear();
        setModified(true);
    }

    /**
     * Builds a new listener on each call, and the listener reads the indicator once, when it is
     * created. Each tap marks the element modified and appends the tapped index. Because the check
     * is >= 4 and nothing here clears the indicator, the fourth tap and every later tap each
     * report the password.
     */
    public final TextPasswordLockView.OnPasswordListener createInputListener() {
        return new TextPasswordLockView.OnPasswordListener() {
            public PasswordInputIndicator indicator = layout.getIndicator();

            @Override
            public void onItemClick(int index) {
                setModified(true);
                indicator.addDigit(index);
                // four digits entered: report the password
                if (indicator.getPinCount() >= 4) {
                    if (listener != null) {
                        listener.onPasswordEntered(indicator.getPassword());
                    }
                }
                if (valueListener != null) {
                    // The count is taken after the digit was added, so the first tap reports 1
                    // along with the tapped index.
                    valueListener.onValueChanged(indicator.getPinCount(), index);
                }
            }

            @Override
            public void onContainerClick() {
            }

            @Override
            public void onCharacterEntered(int index) {
            }
        };
    }

    @Override
    public void onActivate(int x, int y) {
        // Installs a fresh input listener on activation; the touch coordinates are not used.
        layout.getLockView().setListener(createInputListener());
    }

    public float getBackgroundSizeRatio() {
        return layout.getLockView().getItemScale();
    }

    public int getButtonColor() {
        return layout.getLockView().getSelectionColor();
    }

    public int getInputIndex() {
        return inputIndex;
    }

    public TextPasswordLockLayout getLayout() {
        return layout;
    }

    public int getTextColor() {
        return layout.getLockView().getTextColor();
    }

    public float getTextSizeRatio() {
        return layout.getLockView().getTextScale();
    }

    @Override
    public boolean hitTest(int x, int y) {
        // Only touches on the keypad keys count as hits, not touches anywhere on the layout.
        return layout.getLockView().hitTestKeypad(x, y);
    }

    @Override
    public void onAttachStage(Stage stage) {
        // Paired with the unregister in onDetachStage, so attach and detach must come in matching
        // pairs.
        EventRegistry.getInstance().register(this);
    }

    @Override
    public void onDetachStage(Stage stage) {
        EventRegistry.getInstance().unregister(this);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 gives the keypad window focus. States 1 and 2 drop focus and move on to 2 and 0
        // respectively. Any other value is ignored.
        switch (state) {
            case 0:
                layout.getLockView().setWindowFocusState(true);
                break;
            case 1:
                layout.getLockView().setWindowFocusState(false);
                setState(2);
                break;
            case 2:
                layout.getLockView().setWindowFocusState(false);
                setState(0);
                break;
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void warmup(ElementModel elementModel, Map<String, Bitmap> cache) {
        // With no cache there is nothing to warm. Otherwise the keypad's current bitmap is stored
        // under the model's shimmer image path as the key.
        if (cache != null) {
            TextPasswordLockElementModel model = (TextPasswordLockElementModel) elementModel;
            cache.put(model.getShimmerImagePath(), getLayout().getLockView().getBitmap());
        }
    }

    @Override
    public void refresh() {
        // Drops any entered digits before attaching a new listener, so input starts from an empty
        // indicator.
        layout.getIndicator().clear();
        layout.getLockView().setListener(createInputListener());
    }

    public void setBackgroundSizeRatio(float scale) {
        layout.getLockView().setItemScale(scale);
        setModified(true);
    }

    public void setButtonColor(int color) {
        // Sets both the indicator and the keypad selection color, keeping them matched as the
        // constructor first did.
        layout.getIndicator().setColor(color);
        layout.getLockView().setSelectionColor(color);
        setModified(true);
    }

    public void setInputIndex(int index) {
        this.inputIndex = index;
    }

    public void setShimmerImage(Bitmap bitmap, int resourceIndex) {
        layout.getLockView().setBitmap(bitmap, resourceIndex);
        setModified(true);
    }

    public void setTextColor(int color) {
        layout.getLockView().setTextColor(color);
        setModified(true);
    }

    public void setTextSizeRatio(float scale) {
        layout.getLockView().setTextScale(scale);
        setModified(true);
    }

    public void setTexts(String[] texts) {
        layout.getLockView().setTexts(texts);
        setModified(true);
    }

    public int getTypefaceId() {
        return layout.getLockView().getTypefaceIndex();
    }

    @Override
    public void showSetHint() {
        showHint(R.string.setting_password_success);
    }

    @Override
    public void showConfirmHint() {
        showHint(R.string.confirm_password);
    }

    @Override
    public void showConfirmFailed() {
        showHint(R.string.confirm_password_fail);
    }

    @Override
    public void showSetupHint(boolean paged) {
        // The paged flag only chooses which of the two setup tip strings is shown.
        showHint(paged ? R.string.set_image_password_tips_paged : R.string.set_image_password_tips);
        postHintState(0);
    }

    public void setTypefaceId(int typefaceId) {
        layout.getLockView().setTypefaceIndex(typefaceId);
        setModified(true);
    }

    @Override
    public void resetInput() {
        // Removes only the last entered digit rather than clearing all input.
        getLayout().getIndicator().deleteLast();
    }

    @Override
    public int getInputCount() {
        return getLayout().getIndicator().getPinCount();
    }

    @Override
    public boolean restoreModel(Model element, BitmapLoader bitmapLoader) {
        // Clears entered digits and reinstalls the listener before delegating to the superclass.
        // If the superclass restore returns false, the indicator and keypad fall back to their
        // defaults. The method returns true in both cases.
        refresh();
        boolean ret = super.restoreModel(element, bitmapLoader);
        if (!ret) {
            getLayout().getIndicator().reset();
            getLayout().getLockView().resetToDefaults();
        }
        return true;
    }

    @Override
    public View getLockView() {
        return getLayout().getLockView();
    }

    @Override
    public void restore(Model element, BitmapLoader bitmapLoader, Stage stage) {
        TextPasswordLockElementModel model = (TextPasswordLockElementModel) element;
        ViewModelBinder.restoreViewFromModel(getElementView(), model, stage.getWidth(), stage.getHeight());
        setTexts(model.getTexts());
        setTextColor(model.getTextColor());
        int typefaceId = model.getTypefaceId();
        // A typeface id the manager does not have falls back to 0. For example, a saved id of 5
        // that is unavailable is applied as 0.
        if (!TypefaceManager.getInstance(getContext())
                .isAvailable(typefaceId)) {
            typefaceId = 0;
        }
        setTypefaceId(typefaceId);
        setBackgroundSizeRatio(model.getBackgroundSizeRatio());
        setTextSizeRatio(model.getTextSizeRatio());
        Bitmap b = bitmapLoader.loadBitmap(model.getShimmerImagePath(), 0f, 0f);
        setShimmerImage(b, model.getShimmerResourceIndex());
        setButtonColor(model.getButtonColor());
        // Runs after all the element-specific setters have been applied.
        baseRestore(model);
    }

    @Override
    public Model save(BitmapCache2 bitmapStore, Set<Integer> usedTypefaces) {
        TextPasswordLockElementModel model = new TextPasswordLockElementModel();
        // Positions are stored relative to the current stage's width and height, the same pair
        // that restore passes in.
        ViewModelBinder.saveViewToModel(getElementView(), model, getStage().getWidth(), getStage().getHeight());
        model.setTexts(layout.getLockView().getTexts());
        model.setTextColor(layout.getLockView().getTextColor());
        model.setTypefaceId(layout.getLockView().getTypefaceIndex());
        model.setBackgroundSizeRatio(layout.getLockView().getItemScale());
        model.setTextSizeRatio(layout.getLockView().getTextScale());
        model.setShimmerResourceIndex(layout.getLockView().getBitmapAlpha());
        // Writes the keypad bitmap to the store under a new path built from layoutId; the model
        // keeps whatever path addBitmap returns.
        model.setShimmerImagePath(bitmapStore.addBitmap(layout.getLockView().getBitmap(), FilePaths.newShapedImagePathFor(layoutId)));
        model.setButtonColor(getButtonColor());
        // Records the typeface index so the caller learns which typefaces this element uses.
        usedTypefaces.add(layout.getLockView().getTypefaceIndex());
        baseSave(model);
        return model;
    }
}
