package app.diy.element;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.only.base.R;
import com.yy.only.base.diy.ElementView;
import com.yy.only.base.diy.ElementViewContainer;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;

import app.util.BitmapCache2;
import app.util.BitmapLoader;

import java.util.Map;
import java.util.Set;

/**
 * DIY 产品中的一个元素，类似于PS库中一个层。
 */
abstract public class BaseElement {

	/**
	 * Tolerance in degrees for snapping to a multiple of 90.
	 */
	public static final int AUTO_ROTATE_DELTA = 3;

	/**
	 * 背景元素层
	 */
	public static final int BACKGROUND_ZORDER = 0;

	/**
	 * 普工元素层
	 */
	public static final int NORMAL_ZORDER = 1;

	/**
	 * 中间层
	 */
	public static final int MIDDLE_ZORDER = 2;

	/**
	 * 顶层
	 */
	public static final int TOP_ZORDER = 3;

	/**
	 * 是否允许DIY
	 */
	private boolean mDiyEnabled = true;

	/**
	 * 元素id
	 */
	private int mElementId = -1;

	/**
	 * 当前元素是否在操作中
	 */
	private boolean mIsOperating = false;

	/**
	 * 删除按钮id
	 */
	public int mDeletionConfigButton = -1;

	/**
	 * 元素父容器
	 */
	private Stage mStage;

	/**
	 * 元素视图
	 */
	private ElementView mElementView;

	/**
	 * 当前元素是否被修改过
	 */
	private boolean mModified;

	/**
	 * 当前元素所使用的元素类型 {@code ElementTypes}
	 */
	private int mType = 1;

	/**
	 * 是否开始旋转
	 */
	private boolean mOnRotateEvent = false;

	/**
	 * 元素触屏信号服务
	 */
	public ElementViewContainer.ElementViewContainerListener mHandler = null;

	/**
	 * Every element gets a top-left delete button. Its id is kept so setRemovable and isRemovable
	 * can toggle and query it.
	 */
	public BaseElement(Context context, int type) {
		mType = type;
		mElementView = new ElementView(context, this);
		mModified = false;

		mDeletionConfigButton = addConfigButton(R.drawable.delete,
				Gravity.LEFT | Gravity.TOP, new Runnable() {
					@Override
					public void run() {
						getStage().removeElement(BaseElement.this);
					}
				});
	}

	public Context getContext() {
		return getElementView().getContext();
	}

	public Resources getResources() {
		return getContext().getResources();
	}

	public Stage getStage() {
		return mStage;
	}

	/**
	 * The stage is stored before the hook runs, so onAttachStage already sees getStage().
	 */
	public final void attachStage(Stage stage) {
		mStage = stage;
		onAttachStage(stage);
	}

	public void onPreShow() {

	}

	/**
	 * 开屏启动组件时调用
	 */
	public void screenOn() {

	}

	public void finishEditionFlow() {

	}

	public void startEditionFlow() {

	}

	/**
	 * 退出简单编辑模式时调用
	 */
	public void finishSimpleDiy() {

	}

	/**
	 * 开始一个简单的元素编辑模式
	 */
	public void startSimpleDiy() {

	}

