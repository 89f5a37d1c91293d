/*
 * Edits one lock element (text password, image password or pattern) on a Stage owned by this
 * editor. createNewElement must build the stage before loadElement, which sets the blurred
 * background, restores the element from ElementStore or else creates a new one by id, and attaches
 * the touch handler. onAction maps numeric codes to closing, finishing, applying (saving through
 * ElementStore, with or without the slide view), reopening the menu, showing the slide, or
 * reverting to the saved model. adjustForKeyboard and animateBack move and shrink the element view
 * around the soft keyboard, and animateBack applies the lock once finishEditing has set the
 * editing flag.
 */
package app.diy.menu2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yy.only.base.R;
import com.yy.only.base.activity.BaseDiyActivity;
import com.yy.only.base.activity.LockDiyActivity;
import com.yy.only.base.diy.ElementViewContainer;
import com.yy.only.base.diy.element.lock.ImagePasswordLockView;
import com.yy.only.diy.model.ElementModel;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.lock.ImagePasswordLockElement;
import app.diy.element.lock.LockElement;
import app.diy.element.lock.PatternLockElement;
import app.diy.element.lock.TextPasswordElement;
import app.diy.menu.LockMenu;
import app.diy.menu.LockPasswordPanel;
import app.diy.menu.LockSelectionHandler;
import app.diy.menu.MaskEditMenu;
import app.diy.menu.TextPasswordLockMenu;
import app.install.ElementStore;
import app.util.BitmapLoader;
import app.util.DiyLauncher;
import app.util.EventRegistry;
import app.util.ScreenUtils;
import app.util.StickyManager2;

import java.util.UUID;

public class LockDiyEditor extends DiyEditor {

    /**
     * applyLock passes pendingAction, the last code given to onAction, to both methods, whatever
     * their parameter names suggest.
     */
    public interface ElementEditCallback {
        void onModeChanged(int newMode);

        void onModeSelected(int oldMode);
    }

    /**
     * Used both as the id for ElementStore and as the element type code: createElement switches on
     * it (36, 37, 32) and the touch handler searches the stage by it.
     */
    public int elementId;
    public int lockType;
    /**
     * The last saved model and its loader. saveElement restores from these, and loadElement sets
     * both to null when the element is newly created.
     */
    public ElementModel elementData;
    public BitmapLoader bitmapLoader;
    public LockElement currentElement;
    public LockDiyActivity lockActivity;
    public LockSelectionHandler passwordSetupHandler;
    /**
     * Set by finishEditing and consumed by animateBack's end listener, which applies the lock and
     * then resets the flag.
     */
    public boolean editing = false;
    public ElementEditCallback callback;
    public Stage stage;
    /**
     * Stored by onAction before it dispatches, so a later applyLock reports whatever code came
     * last.
     */
    public int pendingAction;

