/*
 * Base editor that turns raw touches on a stage of elements into selection, taps, long-press
 * moves, drags, pinch scaling and rotation, and keeps at most one LockMenu open for the selected
 * element. onTouchEvent runs handleTouch, then forwardToElement, then resets the per-gesture state
 * on up or cancel. Touch state is shared through fields: touchedElement, the per-pointer position
 * arrays and the gesture flags. selectElement closes any open menu before the selection changes,
 * and startAction closes the previous menu before it attaches a new one. The stage is reached
 * through the activity, so setUp and anything else that uses the stage must run before
 * detachActivity.
 */
package app.diy.menu2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.only.base.R;
import com.yy.only.base.activity.BaseDiyActivity;
import com.yy.only.base.diy.ElementView;
import com.yy.only.base.diy.ElementViewContainer;

import com.yy.only.base.diy.ElementTypeChecker;
import app.diy.element.BackgroundElement;
import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.Stage.StageListener;
import app.diy.element.lock.FreeLockElement;
import app.diy.menu.BackgroundMenu;
import app.diy.menu.ImagePickerMenu;
import app.diy.menu.LockMenu;
import app.diy.menu.LockMenuHost;
import app.diy.menu.LockTypeMenu;
import app.diy.menu.PickImageMenu;
import app.diy.menu.PluginMenu;
import app.report.ThemeEventReporter;

import java.util.Arrays;
import java.util.List;

