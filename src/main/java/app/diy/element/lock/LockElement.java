/*
 * Base for the lock elements: it can wrap content in a LockElementBaseLayout that shows a tip,
 * tracks an int state whose changes are reported to onActivate, and holds the password and value
 * listeners that subclasses call. When layoutId is -1 no base layout is inflated and content goes
 * straight to the element. Hints are posted to the base layout, a shake animation swings the lock
 * view, and restrictInBounds keeps the element inside a rectangle. Most hooks are empty defaults
 * that subclasses override.
 */
package app.diy.element.lock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.yy.only.base.R;
import com.yy.only.base.diy.ElementView;
import com.yy.only.base.diy.element.lock.LockElementBaseLayout;
import com.yy.only.diy.model.Model;

import app.diy.element.BaseElement;
import app.util.BitmapLoader;

public abstract class LockElement extends BaseElement {
    /**
     * Peak horizontal shake offset in pixels, multiplied by the animated value in [-1, 1].
     */
    private static final float AMPLITUDE = 30f;
    private static final long DURATION = 500L;
    /**
     * Exists only when layoutId is not -1; the hint methods and the default getLockView
     * dereference it, so they need a layout id.
     */
    public LockElementBaseLayout baseLayout;
    public int configButtonId = -1;
    public boolean firstSettingDone;
    public int layoutId;
    public PasswordListener listener;
    /**
     * Starts at -1 and changes only through setState.
     */
    public int state = -1;
    public ValueChangeListener valueListener;

    public LockElement(Context context, int elementType) {
        super(context, elementType);
        initLayout(-1);
    }

    public LockElement(Context context, int elementType, int layoutId) {
        super(context, elementType);
        initLayout(layoutId);
    }

    public final void initLayout(int layoutId) {
        setState(-1);
        setRotatable(false);
        setScalable(false);
        // Must be set before any setContentView call, which reads it to decide whether to wrap the
        // content.
        this.layoutId = layoutId;
        if (layoutId != -1) {
            this.baseLayout = (LockElementBaseLayout) LayoutInflater.from(getContext()).inflate(R.layout.lock_element_base_layout, null);
            this.baseLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void disableConfig() {
        disableConfigButton(this.configButtonId);
    }

    public void hideHint() {
        // 8 matches View.GONE.
        postHintState(8);
    }

    public void postHintState(final int hintState) {
        // Posting defers the change to the base layout's UI message queue, so it runs after the
        // current work finishes.
        this.baseLayout.post(new Runnable() {
            @Override
            public void run() {
                LockElement.this.baseLayout.setTipVisibility(hintState);
            }
        });
    }

    public void showHint(final int hintText) {
        this.baseLayout.post(new Runnable() {
            @Override
            public void run() {
                LockElement.this.baseLayout.setTipText(hintText);
            }
        });
    }

    public void onRelease() {
    }

    public void setState(int state) {
        if (this.state != state) {
            // old is read before the field is overwritten so onActivate sees both values; if
            // onActivate calls setState itself, the nested call already sees the new state.
            int old = this.state;
            this.state = state;
            onActivate(state, old);
        }
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public void playShakeAnimation() {
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                if (LockElement.this.layoutId != -1) {
                    LockElement.this.getLockView().setTranslationX(value * AMPLITUDE);
                }
            }
        };
        // The interpolator turns elapsed fraction t into 0.5 + 0.5·sin(6πt), which ofFloat(-1, 1)
        // maps to sin(6πt): three full swings between -30 and 30 px. At t = 1/12 the value is 1
        // (30 px), and at t = 1 it is back at 0, so the view ends unshifted.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{-1.0f, 1.0f});
        animator.setDuration(DURATION);
        animator.setInterpolator(new SineInterpolator(3));
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    public void setValueListener(ValueChangeListener valueListener) {
        this.valueListener = valueListener;
    }

    public void onActivate(int newState, int oldState) {
    }

    public void onDismiss() {

    }

    public void showSetHint() {
    }


    public void showConfirmHint() {
    }

    public void showConfirmFailed() {
    }

    public void showSetupHint(boolean isModify) {
    }

    public void resetInput() {
    }

    public int getInputCount() {
        return 0;
    }

    @Override
    public int getZOrder() {
        return 2;
    }

    public abstract void refresh();

    @Override
    public void onPreShow() {
        refresh();
    }

    public View getLockView() {
        return this.baseLayout.getContainer();
    }

    @Override
    public void restrictInBounds(Rect bounds) {
        // Each edge that sticks out shifts the offsets by the overhang, always measured against
        // the unshifted edges. A view from -20 to 500 within bounds 0 to 1080 gets left += 20; one
        // from -20 to 1100 gets +20 then -20, so no net move.
        ElementView v = getElementView();
        int left = v.getOffsetX();
        int top = v.getOffsetY();
        if (v.getLeft() < bounds.left) {
            left += bounds.left - v.getLeft();
        }
        if (v.getRight() > bounds.right) {
            left -= v.getRight() - bounds.right;
        }
        if (v.getTop() < bounds.top) {
            top += bounds.top - v.getTop();
        }
        if (v.getBottom() > bounds.bottom) {
            top -= v.getBottom() - bounds.bottom;
        }
        v.setOffsetX(left);
        v.setOffsetY(top);
    }

    public boolean hitTest(int viewX, int viewY) {
        return false;
    }
    
    public void setListener(PasswordListener listener) {
    	this.listener = listener;
    }

    @Override
    public void setContentView(View contentView) {
        if (this.layoutId != -1) {
            // With a layout id, the content goes into the base layout's container and the base
            // layout becomes the element's content, which is the container the default getLockView
            // returns.
            this.baseLayout.addToContainer(contentView);
            contentView = this.baseLayout;
        }
        super.setContentView(contentView);
    }

    public boolean restoreModel(Model m, BitmapLoader loader) {
        // Returns false without touching the view when model or loader is null; subclasses use
        // that result to fall back to defaults.
        if (m == null || loader == null) {
            return false;
        }
        restore(m, loader, getStage());
        return true;
    }

    // Oscillates around 0.5 for the given number of full sine cycles
    public class SineInterpolator implements Interpolator {
        /**
         * Number of full sine periods across the animation; 6.283185307179586 is 2π, so the output
         * is back at 0.5 after each period.
         */
        public int cycles = 1;

        public SineInterpolator(int cycles) {
            this.cycles = cycles;
        }

        @Override
        public float getInterpolation(float val) {
            return (float) ((Math.sin(((double) val) * 6.283185307179586d * ((double) this.cycles)) * 0.5d) + 0.5d);
        }
    }

    /**
     * ImagePasswordLockElement passes the digit count as num and the tapped item index as type.
     */
    public interface ValueChangeListener {
        void onValueChanged(int num, int type);
    }
}
