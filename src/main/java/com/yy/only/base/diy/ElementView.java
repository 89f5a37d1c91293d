package com.yy.only.base.diy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import app.diy.element.BaseElement;

/**
 * The view of one element on the stage. Child 0 is the element's content; the config buttons
 * (delete, orientation, move handle...) sit on its corners and show while the element is selected.
 * The element is placed by its offset: the distance of its centre from the container's centre,
 * which ElementViewContainer applies when it lays the views out.
 */
public class ElementView extends FrameLayout {
    /**
     * Touch regions: the body of the element, and a handle button (one added with no action),
     * which rotates and scales the element.
     */
    public static final int REGION_BODY = 0;
    public static final int REGION_HANDLE = 1;

    private final BaseElement element;
    private final ArrayList<ImageView> configButtons = new ArrayList<ImageView>();
    private final ArrayList<Boolean> configButtonEnabled = new ArrayList<Boolean>();
    private final int buttonSize;
    private final int strokeWidth;
    private final Paint borderPaint = new Paint();

    private int offsetX;
    private int offsetY;
    private boolean horizontalTranslatable;
    private boolean verticalTranslatable;
    private boolean rotatable;
    private boolean scalable;
    private boolean selectable;
    private boolean neededSelectBorder = true;
    private boolean focus;
    private boolean moving;

    public ElementView(Context context, BaseElement element) {
        super(context);
        this.element = element;
        float density = context.getResources().getDisplayMetrics().density;
        buttonSize = (int) (24 * density);
        strokeWidth = Math.max(1, (int) (density));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(strokeWidth);
        setWillNotDraw(false);
        setClipChildren(false);
    }

    public BaseElement getElement() {
        return element;
    }

    /**
     * Adds a button at a corner (gravity) of the element. A null action makes it a handle: a
     * touch on it rotates and scales the element (see getTouchRegion). Returns the button id.
     */
    public int addConfigButton(int resId, int gravity, final Runnable action) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(resId);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (action != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
        button.setTag(action == null ? Integer.valueOf(REGION_HANDLE) : null);
        configButtons.add(button);
        addView(button, new LayoutParams(buttonSize, buttonSize, gravity));
        configButtonEnabled.add(true);
        refreshConfigButtons();
        return configButtons.size() - 1;
    }

    /**
     * Content goes under the config buttons, so the element's content is child 0 even though its
     * delete button is added first.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (index < 0 && !configButtons.contains(child)) {
            index = getChildCount() - configButtons.size();
        }
        super.addView(child, index, params);
    }

    /**
     * Content may be given plain ViewGroup params after it was added (WeatherAndNewsElement); they
     * are taken as this layout's own.
     */
    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        if (!checkLayoutParams(child.getLayoutParams())) {
            child.setLayoutParams(generateLayoutParams(child.getLayoutParams()));
        }
        super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
    }

    public void setConfigButtonDrawable(int id, Drawable drawable) {
        if (id >= 0 && id < configButtons.size()) {
            configButtons.get(id).setImageDrawable(drawable);
        }
    }

    public void enableConfigButton(int id) {
        if (id >= 0 && id < configButtons.size()) {
            configButtonEnabled.set(id, true);
            refreshConfigButtons();
        }
    }

    public void disableConfigButton(int id) {
        if (id >= 0 && id < configButtons.size()) {
            configButtonEnabled.set(id, false);
            refreshConfigButtons();
        }
    }

    public boolean isConfigButtonEnabled(int id) {
        return id >= 0 && id < configButtons.size() && configButtonEnabled.get(id);
    }

    /**
     * Buttons show while the element is selected and not being moved.
     */
    private void refreshConfigButtons() {
        for (int i = 0; i < configButtons.size(); i++) {
            boolean show = configButtonEnabled.get(i) && isSelected() && !moving;
            configButtons.get(i).setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshConfigButtons();
        invalidate();
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
        refreshConfigButtons();
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
        invalidate();
    }

    public void setNeededSelectBorder(boolean neededSelectBorder) {
        this.neededSelectBorder = neededSelectBorder;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (neededSelectBorder && (isSelected() || focus)) {
            float half = strokeWidth / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }

    /**
     * The region of the point (in this view's coordinates): REGION_HANDLE on a shown handle button,
     * else REGION_BODY.
     */
    public int getTouchRegion(float x, float y) {
        for (ImageView button : configButtons) {
            if (button.getVisibility() == VISIBLE && button.getTag() != null
                    && x >= button.getLeft() && x < button.getRight()
                    && y >= button.getTop() && y < button.getBottom()) {
                return REGION_HANDLE;
            }
        }
        return REGION_BODY;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * The centre of the content: the lock's own centre when the content reports one.
     */
    public float getCenterX() {
        View content = getChildAt(0);
        if (content instanceof LockCenterProvider) {
            return content.getLeft() + ((LockCenterProvider) content).getCenterX();
        }
        return getWidth() / 2f;
    }

    public float getCenterY() {
        View content = getChildAt(0);
        if (content instanceof LockCenterProvider) {
            return content.getTop() + ((LockCenterProvider) content).getCenterY();
        }
        return getHeight() / 2f;
    }

    /**
     * Half the shown width: the content's own half size when it reports one.
     */
    public int getHalfWidth() {
        View content = getChildAt(0);
        if (content instanceof HalfSizeProvider) {
            return ((HalfSizeProvider) content).getHalfWidth();
        }
        return (getWidth() != 0 ? getWidth() : getMeasuredWidth()) / 2;
    }

    public int getHalfHeight() {
        View content = getChildAt(0);
        if (content instanceof HalfSizeProvider) {
            return ((HalfSizeProvider) content).getHalfHeight();
        }
        return (getHeight() != 0 ? getHeight() : getMeasuredHeight()) / 2;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        requestLayout();
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        requestLayout();
    }

    public boolean isTouchable() {
        return getVisibility() == VISIBLE && (selectable || isSelected());
    }

    public boolean isTranslatable() {
        return horizontalTranslatable || verticalTranslatable;
    }

    public boolean isHorizontalTranslatable() {
        return horizontalTranslatable;
    }

    public void setHorizontalTranslatable(boolean value) {
        horizontalTranslatable = value;
    }

    public boolean isVerticalTranslatable() {
        return verticalTranslatable;
    }

    public void setVerticalTranslatable(boolean value) {
        verticalTranslatable = value;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public void setRotatable(boolean value) {
        rotatable = value;
    }

    public boolean isScalable() {
        return scalable;
    }

    public void setScalable(boolean value) {
        scalable = value;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean value) {
        selectable = value;
    }
}