public abstract class DiyEditor
        implements ElementViewContainer.ElementViewContainerListener, StageListener, LockMenuHost {
    /**
     * Owner of the stage and menus; getStage and getActivity go through it, and it is null after
     * detachActivity.
     */
    public BaseDiyActivity activity;
    /**
     * Element under the finger at ACTION_DOWN, set only if its view is touchable; resetTouchState
     * clears it after every up or cancel.
     */
    public BaseElement touchedElement;
    /**
     * Changed through selectElement, which keeps each element's selected flag in step with this
     * field.
     */
    public BaseElement selectedElement;
    /**
     * The one open menu; startAction sets it and close clears it.
     */
    public LockMenu currentAction;
    /**
     * Container-space centre of the touched view, recorded when a gesture starts on touch region 1
     * and used as the fixed pivot for single-pointer rotate and zoom.
     */
    public float baseX;
    public float baseY;
    // 是否进入阻塞状态（当前操作可关闭时，点击其它控件认为是无效点击）
    public boolean isActionBlocked;
    // 是否进行拖动（拖动、旋转、缩放）
    public boolean isDragging;
    // 当前拖动的是否是已经选择的元素
    public boolean isTouchingSelected;
    // 记录触点的位置
    public float[] downX;
    /**
     * All four arrays are indexed by pointer id, not pointer index, and ensureTouchArrays grows
     * them together; downX/downY hold where each pointer went down, lastX/lastY the last position
     * seen.
     */
    public float[] downY;
    public float[] lastX;
    public float[] lastY;
    public int activePointerId = -1;
    /**
     * finishWithResult overwrites this with -2 when the request mode is 1, before it reports the
     * save.
     */
    public int resultCode = 0;
    /**
     * True while a touch on the already selected element may still be a tap; while it holds,
     * forwardToElement passes the events into the element's own view.
     */
    public boolean isTapPending;
    /**
     * -1 when nothing was hit or the touch is blocked; 0 arms the long press; 1 starts
     * single-pointer rotate and zoom.
     */
    public int touchRegion;
    /**
     * Scratch objects reused by hitTest and forwardToElement on every event, so hitTest copies its
     * result into outPoint before returning.
     */
    public Matrix inverseMatrix = new Matrix();
    public float[] tempPoint = new float[2];
    /**
     * Platform touch slop in pixels, read once; isWithinTouchSlop compares it squared.
     */
    public final float touchSlop;
    /**
     * Message 1 is posted 800 ms after a down in region 0 and removed when a drag starts, on up
     * and on cancel; if it fires first, the touched element is handed to the stage to be moved.
     */
    public android.os.Handler longPressHandler = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (touchedElement != null && !ElementTypeChecker.isExcludedType(touchedElement.getElementType())) {
                        if (canStartTracking(touchedElement)) {
                            getStage().moveElement(touchedElement);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The touch slop comes from the activity's view configuration, so the activity must be
     * non-null here.
     */
    public DiyEditor(BaseDiyActivity activity) {
        this.activity = activity;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Default mode 1 makes finishWithResult force resultCode to -2.
     */
    public int getRequestMode() {
        return 1;
    }

    /**
     * Menu that openEditor opens for an element; returning null opens nothing.
     */
    public abstract LockMenu createAction(BaseElement element);

    /**
     * Gate for selectElement, including the null that means "deselect": if this rejects null, the
     * selection cannot be cleared.
     */
    public abstract boolean canEditElement(BaseElement element);

    public abstract void onElementTapped(BaseElement element);

    /**
     * Extra filter used by findElementAt for every view except the selected one.
     */
    public boolean isSelectionBlocked(BaseElement element) {
        return false;
    }

    /**
     * Checked only when the long-press message fires, before the stage moves the element.
     */
    public boolean canStartTracking(BaseElement element) {
        return true;
    }


    /**
     * Adds a FreeLockElement when the stage has no plugin element, then closes the menu,
     * deselects, and clears every element's selected flag, even if selectElement(null) was
     * refused.
     */
    public void resetSelection() {
        if (getStage().findPluginElement() == null) {
            FreeLockElement element = new FreeLockElement(activity);
            getStage().addElement(element);
        }
        close();
        selectElement(null);

        List<BaseElement> elements = getStage().getElements();
        for (BaseElement element : elements) {
            element.setSelected(false);
        }
    }

    /**
     * Empties and hides the old menu layout, then shows the container found by getMenuContainerId
     * and registers it with the activity.
     */
    public void setupMenuLayout() {
        if (activity.getMenuLayout() != null) {
            activity.getMenuLayout().removeAllViews();
            activity.getMenuLayout().setVisibility(View.INVISIBLE);
        }
        FrameLayout container = (FrameLayout) activity.findViewById(getMenuContainerId());
        container.setVisibility(View.VISIBLE);
        activity.setMenuContainer(container);
    }

    /**
     * Hook that receives the content layout after setUp has emptied it.
     */
    public void setupLayout(FrameLayout container) {
    }

    public void hideMenuBar() {
        if (activity.getMenuLayout() != null) {
            activity.getMenuLayout().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires stage and container callbacks to this editor first, then runs onElementChanged for
     * each element, rebuilds the content layout and sets up the menu container.
     */
    public void setUp() {
        getStage().setListener(this);
        getStage().getContainer().setContainerListener(this);

        resetAllElements();

        FrameLayout container = activity.getContentLayout();
        if (container != null) {
            container.removeAllViews();
            setupLayout(container);
        }

        setupMenuLayout();

        hideMenuBar();
    }

    public int getMainMenuHeight() {
        return activity.getResources().getDimensionPixelSize(R.dimen.diy_main_menu_height);
    }

    public int getMenuBackgroundColor() {
        // White with alpha 178 of 255, about 70 percent opaque.
        return Color.argb(178, 255, 255, 255);
    }

    public int getMenuContainerId() {
        return R.id.menu_view_container;
    }

    /**
     * Example: with y 600 and a content layout 1000 high, the result is -400.
     */
    public int toContainerY(int y) {
        return y - activity.getContentLayout().getHeight();
    }

    public void resetAllElements() {
        List<BaseElement> elements = getStage().getElements();
        for (BaseElement element : elements) {
            onElementChanged(element);
        }
    }

    /**
     * Applies the view's own transform to a view-local point, then shifts it by the view's left
     * and top minus the container scroll; this is the reverse of the mapping in hitTest.
     */
    public final void mapToContainer(View view, float[] point) {
        view.getMatrix().mapPoints(point);
        point[0] += view.getLeft() - getStage().getContainer().getScrollX();
        point[1] += view.getTop() - getStage().getContainer().getScrollY();
    }

    /**
     * When true, translate deltas and scale or rotate pointer moves are damped to 20 percent.
     */
    public boolean slowMode = false;


    public boolean isSlowModeEnabled() {
        return slowMode;
    }

    public void setSlowModeEnabled(boolean slowMode) {
        this.slowMode = slowMode;
    }

    public LockMenu getCurrentAction() {
        return currentAction;
    }

    public boolean canSave() {
        return true;
    }

    public boolean isModified() {
        return false;
    }


    /**
     * Results reach only the open menu; with no menu open this reports the result as unhandled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentAction != null) {
            return currentAction.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * The open menu gets the first chance; if it does not consume the press, the menu is closed,
     * the selection cleared, and the press still counts as handled. False comes back only when no
     * menu is open.
     */
    public boolean handleBackPressed() {
        if (currentAction != null) {
            boolean handled = currentAction.onBackPressed();
            if (handled) {
                return true;
            }

            close();
            selectElement(null);

            return true;
        }

        return false;
    }

    public void finishWithResult() {
        int requestMode = getRequestMode();
        if (requestMode == 1) {
            resultCode = -2;
        }

        // Reports the theme id with the final result code, so the activity must still be attached.
        ThemeEventReporter.getInstance().reportSave(activity, getThemeId(), resultCode);
    }

    public void addElement(BaseElement element) {
        getStage().addElement(element);
    }

    public void detachActivity() {
        // The menu is closed while the activity is still set. Afterwards getStage returns null.
        close();

        activity = null;
    }

    /**
     * 处理触摸事件：选择元素，并对已选择的元素进行拖动、缩放和旋转
     */
    public final void handleTouch(MotionEvent event) {
        // The action index names the pointer that changed on DOWN, POINTER_DOWN and POINTER_UP; on
        // MOVE it is 0, so x and y belong to the first pointer.
        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();
        final int id = event.getPointerId(actionIndex);
        final float x = event.getX(actionIndex);
        final float y = event.getY(actionIndex);
        final int pointerCount = event.getPointerCount();

        // This local, not the field, is used from here on: the pointer at index 0 is primary, the
        // one at index 1 is secondary, and their ids index the track arrays.
        int activePointerId = event.getPointerId(0);
        int secondaryPointerId = -1;
        if (pointerCount > 1) {
            secondaryPointerId = event.getPointerId(1);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Clears leftovers of the last gesture and zeroes the track arrays before the new
                // hit test.
                resetTouchState();
                float point[] = new float[]{0, 0};
                // On a hit, point receives the view-local coordinates that getTouchRegion needs.
                ElementView touchView = findElementAt(x, y, point);

                if (touchView != null && touchView.isTouchable()) {
                    touchedElement = touchView.getElement();
                } else {
                    touchedElement = null;
                }
                // 如果选择了其它控件，并且可以关闭，则认为是一次无效点击（不响应输入输出，防止编辑停留在某一工具中）
                isActionBlocked = false;
                // A touch on another element or on empty space is blocked only if the open menu
                // can close; a blocked gesture ignores moves and only cleans up on up.
                if (currentAction != null && touchedElement != getSelectedElement()) {
                    isActionBlocked = currentAction.canClose();
                }

                isTouchingSelected = false;
                if (touchedElement != null && touchedElement == selectedElement) {
                    isTouchingSelected = true;
                }
                // 重置拖动标识为未拖动
                isDragging = false;
                touchRegion = -1;
                if (!isActionBlocked) {
                    if (touchedElement != null) {
                        touchRegion = touchedElement.getElementView().getTouchRegion(point[0], point[1]);
                    }

                    // Region 0 arms the long press; region 1 switches to single-pointer rotate and
                    // zoom about the view centre mapped into container space. Any other value
                    // stays IDLE.
                    switch (touchRegion) {
                        case 0:
                            longPressHandler.sendEmptyMessageDelayed(1, 800);
                            break;
                        case 1:
                            touchState = TouchState.SINGLE_POINT_ROTATION_OR_ZOOM_FLOW;
                            touchedElement.setOnRotateEvent(true);
                            float[] rotatePoint = new float[]{touchedElement.getElementView().getCenterX(), touchedElement.getElementView().getCenterY()};
                            mapToContainer(touchedElement.getElementView(), rotatePoint);
                            baseX = rotatePoint[0];
                            baseY = rotatePoint[1];
                            break;
                    }
                }

                // 开始拖动、选择、旋转操作
                startTouchTrack(x, y, id);
                // A pending tap needs the selected element and any region but 1, so a press on the
                // rotate region is never forwarded as a tap.
                isTapPending = false;
                if (!isActionBlocked && touchedElement != null && touchedElement == selectedElement && touchRegion != 1) {
                    isTapPending = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger is only recorded; the gesture state is not changed.
                startTouchTrack(x, y, id);
                break;
            case MotionEvent.ACTION_MOVE:

                //当前选择的是控件进行拖动，旋转，缩放操作
                if (isActionBlocked) {
                    return;
                }

                // 第一次出发touch move
                if (!isDragging) {
                    // 未超出触摸阈值时不开始拖动
                    if (isWithinTouchSlop(x, y, activePointerId)) {
                        return;
                    }
                    // The element's view gets a cancel before isDragging is set, because
                    // forwardToElement delivers only while the tap is pending and no drag has
                    // begun, so it can drop its press.
                    if (isTapPending) {
                        forwardToElement(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, x, y, event.getMetaState()));
                        isTapPending = false;
                    }
                    isDragging = true;
                    if (touchedElement != null) {
                        longPressHandler.removeMessages(1);
                    }
                    // Rebases the last positions to the down positions and returns, so this event
                    // moves nothing and the next move measures from the down point: with slop 8,
                    // down at x 100, this move at 110 and the next at 112, the element moves 12.
                    updateTouchTrack(downX[activePointerId], downY[activePointerId], activePointerId);
                    if (pointerCount == 2) {
                        updateTouchTrack(downX[secondaryPointerId], downY[secondaryPointerId], secondaryPointerId);
                    }
                    return;
                }

                switch (touchState) {
                    case IDLE:
                        // 正常移动选择开始拖动控件，包括拖动、缩放、旋转等
                        if (isTouchingSelected) {
                            touchedElement.getElementView().setMoving(true);
                            final float lastX1 = lastX[activePointerId];
                            final float lastY1 = lastY[activePointerId];
                            if (pointerCount == 1) {
                                applyTranslate(x, y, lastX1, lastY1);
                            } else if (pointerCount == 2) {
                                // 旋转标识，
                                touchedElement.setOnRotateEvent(true);
                                final float curX0 = event.getX(0);
                                final float curY0 = event.getY(0);
                                final float curX1 = event.getX(1);
                                final float curY1 = event.getY(1);
                                final float lastX0 = lastX[activePointerId];
                                final float lastY0 = lastY[activePointerId];
                                final float lastX1Point = lastX[secondaryPointerId];
                                final float lastY1Point = lastY[secondaryPointerId];
                                // Scale and rotation come from how the segment between the two
                                // fingers changed since the last move.
                                applyScaleAndRotate(curX0, curY0, curX1, curY1, lastX0, lastY0, lastX1Point, lastY1Point);
                            }
                        }
                        break;
                    case SINGLE_POINT_ROTATION_OR_ZOOM_FLOW:
                        if (pointerCount == 1 && isTouchingSelected) {
                            touchedElement.setOnRotateEvent(true);
                            float[] rotatePoint = new float[]{baseX, baseY};
                            // The pivot serves as the second point both before and after the move,
                            // so the segment runs from the fixed centre to the single finger.
                            applyScaleAndRotate(x, y, rotatePoint[0], rotatePoint[1], lastX[activePointerId], lastY[activePointerId], rotatePoint[0], rotatePoint[1]);
                        }
                        break;

                }

                // 更新历史点击的位置
                updateTouchTrack(x, y, id);
                if (pointerCount == 2) {
                    updateTouchTrack(event.getX(1), event.getY(1), secondaryPointerId);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only the lifted pointer's tracks are zeroed; touchState is kept.
                clearPointer(id);
                break;
            case MotionEvent.ACTION_UP:
                // Without a drag, region 0 or -1 counts as a tap, and -1 includes empty space, so
                // onElementTapped may get null; after a drag that did not start on the selected
                // element, the selection is cleared.
                if (!isActionBlocked) {
                    if (!isDragging) {
                        // 没有拖动时，点击中心区域或空白处视为点击元素
                        if (touchRegion == 0 || touchRegion == -1) {
                            onElementTapped(touchedElement);
                        }
                    } else {
                        if (!isTouchingSelected) {
                            selectElement(null);
                        }
                    }
                }
                // 继续执行抬起与取消的共同清理
            case MotionEvent.ACTION_CANCEL:
                // Shared by up and cancel: ends the rotate and moving flags and drops any pending
                // long press.
                if (touchedElement != null) {
                    touchedElement.setOnRotateEvent(false);
                    touchedElement.getElementView().setMoving(false);
                }
                longPressHandler.removeMessages(1);
                break;
        }
    }

    /**
     * Each menu starter opens a fresh menu without the intro animation, attached to the current
     * selection.
     */
    public void startPickImageMenu() {
        startAction(new PickImageMenu(this), false);
    }

    public void startImagePickerMenu() {
        startAction(new ImagePickerMenu(this), false);
    }

    public void startPluginMenu() {
        startAction(new PluginMenu(this), false);
    }

    public void startLockTypeMenu() {
        startAction(new LockTypeMenu(this), false);
    }

    public void startBackgroundMenu() {
        startAction(new BackgroundMenu(this), false);
    }

    /**
     * Closes the menu and deselects only when the open menu reports that it cannot close.
     */
    public void cancelIdleAction() {
        if (currentAction != null && !currentAction.canClose()) {
            close();
            selectElement(null);
        }
    }

    /**
     * A null action leaves the current menu open; otherwise the old menu is closed first, so only
     * one menu is ever attached, and the new one attaches to the selection, which may be null.
     */
    public void startAction(LockMenu action, boolean playIntroAnimation) {
        if (action == null) {
            return;
        }

        if (currentAction != null) {
            close();
        }

        this.currentAction = action;
        action.attachElement(getSelectedElement(), playIntroAnimation);
    }

    @Override
    public void close() {
        // The field is cleared before detachElement, so a close reached again while detaching
        // finds no menu and returns.
        LockMenu action = currentAction;
        if (action != null) {
            currentAction = null;
            action.detachElement();
        }
    }

    @Override
    public Stage getStage() {
        if (activity != null) {
            return activity.getStage();
        }
        return null;
    }

    public BaseElement getSelectedElement() {
        return selectedElement;
    }

    @Override
    public boolean selectElement(BaseElement newSelectedElement) {
        if (!canEditElement(newSelectedElement)) {
            return false;
        }

        if (newSelectedElement == getSelectedElement() && newSelectedElement != null) {
            return true;
        }

        if (selectedElement != null) {
            selectedElement.setSelected(false);
        }

        close();
        selectedElement = newSelectedElement;

        if (selectedElement != null) {
            selectedElement.setSelected(true);
        }

        return true;
    }

    public enum TouchState {
        IDLE,
        SINGLE_POINT_ROTATION_OR_ZOOM_FLOW,
    }



    /**
     * Set away from IDLE only at ACTION_DOWN on region 1; resetTouchState puts it back.
     */
    public TouchState touchState = TouchState.IDLE;




    @Override
    public boolean onTouchIntercepted(MotionEvent event) {
        return true;
    }

    /**
     * Hook run for each element by resetAllElements and for every element the stage adds.
     */
    public void onElementChanged(BaseElement element) {

    }

    @Override
    public void onChanged() {
    }

    public final void resetElementManager() {
        getStage().refreshContainer();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void openEditor(BaseElement element, boolean playIntroAnimation) {
        if (selectElement(element)) {
            LockMenu action = createAction(element);
            if (action != null) {
                startAction(action, playIntroAnimation);
            }
        }
    }

    @Override
    public void onElementAdded(BaseElement element) {
        onElementChanged(element);
    }

    @Override
    public void onElementRemoved(BaseElement element) {
        // Deselecting a removed element also closes its menu through selectElement.
        if (element == getSelectedElement()) {
            selectElement(null);
        }
    }

    @Override
    public void showPanel(View view, int height, int mode) {
        // onScrollStart receives the mode, not a position; the selected element's layer is moved
        // by the panel height unless it is the background.
        onScrollStart(mode);
        BaseDiyActivity diyActivity = activity;
        if (diyActivity != null) {
            diyActivity.showMenuView(view, height);
        }
        if (selectedElement != null && !(selectedElement instanceof BackgroundElement)) {
            setElementY(selectedElement, height);
        }
    }

    public final void setElementY(BaseElement element, int scrollY) {
        // Example: panel height 600 and content layout 1000 give viewY -400; with a container 1000
        // high the layer becomes 1400.
        int viewY = toContainerY(scrollY);
        getStage().setElementLayer(element, getStage().getContainer().getHeight() - viewY);
    }

    public void onScrollStart(int y) {

    }

    public void onBeforeDone() {

    }

    @Override
    public void clearPanel() {
        // The subclass hook runs before the activity is told, and the container is refreshed last.
        onBeforeDone();

        BaseDiyActivity activity = this.activity;
        if (activity != null) {
            activity.onPanelCleared();
        }

        resetElementManager();
    }

    // 将触摸事件转换到元素自身坐标后分发给元素
    public final void forwardToElement(MotionEvent event) {
        // Delivers only during a pending tap. The copy is moved from container space into the view
        // by adding the scroll and subtracting the view's left and top, then undoing the view's
        // transform when it is not identity; the caller's event is left untouched and the copy is
        // recycled.
        if (!isActionBlocked && isTapPending && !isDragging && touchedElement != null) {
            ViewGroup container = getStage().getContainer();
            ViewGroup childView = touchedElement.getElementView();
            MotionEvent copy = MotionEvent.obtain(event);
            copy.offsetLocation((container.getScrollX() - childView.getLeft()),
                    (container.getScrollY() - childView.getTop()));
            if (!childView.getMatrix().isIdentity()) {
                childView.getMatrix().invert(inverseMatrix);
                copy.transform(inverseMatrix);
            }
            childView.dispatchTouchEvent(copy);
            copy.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handleTouch runs first so a DOWN can set isTapPending before forwarding; on UP the
        // element still gets the event before the state is reset.
        handleTouch(event);
        forwardToElement(event);
        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            resetTouchState();
        }
        return true;
    }

    // 在手指抬起时清除该手指的触摸信息
    public final void clearPointer(int id) {
        // Does nothing before the arrays exist or when the id lies beyond their length.
        if (downX != null && downX.length > id) {
            downX[id] = 0;
            downY[id] = 0;
            lastX[id] = 0;
            lastY[id] = 0;
        }
    }

    /**
     * @param cx     点击的x位置
     * @param cy     点击的y位置
     * @param outPoint 返回元素上相对的位置
     * @return 返回该元素信息
     */
    public final ElementView findElementAt(float cx, float cy, float[] outPoint) {
        // The selected view is tested first, so it wins even when covered, and it skips the
        // isSelectable and isSelectionBlocked checks; other children are tried from the highest
        // index down. outPoint is written only on a hit.
        float[] location = outPoint;
        final ElementViewContainer container = getStage().getContainer();
        final int count = container.getChildCount();
        ElementView topView = getSelectedElementView();
        if (topView != null) {
            if (topView.getVisibility() == View.VISIBLE && hitTest(cx, cy, topView, location)) {
                return topView;
            }
        }
        for (int i = count - 1; i >= 0; i--) {
            ElementView view = container.getElementViewAt(i);
            if (view != topView) {
                if (view.getVisibility() == View.VISIBLE && view.getElement().isSelectable() && !isSelectionBlocked(view.getElement())) {
                    if (hitTest(cx, cy, view, location)) {
                        return view;
                    }
                }
            }
        }

        return null;
    }

    // 在手指按下时记录初始位置
    public final void startTouchTrack(float x, float y, int id) {
        // Setting the last position equal to the down position makes the first delta of this
        // pointer zero.
        ensureTouchArrays(id);
        downX[id] = x;
        downY[id] = y;
        lastX[id] = x;
        lastY[id] = y;
    }

    // 更新当前手指触动的位置
    public final void updateTouchTrack(float x, float y, int id) {
        ensureTouchArrays(id);
        lastX[id] = x;
        lastY[id] = y;
    }

    // 确保触点数组能容纳该手指的id
    public final void ensureTouchArrays(int id) {
        // Grows all four arrays to exactly id + 1 and keeps old values: length 2 and id 3 give
        // length 4, with entries 0 and 1 copied and 2 and 3 zero.
        if (lastX == null || lastX.length <= id) {
            int length = id + 1;
            float[] temp1 = new float[length];
            float[] temp2 = new float[length];
            float[] temp3 = new float[length];
            float[] temp4 = new float[length];
            if (lastX != null) {
                System.arraycopy(downX, 0, temp1, 0, lastX.length);
                System.arraycopy(downY, 0, temp2, 0, lastY.length);
                System.arraycopy(lastX, 0, temp3, 0, lastX.length);
                System.arraycopy(lastY, 0, temp4, 0, lastY.length);
            }
            downX = temp1;
            downY = temp2;
            lastX = temp3;
            lastY = temp4;
        }
    }

    /**
     * @param x 点击坐标的x
     * @param y 点击坐标的y
     * @param v 要判断的元素
     * @param outPoint 返回元素上相对的位置
     * @return 如果该元素在点击的坐标上，返回true，反之，返回false
     */
    public final boolean hitTest(float x, float y, ElementView v, float[] outPoint) {
        // Maps the touch into the view's untransformed local space by adding the scroll,
        // subtracting the view's left and top and applying the inverted view matrix; left and top
        // edges count as inside, right and bottom do not.
        float[] local = tempPoint;
        local[0] = x + getStage().getContainer().getScrollX() - v.getLeft();
        local[1] = y + getStage().getContainer().getScrollY() - v.getTop();
        v.getMatrix().invert(inverseMatrix);
        inverseMatrix.mapPoints(local);

        if (local[0] >= 0 && local[0] < v.getWidth() && local[1] >= 0 && local[1] < v.getHeight()) {
            outPoint[0] = local[0];
            outPoint[1] = local[1];
            return true;
        }
        return false;
    }

    /**
     * 初始化所有点击数组中的信息
     */
    public final void clearTouchArrays() {
        // Null until the first touch; filling keeps the array lengths.
        if (downX == null) {
            return;
        }

        Arrays.fill(downX, 0);
        Arrays.fill(downY, 0);
        Arrays.fill(lastX, 0);
        Arrays.fill(lastY, 0);
    }

    /**
     * 重置触摸状态
     */
    public final void resetTouchState() {
        // Selection, open menu and any pending long-press message are left as they are.
        touchState = TouchState.IDLE;
        touchedElement = null;
        touchRegion = -1;
        isDragging = false;
        isActionBlocked = false;
        isTapPending = false;
        isTouchingSelected = false;
        clearTouchArrays();
    }

    // 判断触点是否仍在触摸阈值内
    public final boolean isWithinTouchSlop(float cx, float cy, int id) {
        // Squared distances avoid a square root: with slop 8, dx 5 and dy 6 give 61, below 64,
        // still a tap; dx 6 and dy 6 give 72, so the drag starts.
        float dx = cx - downX[id];
        float dy = cy - downY[id];
        return (dx * dx + dy * dy) < (touchSlop * touchSlop);
    }

    // 对当前元素进行平移操作
    public final void applyTranslate(float cx, float cy, float lastX, float lastY) {
        // Example: in slow mode a 10 pixel finger move translates the element by 2.
        if (touchedElement != null && touchedElement.isTranslatable()) {
            float dx = cx - lastX;
            float dy = cy - lastY;
            if (slowMode) {
                dx *= 0.2f;
                dy *= 0.2f;
            }
            touchedElement.translate(dx, dy);
        }
    }

    // 对当前选中的元素进行缩放与旋转计算
    public final void applyScaleAndRotate(float curX0, float curY0, float curX1, float curY1, float lastX0, float lastY0, float lastX1, float lastY1) {
        // In slow mode each current point moves only 20 percent of the way from its last position,
        // which damps both scale and rotation.
        if (touchedElement != null && isTouchingSelected) {
            if (slowMode) {
                curX0 = lastX0 + (curX0 - lastX0) * 0.2f;
                curY0 = lastY0 + (curY0 - lastY0) * 0.2f;
                curX1 = lastX1 + (curX1 - lastX1) * 0.2f;
                curY1 = lastY1 + (curY1 - lastY1) * 0.2f;
            }
            float lastdx = lastX0 - lastX1;
            float lastdy = lastY0 - lastY1;

            float dx = curX0 - curX1;
            float dy = curY0 - curY1;
            // 检测缩放
            if (touchedElement.isScalable()) {
                float lastDistance = (float) Math.sqrt(lastdx * lastdx + lastdy * lastdy);
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // Uniform scale is the ratio of segment lengths: a segment growing from 100 to 150
                // scales by 1.5.
                float scale = distance / lastDistance;
                touchedElement.doScale(scale, scale);
            }
            // 检测旋转
            if (touchedElement.isRotatable()) {
                // Cross product over the product of lengths is the sine of the turn, so asin
                // yields an angle within plus or minus 90 degrees: a last segment (100, 0) and a
                // current one (0, 100) give 10000 / 10000 = 1, which is 90 degrees.
                float rotation = (float) Math.asin((float) ((dy * lastdx - dx * lastdy) / Math.sqrt((lastdx * lastdx + lastdy * lastdy) * (dx * dx + dy * dy))));
                touchedElement.rotate((float) Math.toDegrees(rotation));
            }


        }
    }

    /**
     * The background element yields no view, so findElementAt never gives it priority.
     */
    public final ElementView getSelectedElementView() {
        BaseElement element = selectedElement;
        if (element != null) {
            if (element instanceof BackgroundElement) {
                return null;
            }
            return element.getElementView();
        }
        return null;
    }

    /**
     * Reads from the activity, so it must be attached.
     */
    public final String getThemeId() {
        return activity.getThemeId();
    }
}