	public void addView(View view) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mElementView.addView(view, lp);
	}

	/**
	 * The hook receives the stage before the reference is cleared.
	 */
	public final void detachStage() {

		onDetachStage(mStage);
		mStage = null;
	}

	public boolean isModified() {
		return mModified;
	}

	public int getElementType() {
		return mType;
	}

	public void setModified(boolean modified) {
		mModified = modified;
	}

	/**
	 * Gets the view of the element.
	 * 
	 * @return an element view.
	 */
	public ElementView getElementView() {
		return mElementView;
	}

	public void onSelected() {
	}

	public void onUnselected() {
	}

	public boolean isOperating() {
		return mIsOperating;
	}

	public void setIsOperating(boolean isOnDiy) {
		mIsOperating = isOnDiy;
	}

	public void setElementId(int elementId) {
		mElementId = elementId;
	}

	public int getElementId() {
		return mElementId;
	}

	/**
	 * 是否可删除。
	 */
	public boolean isRemovable() {
		return isConfigButtonEnabled(mDeletionConfigButton);
	}

	/**
	 * 是否可平移。
	 * 
	 * @return If set to {@code true}, it allows the element to be freely
	 *         translated when manipulated.
	 */
	public boolean isTranslatable() {
		return mElementView.isTranslatable();
	}

	/**
	 * 是否可水平平移。
	 * 
	 * @return If set to {@code true}, it allows the element to be translated
	 *         horizontally when manipulated.
	 */
	public boolean isHorizontalTranslatable() {
		return mElementView.isHorizontalTranslatable();
	}

	/**
	 * 是否可垂直平移。
	 * 
	 * @return If set to {@code true}, it allows the element to be translated
	 *         vertically when manipulated.
	 */
	public boolean isVerticalTranslatable() {
		return mElementView.isVerticalTranslatable();
	}

	/**
	 * 是否可旋转。
	 * 
	 * @return If set to {@code true}, it allows the element to be rotatable.
	 */
	public boolean isRotatable() {
		return mElementView.isRotatable();
	}

	/**
	 * 是否可缩放。
	 * 
	 * @return If set to {@code true}, it allows the element to be scaled when
	 *         manipulated.
	 */
	public boolean isScalable() {
		return mElementView.isScalable();
	}

	/**
	 * 是否可选。
	 * 
	 * @return If set to {@code true}, it allows the element to be selectable.
	 */
	public boolean isSelectable() {
		return mElementView.isSelectable();
	}

	/**
	 * The view's selected state is updated before the selection hooks run.
	 */
	public void setSelected(boolean value) {
		mElementView.setSelected(value);
		if (value) {
			onSelected();
		} else {
			onUnselected();
		}
	}

	public void setSelectable(boolean value) {
		mElementView.setSelectable(value);
	}

	public void setScalable(boolean value) {
		mElementView.setScalable(value);
	}

	public void setRotatable(boolean value) {
		mElementView.setRotatable(value);
	}

	public void setVerticalTranslatable(boolean value) {
		mElementView.setVerticalTranslatable(value);
	}

	public void setHorizontalTranslatable(boolean value) {
		mElementView.setHorizontalTranslatable(value);
	}

	public void setRemovable(boolean value) {
		if (value) {
			enableConfigButton(mDeletionConfigButton);
		} else {
			disableConfigButton(mDeletionConfigButton);
		}
	}

	public void warmup(ElementModel model, Map<String, Bitmap> map) {

	}

	/**
	 * 更新元素位置
	 * 
	 * @param dx
	 *            水平位移
	 * @param dy
	 *            垂直位移
	 */
	public void translate(float dx, float dy) {
		// The bounds check below needs the parent's size, so an element without a parent cannot
		// move.
		if (mElementView == null) {
			return;
		}

		ViewGroup parent = (ViewGroup) mElementView.getParent();
		if (parent == null)
			return;

		// The offsets are the current translation away from the parent's center.
		int left = mElementView.getOffsetX();
		int top = mElementView.getOffsetY();

		float translationX = left;
		if (isHorizontalTranslatable()) {
			translationX += dx;
		}

		float translationY = top;
		if (isVerticalTranslatable()) {
			translationY += dy;
		}

		// Builds the element's rectangle, maps it through the view matrix (rotation and scale),
		// then places it centered plus the candidate translation. Example: parent 1080 wide,
		// element 200 wide, translation 0 gives left 440 and right 640.
		RectF temp = new RectF();
		final float centerX = parent.getWidth() / 2.0f;
		final float centerY = parent.getHeight() / 2.0f;
		final float halfWidth = getElementView().getWidth() / 2.0f;
		final float halfHeight = getElementView().getHeight() / 2.0f;
		temp.set(0, 0, halfWidth * 2, halfHeight * 2);
		mElementView.getMatrix().mapRect(temp);
		temp.offset(centerX + translationX - halfWidth, centerY
				+ translationY - halfHeight);

		// 防止元素移出屏幕过多
		if (temp.top > (parent.getHeight() - 120) || temp.bottom < 120
				|| temp.left > (parent.getWidth() - 120) || temp.right < 120) {
			return;
		}

		// Only permitted axes change. Offsets are truncated to int.
		if (isHorizontalTranslatable()) {
			mElementView.setOffsetX((int) translationX);
		}
		if (isVerticalTranslatable()) {
			mElementView.setOffsetY((int) translationY);
		}
		setModified(true);
	}

	/**
	 * 更新元素中心 {@code scale} 倍
	 */
	public boolean doScale(float scale, float targetScale) {
		return false;
	};

	/**
	 * Sets the rotation.
	 */
	public void rotate(float deltaRotation) {
		// Rotation accumulates without normalization. Values below 0 or over 360 are handled when
		// snapping.
		float r = mElementView.getRotation();
		mElementView.setRotation(r + deltaRotation);
		setModified(true);
	}

	/**
	 * Sets the content view.
	 * 
	 * @param view
	 */
	public void setContentView(View view) {
		// Content without layout params defaults to WRAP_CONTENT. The element view copies the
		// content's width and height, so MATCH_PARENT content makes the element fill its parent.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
		}
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(lp.width, lp.height);
		mElementView.setLayoutParams(param);
		mElementView.addView(view);
	}

	/**
	 * Restore the attributes of the element from the model.
	 * 
	 * @param model
	 * @param bitmapLoader
	 * @param stage
	 */
	public void restore(Model model, BitmapLoader bitmapLoader, Stage stage) {

	}

	/**
	 * Always clears the modified flag, even for a null model. Subclasses call this after
	 * restoring, to undo their own setModified(true).
	 */
	public void baseRestore(Model model) {
		if (model != null && model instanceof ElementModel) {
			ElementModel elementModel = (ElementModel) model;
			setDiyEnabled(elementModel.isDiyEnabled());
			setElementId(elementModel.getElementId());
		}
		setModified(false);
	}

	/**
	 * Saves the attributes of the editable to a model.
	 * 
	 * @param bitmapCache
	 * @return the model.
	 */
	public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIds) {
		return null;
	}

	/**
	 * Only the element id is written here. The diy-enabled flag is restored but not saved.
	 */
	public void baseSave(Model model) {
		if (model != null && model instanceof ElementModel) {
			ElementModel elementModel = (ElementModel) model;
			elementModel.setElementId(getElementId());
		}
	}

	/**
	 * Called when the element is being removed from a stage.
	 */
	public void onRemoved() {

	}

	public void onDestroy() {

	}

	/**
	 * Gets the x position of the element.
	 * 
	 * @param viewWidth
	 *            width of the parent.
	 * @return x in pixel.
	 */
	public int getPreferredX(int viewWidth) {

		return 0;
	}

	/**
	 * Gets the y position of the element.
	 * 
	 * @param viewHeight
	 *            height of parent.
	 * @return y in pixel.
	 */
	public int getPreferredY(int viewHeight) {

		return 0;
	}

	public void onAttachStage(Stage stage) {

	}

	public void onDetachStage(Stage stage) {

	}

	public void onStateChanged(int state) {

	}

	public int addConfigButton(int resId, int gravity, Runnable r) {
		return mElementView.addConfigButton(resId, gravity, r);
	}

	public void enableConfigButton(int id) {
		mElementView.enableConfigButton(id);
	}

	public void disableConfigButton(int id) {
		mElementView.disableConfigButton(id);
	}

	public boolean isConfigButtonEnabled(int id) {
		return mElementView.isConfigButtonEnabled(id);
	}

	public void setFocus(boolean focus) {
		mElementView.setFocus(focus);
	}

	public boolean isDiyEnabled() {
		return mDiyEnabled;
	}

	public void setDiyEnabled(boolean diyEnabled) {
		this.mDiyEnabled = diyEnabled;
	}

	public void onUse() {

	}

	/**
	 * 元素所在层
	 * 
	 * @return
	 */
	public int getZOrder() {
		return NORMAL_ZORDER;
	}

	/**
	 * 当前元素是否需要在舞台选中状态时显示边框
	 * 
	 * @param flag
	 */
	public void neededSelectBorder(boolean flag) {
		mElementView.setNeededSelectBorder(flag);
	}

	/**
	 * Check is a number
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumber(String str) {
		// Accepts an optional leading '-' followed by ASCII digits only. There is no length check,
		// so true does not mean the value fits in an int.
		if (str == null || str.isEmpty())
			return false;

		int i = 0;
		if (str.charAt(0) == '-') {
			i = 1;
			if (str.length() == 1)
				return false;
		}

		for (int len = str.length(); i < len; i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces the params with FrameLayout params that keep the current width and height, gravity
	 * TOP, and the given margin.
	 */
	public void pinTop(int topMarginMax) {
		ViewGroup.LayoutParams lp = getElementView().getLayoutParams();
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(lp.width,
				lp.height, Gravity.TOP);
		param.topMargin = topMarginMax;
		getElementView().setLayoutParams(param);
	}

	public void pinBottom(int bottomMarginMax) {
		ViewGroup.LayoutParams lp = getElementView().getLayoutParams();
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(lp.width,
				lp.height, Gravity.BOTTOM);
		param.bottomMargin = bottomMarginMax;
		getElementView().setLayoutParams(param);
	}

	public void restrictInBounds(Rect bounds) {

	}

	public ElementViewContainer.ElementViewContainerListener getTouchEventHandler() {
		return mHandler;
	}

	/**
	 * 设置元素监听滑动服务
	 * 
	 * @param handler
	 *            转发touch事件服务
	 */
	public void setTouchEventHandler(ElementViewContainer.ElementViewContainerListener handler) {
		mHandler = handler;
	}

	/**
	 * Reports the rotation flag set by setOnRotateEvent.
	 */
	public boolean isOnRotateEvent() {
		return mOnRotateEvent;
	}

	/**
	 * 设置当前状态是否是旋转状态
	 * 
	 * @param rotating
	 */
	public void setOnRotateEvent(boolean rotating) {
		mOnRotateEvent = rotating;
		if (!rotating) {
			autoAdjustRotationIfNeeded();
		}
	}

	/**
	 * Rotation is truncated to int and shifted into [0, 360), then snapped if within
	 * AUTO_ROTATE_DELTA of a multiple of 90. Examples: 92 becomes 90, 358 becomes 360, -1 becomes
	 * 359 and then 360.
	 */
	private void autoAdjustRotationIfNeeded() {
		boolean modified = false;

		int currentRotation = (int) mElementView.getRotation();
		while (currentRotation < 0) {
			currentRotation += 360;
		}
		if (currentRotation % 90 <= AUTO_ROTATE_DELTA) {
			currentRotation -= currentRotation % 90;
			modified = true;
		} else if (currentRotation % 90 >= (90 - AUTO_ROTATE_DELTA)) {
			currentRotation += (90 - currentRotation % 90);
			modified = true;
		}

		if (modified) {
			mElementView.setRotation(currentRotation);
			setModified(true);
			mElementView.postInvalidate();
		}
	}
}
