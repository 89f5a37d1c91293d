/*
 * A ViewGroup that holds ten image cells, placed three per row with the tenth centred below the
 * third row, to serve as an editable image password pad. Each cell is a LockItem that pairs an
 * ImageView with its bitmap, shape path and fill. Item setters rebuild that cell's
 * StickerDrawable, and the view-wide alpha, scale, border and overlay setters push their values
 * into the drawables that already exist. computeLayout runs inside onMeasure and fills in the item
 * centres that onLayout places cells around. When dragging is enabled, a long press lifts a cell
 * into a PopupWindow that follows the finger. Releasing over another cell swaps the two items and
 * their child views.
 */
package com.yy.only.base.diy.element.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.yy.only.base.R;

import app.install.ToastHelper;
import app.util.BitmapUtils;
import app.util.PathParser;
import app.util.ScreenUtils;
import app.util.StickerDrawable;

public class ImagePasswordLockView extends ViewGroup implements View.OnLongClickListener {
	public static final int TOP_MARGIN = ScreenUtils.dpToPx(18f);
	public static final int BOTTOM_MARGIN = ScreenUtils.dpToPx(18f);

	/**
	 * Default images in cell order. loadDefaultItems uses them for any width other than 74.
	 */
	public static final int[] IMAGE_RES_IDS = new int[] { R.drawable.image_lock_1, R.drawable.image_lock_2,
			R.drawable.image_lock_3, R.drawable.image_lock_4, R.drawable.image_lock_5, R.drawable.image_lock_6,
			R.drawable.image_lock_7, R.drawable.image_lock_8, R.drawable.image_lock_9, R.drawable.image_lock_10, };

	public Bitmap deleteIcon;

	public interface OnLockEventListener {

		public void onItemClick(int index);

		public void onViewClick();

		public void onItemChanged(int index);
	}

	public interface DragConditionListener {

		public boolean canDrag();
	}

	/**
	 * The array index is the slot position. Drag swaps move LockItem objects between entries, so
	 * an index names a slot, not a particular image.
	 */
	public LockItem[] items = new LockItem[10];

	public int cellRadius;

	public float alpha = 1;
	public float scale = 0.9f;
	public ImageView deleteButton;
	/**
	 * The slot the delete button is anchored to. While it is -1, onLayout does not place the
	 * button and setItemBitmap does not show it.
	 */
	public int deleteIndex = -1;
	public int overlayColor;
	public float borderWidth = 3f;
	/**
	 * loadDefaultItems replaces this during init through setBorderColor, which stores the colour
	 * with alpha 0x4E.
	 */
	public int borderColor = 0xFFFFFFFF;

	public OnLockEventListener listener;
	public DragConditionListener dragCondition;

	public PopupWindow popupWindow;

	/**
	 * True from an accepted long press until the next up or cancel. onInterceptTouchEvent returns
	 * it so that moves reach this view rather than the pressed cell.
	 */
	public boolean dragging = false;
	public boolean dragEnabled;
	public int dragIndex = -1;
	/**
	 * The popup size is copied from the first dragged cell when the popup is created and reused
	 * after that.
	 */
	public int popupWidth = 0;
	public int popupHeight = 0;

	public ImagePasswordLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImagePasswordLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImagePasswordLockView(Context context) {
		super(context);
		init();
	}

