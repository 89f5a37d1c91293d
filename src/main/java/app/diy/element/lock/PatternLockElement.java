/*
 * Presents a pattern lock backed by a PatternLockView, with the element acting as the view's
 * completion and change listener: a completed pattern goes to the PasswordListener, and
 * onCountChanged either shakes the element or shows a hint depending on firstSettingDone. Styling
 * getters and setters read and write the view and flag the element modified. save turns the view's
 * item models, line width and colors into a PatternLockElementModel, and restore applies them
 * back. onStateChanged switches simple mode, and onActivate sets dot visibility and touch.
 */
package app.diy.element.lock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.lock.PatternLockView;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.PatternLockElementModel;
import com.yy.only.diy.model.PatternLockItemModel;

import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class PatternLockElement extends LockElement
        implements PatternLockView.OnPatternChangeListener, PatternLockView.OnPatternCompleteListener {
    public PatternLockView patternView;

    public PatternLockElement(Context context, int layoutId) {
        super(context, 32, layoutId);
        // The view is built with the same layoutId the element was given.
        patternView = new PatternLockView(context, layoutId);
        // Registered in two roles: setListener for completed patterns and the changeListener field
        // for count changes.
        patternView.setListener(this);
        patternView.changeListener = this;
        // Full width, height from the content (-1 is MATCH_PARENT, -2 is WRAP_CONTENT).
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        patternView.setLayoutParams(lp);
        setContentView(patternView);
        setSelected(true);
        setSelectable(true);
        setVerticalTranslatable(true);
        setRemovable(true);
        neededSelectBorder(false);
    }

    @Override
    public void showSetupHint(boolean firstSetting) {
        // The hint shows only when firstSetting is false, but the flag is stored either way and
        // later decides what onCountChanged does.
        if (!firstSetting) {
            showHint(R.string.pattern_lock_first_setting);
            postHintState(0);
        }
        firstSettingDone = firstSetting;
    }

    @Override
    public void showSetHint() {
    }

    @Override
    public void showConfirmHint() {
        showHint(R.string.pattern_lock_confirm_password);
    }

    @Override
    public void showConfirmFailed() {
        showHint(R.string.confirm_password_fail);
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 (editing) picks single dots; states 1 and 2 draw patterns and move on: 1 goes to 2, and 2 goes to 0, whose onActivate
        // disables touch again.
        switch (state) {
            case 0:
                patternView.setSimpleMode(true);
                break;

            case 1:
                patternView.setSimpleMode(false);
                setState(2);
                break;

            case 2:
                patternView.setSimpleMode(false);
                setState(0);
                break;

            default:
                break;
        }
    }

    public void setItemImage(Bitmap icon, boolean fixed) {
        patternView.setImage(icon, fixed);
        setModified(true);
    }

    public void setItemMaskImage(Bitmap bmp, String pathStr) {
        patternView.setMaskImage(bmp, pathStr);
        setModified(true);
    }

    @Override
    public void playShakeAnimation() {
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Unlike LockElement's version, this moves the whole element view whatever the
                // layout id, with the same ±30 px over three cycles.
                getElementView().setTranslationX(((Float) animation.getAnimatedValue()).floatValue() * 30.0f);
            }
        };
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{-1.0f, 1.0f});
        animator.setDuration(500);
        animator.setInterpolator(new PatternSineInterpolator(3));
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    @Override
    public void restore(Model m, BitmapLoader loader, Stage stage) {
        PatternLockElementModel model = (PatternLockElementModel) m;

        ViewModelBinder.restoreViewFromModel(getElementView(), model, stage.getWidth(), stage.getHeight());

        // The view applies the item models itself, using the loader passed in.
        patternView.setPatternImages(model.getItemModels(), loader);
        patternView.setLineWidth(model.getBorderWidth());
        patternView.setHighlightColor(model.getBorderColor());
        patternView.setShadeColor(model.getMultiColor());
        // Goes through setItemSizeRatio, so a restore flags the element modified.
        setItemSizeRatio(model.getItemSizeRatio());

        baseRestore(m);
    }

    @Override
    public Model save(BitmapCache2 cache, Set<Integer> typefaceIds) {
        PatternLockElementModel m = new PatternLockElementModel();

        ViewModelBinder.saveViewToModel(getElementView(), m, getStage().getWidth(), getStage().getHeight());

        ArrayList<PatternLockItemModel> list = new ArrayList<>();
        // toItemModels may return null, which saves as an empty list rather than a null field.
        PatternLockItemModel[] items = patternView.toItemModels(cache);
        if (items != null) {
            list.addAll(Arrays.asList(items));
        }
        m.setItemModels(list);
        m.setItemSizeRatio(getItemSizeRatio());
        m.setBorderWidth(patternView.getLineWidth());
        m.setBorderColor(patternView.getHighlightColor());
        m.setMultiColor(patternView.getShadeColor());

        baseSave(m);

        return m;
    }

    @Override
    public void startEditionFlow() {
    }

    @Override
    public boolean isOperating() {
        // The element counts as operating while the pattern view holds a selection.
        return patternView.hasSelection();
    }

    @Override
    public int getPreferredY(int previousBottomY) {
        // previousBottomY is ignored; the result is always 48 dp converted to pixels.
        return ScreenUtils.dpToPx((float) 48);
    }

    @Override
    public void finishEditionFlow() {
        getPatternView().setShowHighlight(false);
    }

    @Override
    public boolean hitTest(int viewX, int viewY) {
        // A point counts as a hit only inside the dot grid.
        return getPatternView().isInsideGrid(viewX, viewY);
    }

    @Override
    public void onActivate(int newState, int oldState) {
        // State 0 (the stage in use) takes input and makes the element unselectable, which stays
        // in force after leaving the state. Dots show only in state 2.
        switch (newState) {
            case 0:
                patternView.enable();
                patternView.setShowDots(false);
                setSelectable(false);
                break;

            case 1:
                patternView.setShowDots(false);
                break;

            case 2:
                patternView.setShowDots(true);
                break;

            default:
                break;
        }
    }


    @Override
    public boolean restoreModel(Model model, BitmapLoader loader) {
        if (!super.restoreModel(model, loader)) {
            // Without a model or loader the default item images come back; true is returned either
            // way.
            getPatternView().restoreDefaultImages();
        }
        return true;
    }

    @Override
    public void warmup(ElementModel model, Map<String, Bitmap> bitmaps) {
        if (bitmaps != null) {
            PatternLockElementModel m = (PatternLockElementModel) model;
            // Only the first item's resource path is mapped, to dot image 0; the model needs at
            // least one item or get(0) throws.
            bitmaps.put(m.getItemModels().get(0).getResPath(),
                    patternView.getDotImage(0));
        }
    }

    @Override
    public void refresh() {
        // LockElement.onPreShow calls this, so each show starts with an empty pattern.
        patternView.clearPassword();
    }

    @Override
    public void onPatternChanged(int count) {
    }

    @Override
    public void onCountChanged(int count) {
        // count is not used; firstSettingDone alone picks the shake or the hint.
        if (firstSettingDone) {
            playShakeAnimation();
        } else {
            showHint(R.string.password_length_not_enough);
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onUnselected() {
        // Drops any in-progress selection when the element is unselected, which also makes
        // isOperating false.
        patternView.cancelSelection();
    }

    // Oscillates around 0.5 for the given number of full sine cycles
    public class PatternSineInterpolator implements Interpolator {
        public int cycles = 1;

        public PatternSineInterpolator(int cycles) {
            this.cycles = cycles;
        }

        @Override
        public float getInterpolation(float val) {
            // Same formula as LockElement.SineInterpolator; with cycles = 3, val = 1/12 gives 1.0,
            // val = 1/4 gives 0.0, and val = 1 returns 0.5.
            return (float) ((Math.sin(((double) val) * 6.283185307179586d * ((double) this.cycles)) * 0.5d) + 0.5d);
        }
    }

    @Override
    public void onUse() {
        // Input, selection and vertical dragging are all turned off before the base onUse runs.
        patternView.disable();
        setSelectable(false);
        setVerticalTranslatable(false);
        super.onUse();
    }

    @Override
    public void onPatternComplete(String password) {
        // The pattern is dropped when no listener is set.
        if (listener != null) {
            listener.onPasswordEntered(password);
        }
    }

    //get or set

    public float getBorderWidth() {
        return patternView.getLineWidth();
    }

    /**
     * Each setter writes the view and marks the element modified.
     */
    public void setBorderWidth(float w) {
        patternView.setLineWidth(w);
        setModified(true);
    }


    public int getBorderColor() {
        return patternView.getHighlightColor();
    }

    public void setBorderColor(int color) {
        patternView.setHighlightColor(color);
        setModified(true);
    }


    public int getMultiColor() {
        return patternView.getShadeColor();
    }

    public void setMultiColor(int value) {
        patternView.setColorShader(value);
        setModified(true);
    }

    public float getItemSizeRatio() {
        return patternView.getScale();
    }

    public void setItemSizeRatio(float value) {
        patternView.setScale(value);
        setModified(true);
    }

    public PatternLockView getPatternView() {
        return patternView;
    }

    public String getItemImagePath() {
        return patternView.getMaskPath();
    }

    public boolean isComplete() {
        return getPatternView().isMaskImage();
    }
}