    public ElementViewContainer.ElementViewContainerListener touchHandler = new ElementViewContainer.ElementViewContainerListener() {

        @Override
        public boolean onTouchIntercepted(MotionEvent event) {
            // Taps are ignored while the stage is in state 2, which showSlide sets, and on a fast
            // repeated click.
            if (getStage().getState() != 2 && !DiyLauncher.isFastClick()) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                LockElement hitElement = (LockElement) getStage().findElementByType(elementId);
                // The hit test uses raw screen coordinates. A hit while the menu container is
                // hidden rebuilds the menu without opening it.
                boolean hitElementNow = hitElement.hitTest(x, y);

                boolean menuOpened = lockActivity.getMenuContainer().getVisibility() == View.VISIBLE;
                if (hitElementNow && !menuOpened) {
                    refreshElementView(false);
                }
            }
            // Always returns false, so the touch is not consumed here and still reaches the views.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    };

    public LockDiyEditor(BaseDiyActivity activity, int elementId) {
        super(activity);
        this.elementId = elementId;
        lockActivity = (LockDiyActivity) activity;
        lockType = lockActivity.getContentType();
        StickyManager2.getInstance().release();
    }

    /**
     * Steps run in this order: onModeChanged with pendingAction, an async save, then
     * onModeSelected, close, an optional slide, and finally the modified flag is cleared.
     * elementData changes only on a non-null result, and the bitmap loader is created once.
     */
    public final void applyLock(final boolean slideAfterLock) {
        EventRegistry.getInstance().post("lockDiyApply");

        if (callback != null) {
            callback.onModeChanged(pendingAction);
        }

        ElementStore.getInstance().saveElement(elementId, lockType, currentElement,
                                               new ElementStore.ResultCallback<ElementModel>() {
                                                   @Override
                                                   public void onResult(ElementModel result) {
                                                       if (result != null) {
                                                           // Keeping the saved model here lets a later
                                                           // saveElement (action 5) revert the element to this
                                                           // state.
                                                           elementData = result;
                                                           if (bitmapLoader == null) {
                                                               String modelPath = DiyLauncher.getLockElementModelPath(elementId);
                                                               bitmapLoader = new BitmapLoader(modelPath);
                                                           }
                                                       }
                                                       if (callback != null) {
                                                           callback.onModeSelected(pendingAction);
                                                       }

                                                       LockDiyEditor.this.close();

                                                       if (slideAfterLock) {
                                                           LockDiyEditor.this.showSlide(true);
                                                       }

                                                       if (currentElement != null) {
                                                           currentElement.setModified(false);
                                                       }
                                                   }
                                               });
    }

    @Override
    public BaseElement getSelectedElement() {
        return currentElement;
    }

    @Override
    public void onElementTapped(BaseElement element) {
        return;
    }

    @Override
    public void onChanged() {
        return;
    }

    /**
     * Example, assuming dpToPx(38) is 114: screen 1920, element top 800, bottom 1400, height 600,
     * navigation bar 120, keyboard 800. Available space is 400, the top gap is 686 and the overlap
     * 400, so the element only moves up 400. With a keyboard of 1200 the overlap is 800, which
     * exceeds 686, so ratio = 114/600 = 0.19.
     */
    public void adjustForKeyboard(int keyboardHeight) {
        ViewGroup elementView = currentElement.getElementView();
        final int screenHeight = ScreenUtils.getScreenHeight();
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight();
        final int elementBottom = elementView.getBottom();
        final int elementTop = elementView.getTop();
        final int availableHeight = screenHeight - elementBottom - navigationBarHeight;

        if (availableHeight < keyboardHeight) {
            final float tabButtonHeight = 38.0f;
            float topDiffernce = elementTop - ScreenUtils.dpToPx(tabButtonHeight);
            float bottomDifference = keyboardHeight - availableHeight;

            // When the space above, minus the 38 dp kept free at the top, covers the overlap, a
            // translation alone is enough and no scaling runs.
            boolean onlyShiftVertically = topDiffernce >= bottomDifference;
            // Part of the element height that still does not fit after moving it up
            float ratio = (bottomDifference - topDiffernce) / elementView.getHeight();

            // The cast applies to the product before the shift, and >> 2 takes a quarter of it.
            // Continuing the example: (int)(600 × 0.19) = 114, 114 >> 2 = 28, so the move is 686 +
            // 28 = 714 and the scale is 0.81.
            float topShift = topDiffernce + ((int) (elementView.getHeight() * ratio) >> 2);

            ObjectAnimator transAnim =
                    ObjectAnimator.ofFloat(elementView,
                                           View.TRANSLATION_Y,
                                           0,
                                           onlyShiftVertically ? -bottomDifference : -topShift);

            transAnim.setDuration(500);
            transAnim.start();

            if (!onlyShiftVertically) {
                ObjectAnimator scaleXAnim =
                        ObjectAnimator.ofFloat(elementView,
                                               "scaleX",
                                               1.0f, 1 - ratio);

                ObjectAnimator scaleYAnim =
                        ObjectAnimator.ofFloat(elementView,
                                               "scaleY",
                                               1.0f, 1 - ratio);

                AnimatorSet scaleAnimSet = new AnimatorSet();

                // The pivot sits at the height of the part that does not fit, 114 px in the
                // example, and both axes scale together over the same 500 ms as the move.
                elementView.setPivotY(elementView.getHeight() * ratio);
                scaleAnimSet.play(scaleYAnim)
                              .with(scaleXAnim);
                scaleAnimSet.setDuration(500);
                scaleAnimSet.start();
            }
        }
    }

    /**
     * Builds a new menu for the current element and starts it without showing it. With
     * openActionMenu true, currentAction is then shown if there is one.
     */
    public final void refreshElementView(boolean openActionMenu) {
        if (currentElement == null) {
            return;
        }
        LockMenu action = createAction(currentElement);
        startAction(action, false);

        if (openActionMenu) {
            LockMenu current = currentAction;
            if (current != null) {
                current.show();
            }
        }
    }

    /**
     * Id 36 gives a text password, 37 an image password and 32 a pattern. Any other id returns
     * null and adds nothing.
     */
    public final LockElement createElement(int elementId) {
        LockElement element = null;
        switch (elementId) {
            case 36: {
                element = new TextPasswordElement(activity, lockType);
            }
            break;

            case 37: {
                element = new ImagePasswordLockElement(activity, lockType);
            }
            break;

            case 32: {
                element = new PatternLockElement(activity, lockType);
            }
            break;
        }
        if (element != null) {
            addElement(element);
        }
        return element;
    }

    /**
     * Only sets the flag and closes. The lock is applied when animateBack's scale animation ends,
     * so applying depends on animateBack running after this.
     */
    public final void finishEditing() {
        editing = true;
        close();
    }

    /**
     * Animates from the current scale and translation back to 1 and 0 over 500 ms, undoing what
     * adjustForKeyboard did.
     */
    public void animateBack() {
        ViewGroup elementView = currentElement.getElementView();

        float scale = elementView.getScaleX();

        float translate = elementView.getTranslationY();

        ObjectAnimator scaleXAnim =
                ObjectAnimator.ofFloat(elementView,
                                       "scaleX",
                                       scale, 1.0f);

        ObjectAnimator scaleYAnim =
                ObjectAnimator.ofFloat(elementView,
                                       "scaleY",
                                       scale, 1.0f);

        ObjectAnimator transAnim =
                ObjectAnimator.ofFloat(elementView, View.TRANSLATION_Y,
                                       translate,
                                       0);

        transAnim.setDuration(500);
        transAnim.start();

        AnimatorSet scaleAnimSet = new AnimatorSet();
        scaleAnimSet.playTogether(scaleXAnim,
                                    scaleYAnim);

        scaleAnimSet.setDuration(500);
        scaleAnimSet.start();

        // The listener is added after start but long before the 500 ms end, so onAnimationEnd
        // still reaches it.
        scaleAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (editing) {
                    applyLock(false);
                }
                // Cleared whether or not applyLock ran, so one finishEditing leads to at most one
                // apply.
                editing = false;

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    /**
     * Marks the element selected and not removable, then picks a menu by type: 36
     * TextPasswordLockMenu, 32 MaskEditMenu, 37 LockPasswordPanel. Any other type returns null,
     * which refreshElementView passes on to startAction.
     */
    @Override
    public LockMenu createAction(@NonNull BaseElement element) {
        element.setSelected(true);
        element.setRemovable(false);
        int level = lockActivity.getCurrentType();
        LockMenu action;
        switch (element.getElementType()) {
            case 36: {
                action = new TextPasswordLockMenu(this, level);
            }
            break;

            case 32: {
                action = new MaskEditMenu(this, level);
            }
            break;

            case 37: {
                action = new LockPasswordPanel(this, level);
            }
            break;

            default: {
                action = null;
            }
            break;
        }

        return action;
    }

    public void setUpWithoutContainerListener() {
        super.setUp();
        getStage().getContainer().setContainerListener(null);
    }

    @Override
    public boolean canEditElement(BaseElement element) {
        return false;
    }

    /**
     * stage stays null until this runs, so it must come before loadElement and any getStage use.
     * Each call gives a new random theme id and state 0, which the touch handler treats as
     * tappable because it is not 2.
     */
    public void createNewElement(int width, int height) {
        stage = new Stage(lockActivity, width, height);
        stage.setThemeId(UUID.randomUUID().toString());
        stage.setState(0);
    }

    /**
     * Codes: 6 close, 3 finish, 2 apply, 1 rebuild and open the menu, 4 apply then show the slide,
     * 7 show the slide with the editor detached, 5 revert. Unknown codes do nothing but are still
     * stored, so after code 3 the later apply from animateBack reports 3 unless another code came
     * in between.
     */
    public void onAction(int action) {
        pendingAction = action;
        switch (action) {
            case 6: {
                close();
            }
            break;

            case 3: {
                finishEditing();
            }
            break;

            case 2: {
                applyLock(false);
            }
            break;

            case 1: {
                refreshElementView(true);
            }
            break;


            case 4: {
                applyLock(true);
            }
            break;

            case 7: {
                showSlide(false);
            }
            break;

            case 5: {
                saveElement();
            }
            break;

            default: {

            }

            break;
        }
    }

    public final void saveElement() {
        // Does nothing unless the element is modified. Otherwise it restores the element from the
        // stored model and bitmap loader.
        if (currentElement != null && currentElement.isModified()) {
            // When the element was created fresh, elementData and bitmapLoader are both null here.
            currentElement.restoreModel(elementData, bitmapLoader);
            currentElement.setModified(false);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result drops the current menu and returns false. Any other result goes to
        // the current menu and returns true, and with no menu it returns false.
        if (resultCode == Activity.RESULT_CANCELED) {
            currentAction = null;
        } else if (getCurrentAction() != null) {
            getCurrentAction().handleActivityResult(requestCode, resultCode, data);
            return true;
        }

        return false;
    }

    @Override
    public int getMenuContainerId() {
        return R.id.menu_view_container;
    }

    public void loadElement() {
        // The blurred background and the element are requested separately, each through its own
        // callback.
        Stage.loadThemeBitmap(lockActivity, new ElementStore.ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                lockActivity.setBlurBackground(result);
            }
        }, false);

        ElementStore.getInstance().loadElement(elementId, lockType, new ElementStore.ResultCallback<Pair<ElementModel, BitmapLoader>>() {
            @Override
            public void onResult(Pair<ElementModel, BitmapLoader> pair) {
                // A stored model is restored on the stage. If there is none, or the restore gives
                // null, an element of type elementId is created and the model and loader are
                // cleared, so saveElement has no stale data.
                if (pair != null && pair.first != null) {
                    elementData = pair.first;
                    bitmapLoader = pair.second;
                    currentElement =
                            (LockElement) stage.restoreElement(elementData, bitmapLoader, lockType);
                }

                if (currentElement == null) {
                    currentElement = createElement(elementId);
                    elementData = null;
                    bitmapLoader = null;
                }
                // Marks the loaded or new state as unmodified, so saveElement does nothing until
                // the element changes.
                currentElement.setModified(false);
                currentElement.setTouchEventHandler(touchHandler);

                // For image passwords, dragging on the lock view is allowed only while the menu
                // container is visible.
                if (currentElement instanceof ImagePasswordLockElement) {
                    ((ImagePasswordLockElement) currentElement).getLockLayout().getLockView().setDragCondition(new ImagePasswordLockView.DragConditionListener() {
                        @Override
                        public boolean canDrag() {
                            return activity.getMenuContainer().getVisibility() == View.VISIBLE;
                        }
                    });
                }
            }
        });
    }

    public void setCallback(ElementEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    /**
     * Deselects the element and sets stage state 2, which makes the touch handler ignore taps. The
     * LockSelectionHandler is made once per editor; animate true attaches the editor, as
     * applyLock(true) does, and false detaches it, as action 7 does.
     */
    public void showSlide(boolean animate) {
        currentElement.setSelected(false);

        getStage().setState(2);

        if (passwordSetupHandler == null) {
            passwordSetupHandler = new LockSelectionHandler(lockActivity, currentElement, lockType);
        }

        if (animate) {
            passwordSetupHandler.attachEditor();
        } else {
            passwordSetupHandler.detachEditor();
        }
    }
}