	/**
	 * deleteIcon must be decoded before the first measure, because computeLayout reads its height.
	 * Each cell's index is captured in a final local for its click callback and stored as a tag
	 * for onLongClick.
	 */
	public final void init() {
		deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.delete);
		for (int i = 0; i < 10; i++) {
			final int index = i;
			items[i] = new LockItem();
			items[i].imageView = new ImageView(getContext());
			addView(items[i].imageView);
			items[i].imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(index);
					}
				}
			});
			items[i].imageView.setTag(i);
			items[i].imageView.setOnLongClickListener(this);
		}

		deleteButton = new ImageView(getContext());
		deleteButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		deleteButton.setScaleType(ImageView.ScaleType.CENTER);
		deleteButton.setImageBitmap(deleteIcon);
		deleteButton.setVisibility(View.INVISIBLE);

		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With two or fewer images left, a toast is shown and nothing is cleared. For
				// example, with 2 images both stay.
				if (countImages() <= 2) {
					ToastHelper.getInstance().showResToast(getContext(), R.string.cannot_hide_image_tips,
							Toast.LENGTH_SHORT);
					return;
				}
				// Clearing the bitmap turns the cell into the add placeholder.
				setItemBitmap(deleteIndex, null, false);
				deleteButton.setVisibility(View.INVISIBLE);
			}
		});

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewClick();
				}
			}
		});

		// loadDefaultItems only checks for the value 74, so 148 picks the per-cell default images.
		loadDefaultItems(148);
	}

	/**
	 * 设置是否允许拖动图片
	 */
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
		for (LockItem item : items) {
			item.imageView.invalidate();
		}
	}

	public void setDragCondition(DragConditionListener condition) {
		this.dragCondition = condition;
	}

	public final Bitmap scaleBitmap(Bitmap bitmap) {
		// The size limit is about 20.83% of the screen width. For example, a width of 1080 gives
		// 225.
		final int maxSize = Math.round(0.2083f * ScreenUtils.getScreenWidth());

		if (bitmap != null) {
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();

			if (bw > maxSize || bh > maxSize) {
				// The ratio comes from the tighter side, so the aspect ratio is kept. For example,
				// 450x300 with a limit of 225 gives min(0.5, 0.75) = 0.5, so 225x150. A null
				// bitmap, or one already within the limit, is returned unchanged.
				float ratio = Math.min(1f * maxSize / bw, 1f * maxSize / bh);
				return BitmapUtils.scaleBitmap(bitmap, ratio);
			}
		}
		return bitmap;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);

		// The radius and centres must be set before the children are measured, because each cell
		// is measured at exactly 2 * cellRadius.
		computeLayout(maxWidth);

		final int iwms = View.MeasureSpec.makeMeasureSpec(cellRadius * 2, View.MeasureSpec.EXACTLY);
		for (LockItem item : items) {
			item.imageView.measure(iwms, iwms);
		}
		// The height is four rows of cells plus three gaps of 16% of a cell's diameter plus both
		// margins. For example, a radius of 50 gives 400 + 48 + margins. The width is taken from
		// the spec whatever its mode.
		int maxHeight = cellRadius * 2 * 4 + (int) (cellRadius * 2 * 0.16f) * 3 + TOP_MARGIN + BOTTOM_MARGIN;

		final int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		deleteButton.measure(ms, ms);
		setMeasuredDimension(maxWidth, maxHeight);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		for (LockItem item : items) {
			// Each cell is laid out as a square with a side of 2 * cellRadius around its centre.
			item.imageView.layout(item.centerX - cellRadius, item.centerY - cellRadius, item.centerX + cellRadius,
					item.centerY + cellRadius);
		}

		if (deleteIndex != -1) {
			// The delete button is centred on the top-right corner of its anchor cell's square.
			int dcx = items[deleteIndex].centerX + cellRadius;
			int dcy = items[deleteIndex].centerY - cellRadius;

			deleteButton.layout(dcx - deleteButton.getMeasuredWidth() / 2, dcy - deleteButton.getMeasuredHeight() / 2,
					dcx + deleteButton.getMeasuredWidth() / 2, dcy + deleteButton.getMeasuredHeight() / 2);
		}
	}

	public boolean hasImage(int index) {
		return items[index].bitmap != null;
	}

	public boolean isFixed(int index) {
		return items[index].fixed;
	}

	public void setListener(OnLockEventListener listener) {
		this.listener = listener;
	}

	/**
	 * 计算子view的偏移
	 */
	public final void computeLayout(int width) {
		// A cell's diameter is 20.83% of the width. For example, a width of 1000 gives a radius of
		// round(104.15) = 104.
		int newRadius = Math.round(0.2083f * width / 2);

		if (cellRadius != newRadius) {
			cellRadius = newRadius;
		}

		// The first column starts 12% of the width in, and columns are 6.7% of the width apart.
		// For width 1000 that gives left = 120 + 104 = 224 and a step of 208 + 67 = 275, so the
		// centres are at 224, 499 and 774.
		int paddingH = Math.round(0.12f * width);
		int paddingVInner = Math.round(cellRadius * 2 * 0.16f);

		int left = paddingH + cellRadius;
		// Half of the delete icon's height is left above the first row, so a button centred on a
		// top corner stays inside the view.
		int top = cellRadius + deleteIcon.getHeight() / 2;

		int paddingH2 = Math.round(0.067f * width);

		for (int i = 0; i < 10; i++) {
			// i / 3 gives the row and i % 3 the column. This places index 9 at row 3, column 0,
			// which the lines after the loop then override.
			int r = i / 3;
			int c = i % 3;
			items[i].centerX = left + c * (cellRadius * 2 + paddingH2);
			items[i].centerY = top + r * (cellRadius * 2 + paddingVInner);
		}
		// The tenth cell is moved to the middle column of the fourth row.
		items[9].centerX = left + cellRadius * 2 + paddingH2;
		items[9].centerY = top + (cellRadius * 2 + paddingVInner) * 3;
	}

	public void clearSelection() {
		for (LockItem item : items) {
			item.imageView.setSelected(false);
		}
	}

	public void setItemsActivated(boolean activated) {
		for (LockItem item : items) {
			item.imageView.setActivated(activated);
		}
	}

	public void setItemFill(int index, int color) {
		// A fill is only applied to fixed cells that hold a bitmap. Any other call is ignored and
		// nothing is stored.
		if (items[index].fixed && items[index].bitmap != null) {
			items[index].fill = color;
			Drawable d = items[index].imageView.getDrawable();
			if (d instanceof StickerDrawable) {
				((StickerDrawable) d).setColor(color);
			}
		}
	}

	public void setItemShape(int i, Bitmap bitmap, String path) {
		// A custom-shape cell takes overlayColor and the current border instead of its own fill.
		// If the bitmap is null, the ImageView keeps its old drawable even though the item's
		// bitmap becomes null. The listener is notified in either case.
		bitmap = scaleBitmap(bitmap);
		items[i].bitmap = bitmap;
		items[i].customShape = true;
		items[i].path = path;
		items[i].fixed = false;
		items[i].fill = 0;
		items[i].bounds = new RectF();
		items[i].shapePath = PathParser.parse(path, items[i].bounds);

		if (bitmap != null) {
			StickerDrawable d = new StickerDrawable(items[i].bitmap, 12.5f,
					overlayColor, items[i].shapePath, items[i].bounds, borderWidth, borderColor, false, getItemScale());
			d.setOpacity(alpha);
			items[i].imageView.setImageDrawable(d);
		}

		if (listener != null) {
			listener.onItemChanged(i);
		}
	}

	/**
	 * 加载默认的锁屏图片
	 */
	public void loadDefaultItems(int viewWidth) {
		// These reset the shared style fields first, so every drawable built below picks up the
		// defaults.
		setBorderWidth(3f);
		setBorderColor(0xFFFFFFFF);
		setScale(0.9f);
		for (int i = 0; i < 10; i++) {
			// With dragging disabled, this makes each cell visible. It does nothing otherwise.
			setItemVisible(i, true);
			final int padding = getResources().getDimensionPixelSize(R.dimen.selected_lock_item_border_width);
			items[i].imageView.setPadding(padding, padding, padding, padding);
			items[i].imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			items[i].imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			items[i].imageView.setBackgroundResource(R.drawable.image_lock_item_bg_selector);
			// Width 74 gives every cell the same default image with a shape path. Any other width
			// gives each cell its own plain image from IMAGE_RES_IDS.
			if (viewWidth == 74) {
				setItemShape(i, BitmapFactory.decodeResource(getResources(), R.drawable.pattern_image_default), "0 0 200 200\n"
						+ "\tR100,100,100z");
			} else {
				setItemBitmap(i, BitmapFactory.decodeResource(getResources(), IMAGE_RES_IDS[i]), false);
			}
		}

	}

	public void setItemVisible(int i, boolean visible) {
		// Hiding clears the bitmap. Visibility itself only changes while dragging is disabled, so
		// with dragging on a hidden cell shows the add placeholder.
		if (!visible) {
			setItemBitmap(i, null, false);
		}
		if (!dragEnabled) {
			items[i].imageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setItemBitmap(int i, Bitmap bitmap, boolean fixed) {
		bitmap = scaleBitmap(bitmap);
		items[i].bitmap = bitmap;
		items[i].customShape = false;
		items[i].fixed = fixed;
		// Non-fixed cells lose their fill. Fixed cells keep the previous fill, and it is passed
		// into the new drawable.
		if (!items[i].fixed) {
			items[i].fill = 0;
		}
		// This clears the shape data so the cell draws as a plain image.
		items[i].path = "";
		items[i].bounds = new RectF();
		items[i].shapePath = null;

		if (bitmap != null) {
			StickerDrawable d = new StickerDrawable(items[i].bitmap, 12.5f,
					items[i].fill, false, getItemScale());
			d.setOpacity(alpha);
			items[i].imageView.setImageDrawable(d);
		} else {
			items[i].imageView.setImageDrawable(getResources().getDrawable(R.drawable.lock_item_add_bg));
		}

		// The delete button is only shown again when an image is set and an anchor slot exists.
		if (bitmap != null && deleteIndex != -1) {
			deleteButton.setVisibility(View.VISIBLE);
		}

		if (listener != null) {
			listener.onItemChanged(i);
		}
	}

	public Bitmap getItemBitmap(int i) {
		return items[i].bitmap;
	}

	public Bitmap getItemImage(int i) {
		return items[i].bitmap;
	}

	/**
	 * Reads slot 0 only.
	 */
	public String getShapePath() {
		return items[0].path;
	}

	public int getItemFill(int i) {
		return items[i].fill;
	}

	/**
	 * Takes screen coordinates. One rectangle runs from the top-left of slot 0 to the bottom-right
	 * of slot 8, covering the 3x3 grid, and a second covers slot 9.
	 */
	public boolean isInDeleteArea(int x, int y) {
		int[] location = new int[2];
		items[0].imageView.getLocationOnScreen(location);
		int[] location2 = new int[2];
		items[8].imageView.getLocationOnScreen(location2);

		Rect r = new Rect(location[0], location[1], location2[0] + 2 * cellRadius, location2[1] + 2 * cellRadius);

		int[] location3 = new int[2];
		items[9].imageView.getLocationOnScreen(location3);

		Rect r2 = new Rect(location3[0], location3[1], location3[0] + 2 * cellRadius, location3[1] + 2 * cellRadius);

		return r.contains(x, y) || r2.contains(x, y);
	}

	public void setItemSelected(int i) {
		items[i].imageView.setSelected(true);
	}

	public void setBorderColor(int color) {
		// The caller's alpha is dropped and replaced with 0x4E (78 of 255). getBorderColor hands
		// back only the opaque RGB. Only custom-shape drawables are updated.
		borderColor = Color.argb(0x4E, Color.red(color), Color.green(color), Color.blue(color));
		for (LockItem item : items) {
			if (item.customShape) {
				Drawable d = item.imageView.getDrawable();
				if (d instanceof StickerDrawable) {
					((StickerDrawable) d).setBorderColor(borderColor);
				}
			}
		}
	}

	public int getBorderColor() {
		return Color.rgb(Color.red(borderColor), Color.green(borderColor), Color.blue(borderColor));
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		for (LockItem item : items) {
			if (item.customShape) {
				Drawable d = item.imageView.getDrawable();
				if (d instanceof StickerDrawable) {
					((StickerDrawable) d).setBorderWidth(borderWidth);
				}
			}
		}
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Only empty cells are affected. Cells with images keep their drawables.
	 */
	public void setAddIconVisible(boolean visible) {
		for (LockItem item : items) {
			if (item.bitmap == null) {
				item.imageView.setImageDrawable(visible ? getResources().getDrawable(R.drawable.lock_item_add_bg)
						: null);
			}
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
		// 映射到 0.2 ~ 1
		float s = 0.2f + 0.8f * scale;
		// For example, a scale of 0.9 gives a size ratio of 0.92 on every sticker drawable.
		for (LockItem item : items) {
			Drawable d = item.imageView.getDrawable();
			if (d instanceof StickerDrawable) {
				((StickerDrawable) d).setSizeRatio(s);
			}
		}
	}

	public final float getItemScale() {
		return (0.2f + 0.8f * scale);
	}

	public float getScale() {
		return scale;
	}

	public int getOverlayColor() {
		return overlayColor;
	}

	public float getImageAlpha() {
		return alpha;
	}

	public void setImageAlpha(float alpha) {
		// Existing drawables are updated here. Drawables built later read the field.
		this.alpha = alpha;
		for (LockItem item : items) {
			Drawable d = item.imageView.getDrawable();
			if (d instanceof StickerDrawable) {
				((StickerDrawable) d).setOpacity(alpha);
			}
		}
	}

	public void setOverlayColor(int overlayColor) {
		this.overlayColor = overlayColor;
		// Only custom-shape cells take the overlay. Fixed plain cells keep the colour set through
		// setItemFill.
		for (LockItem item : items) {
			if (item.customShape) {
				Drawable d = item.imageView.getDrawable();
				if (d instanceof StickerDrawable) {
					((StickerDrawable) d).setColor(overlayColor);
				}
			}
		}
	}

	public final int countImages() {
		int result = 0;
		for (int i = 0; i < 10; i++) {
			if (items[i].bitmap != null) {
				result++;
			}
		}
		return result;
	}

	@Override
	public boolean onLongClick(View v) {
		// A drag starts only when no condition is set or the condition allows it, and dragEnabled
		// is true. Otherwise this returns false and the normal click handling goes on. The tag
		// holds the slot index, and bindItemListeners refreshes it after swaps.
		if (dragCondition == null || dragCondition.canDrag()) {
			int i = (Integer) v.getTag();
			if (!dragEnabled) {
				return false;
			}
			dragging = true;
			dragIndex = i;
			showDragPopup(v, i);
			return true;
		}
		return false;
	}

	// 1 为自定义形状，0 为普通图片
	public int getItemKind(int index) {
		return items[index].customShape ? 1 : 0;
	}

	/**
	 * fixed marks a plain image whose fill can be set. customShape marks a cell drawn through
	 * shapePath, which is parsed from path with bounds filled in.
	 */
	public class LockItem {
		public ImageView imageView;
		public Bitmap bitmap;
		public int centerX;
		public int centerY;
		public boolean fixed;
		public int fill;
		public boolean customShape;
		public String path;
		public Path shapePath;
		public RectF bounds;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					// Raw coordinates feed the popup position, while ACTION_UP hit-tests in view
					// coordinates.
					int x = (int) ev.getRawX();
					int y = (int) ev.getRawY();
					updatePopupPosition(x, y);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (dragging) {
					// A release outside every cell (-1) or back on the source slot ends the drag
					// with no change.
					int hit = hitTestItem(ev.getX(), ev.getY());
					if (hit != dragIndex && hit >= 0 && hit < items.length) {
						// After the items are swapped, their image views are removed and re-added
						// at the new slot indices so that child order matches array order. The
						// listeners are rebound because the click closures and tags still hold the
						// old indices.
						LockItem t = items[dragIndex];
						items[dragIndex] = items[hit];
						items[hit] = t;
						removeView(t.imageView);
						removeView(items[dragIndex].imageView);
						addViewAt(items[dragIndex].imageView, dragIndex);
						addViewAt(t.imageView, hit);
						bindItemListeners();
						// The hit slot now holds the dragged item, whose view was dimmed to 0.5,
						// so its alpha is restored here.
						items[hit].imageView.setAlpha(1f);
					}
					dismissPopup();
					dragging = false;
					dragIndex = -1;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				dismissPopup();
				dragging = false;
				dragIndex = -1;
				break;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Up and cancel clear the drag and let the children handle the event. Otherwise events are
		// intercepted only while a drag is active.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dismissPopup();
				dragging = false;
				dragIndex = -1;
				return false;
		}
		return dragging;
	}

	public final void bindItemListeners() {
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			items[i].imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(index);
					}
				}
			});
			items[i].imageView.setTag(i);
			items[i].imageView.setOnLongClickListener(this);
		}
	}

	public final void addViewAt(View v, int index) {
		// addView with an index needs the index to be no larger than the child count. A larger
		// index appends instead.
		if (index > getChildCount()) {
			addView(v);
		} else {
			addView(v, index);
		}
	}

	public final int hitTestItem(float x, float y) {
		for (int i = 0; i < items.length; i++) {
			LockItem item = items[i];
			int l = item.imageView.getLeft();
			int r = item.imageView.getRight();
			int t = item.imageView.getTop();
			int b = item.imageView.getBottom();
			// The comparisons are strict, so a point exactly on a cell edge misses. The first cell
			// that contains the point wins, and -1 means none does.
			if (x > l && x < r && y > t && y < b) {
				return i;
			}
		}
		return -1;
	}

	public final void updatePopupPosition(int x, int y) {
		if (popupWindow != null) {
			// Centres the popup on the finger. For example, a 200x200 popup at (500,800) goes to
			// (400,700).
			int px = x - popupWidth / 2;
			int py = y - popupHeight / 2;
			popupWindow.update(px, py, popupWidth, popupHeight);
		}
	}

	/**
	 * @param v the view which starts the drag
	 * @param i the item index
	 */
	public final void showDragPopup(View v, int i) {
		// The popup is created once and sized from the view that started the first drag.
		if (popupWindow == null) {
			createPopup(v);
		}

		// The source cell is dimmed while dragging. dismissPopup restores it.
		items[i].imageView.setAlpha(0.5f);

		ImageView iv = (ImageView) popupWindow.getContentView().findViewById(R.id.iv_lock_image);
		iv.setImageBitmap(createDragBitmap(i));
		// The drag image is shown 10% larger than the cell.
		iv.setScaleX(1.1f);
		iv.setScaleY(1.1f);

		int[] pos = new int[2];
		v.getLocationInWindow(pos);
		popupWindow.showAtLocation(ImagePasswordLockView.this, Gravity.NO_GRAVITY, pos[0], pos[1]);
	}

	public final Bitmap createDragBitmap(int i) {
		// An empty cell yields null, so the popup shows no image.
		if (items[i].bitmap == null) {
			return null;
		}
		Bitmap bitmap = items[i].bitmap;
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		// The image fits the cell minus the inset on each side, times the item scale. For example,
		// with a cell of 208, an inset of 20 and a scale of 0.92, the target is 154.56. A 200x100
		// bitmap then scales by min(0.7728, 1.5456), giving 154x77. Each side is at least 10
		// pixels.
		final int inset = (int) (12.5f + getResources().getDimensionPixelSize(R.dimen.selected_lock_item_border_width));
		final int availableW = items[i].imageView.getWidth() - 2 * inset;
		final int availableH = items[i].imageView.getHeight() - 2 * inset;
		final float scale = Math.min((1f * availableW * getItemScale()) / w, (1f * availableH * getItemScale()) / h);
		final int newW = (int) Math.max((w * scale), 10);
		final int newH = (int) Math.max((h * scale), 10);
		Bitmap newBitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Path path = items[i].customShape ? items[i].shapePath : null;
		RectF bounds = items[i].customShape ? items[i].bounds : null;
		// Custom shapes use overlayColor, fixed plain cells their own fill, and other cells none.
		// Alpha is converted from the 0 to 1 range to 0 to 255.
		int fill = items[i].customShape ? overlayColor : (items[i].fixed ? items[i].fill : 0);
		BitmapUtils.drawBitmap(canvas, bitmap, new RectF(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), 1f,
				fill, path, bounds, borderWidth, borderColor, false, (int) (alpha * 0xFF));
		// Detaches the bitmap from the canvas once drawing is done.
		canvas.setBitmap(null);
		return newBitmap;
	}

	public final void createPopup(View v) {
		popupWindow = new PopupWindow();
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.window_drag_image_password_lock, null);
		popupWidth = v.getWidth();
		popupHeight = v.getHeight();
		popupWindow.setWidth(popupWidth);
		popupWindow.setHeight(popupHeight);
		popupWindow.setContentView(contentView);
	}

	public final void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Callers reset dragIndex only after this call, so the dimmed cell can still be found and
		// restored.
		if (dragIndex >= 0) {
			items[dragIndex].imageView.setAlpha(1f);
		}
	}
}
