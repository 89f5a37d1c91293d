/*
 * Shows an icon that the user drags across the lock screen; once the element has moved far enough,
 * a second icon appears, and lifting the finger then reports the password "DragLock" to the
 * listener. Touches reach onTouchEvent through the container listener returned by
 * getTouchEventHandler, after isTouchInside has decided on ACTION_DOWN whether the touch began on
 * the element; isTouching is the flag that both methods and isOperating read. Each icon is a
 * StickerDrawable built either as a plain bitmap, tinted when mono, or as a masked image with a
 * border and a colour. The flags, colours and size ratios kept in fields are what save writes and
 * what restore replays through the same setters. beginDrag and endDrag form a pair that centres
 * the element and later puts it back at its saved offset.
 */
package app.diy.element.lock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.diy.ElementView;
import com.yy.only.base.diy.ElementViewContainer;
import com.yy.only.diy.model.DragLockElementModel;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;

import app.diy.element.Stage;
import app.diy.element.ViewModelBinder;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.FilePaths;
import app.util.ScreenUtils;
import app.util.StickerDrawable;

import java.util.Map;
import java.util.Set;

public class DragLockElement extends LockElement implements ElementViewContainer.ElementViewContainerListener {

	public View dragLockView;
	public LinearLayout sourceLayout;
	public LinearLayout destLayout;
	public ImageView sourceImage;
	public ImageView destImage;

	public Bitmap sourceBitmap;
	public Bitmap destBitmap;
	/**
	 * True for a masked image, as set by setSourceMaskImage; border, multi-colour and mask
	 * settings only take effect then, while the shader colour needs this false and isSourceMono
	 * true. The dest flags follow the same rules.
	 */
	public boolean isSourceImage;
	public boolean isDestImage;
	public boolean isSourceMono;
	public boolean isDestMono;
	public int sourceShaderColor;
	public int destShaderColor;
	public float sourceSizeRatio;
	public float destSizeRatio;

	/**
	 * Multi-colour, border and mask path belong to the masked-image mode; a plain image stores an
	 * empty mask path.
	 */
	public int sourceMultiColor;
	public float sourceBorderWidth = 1.5f;
	public int sourceBorderColor = 0xffffffff;
	public String sourceMaskPath;
	public int destMultiColor;
	public float destBorderWidth = 1.5f;
	public int destBorderColor = 0xffffffff;
	public String destMaskPath;

	public TextView sourceTitle;
	public TextView destTitle;

	/**
	 * Element offsets captured at ACTION_DOWN. Offsets are measured from the stage centre, so 0,0
	 * puts the element in the middle, and animateToOrigin returns here.
	 */
	public int originX;
	public int originY;
	/**
	 * Touch-down coordinates, subtracted from later move coordinates to get the finger's travel.
	 */
	public float touchDownX;
	public float touchDownY;
	/**
	 * Becomes true once a move takes the element at least dragThreshold from the origin and stays
	 * true until the next ACTION_DOWN; ACTION_UP only unlocks when it is set.
	 */
	public boolean isDragging;
	public float dragThreshold;
	/**
	 * Id of the pointer being followed, or -1 after the gesture ends so that ACTION_MOVE is
	 * ignored.
	 */
	public int pointerId;
	public int iconSize;
	/**
	 * Set by isTouchInside on ACTION_DOWN and cleared on up, on cancel or when the tracked pointer
	 * lifts; onTouchEvent returns it.
	 */
	public boolean isTouching = false;
	/**
	 * Offsets stored by beginDrag and put back by endDrag.
	 */
	public int savedX, savedY;
	/**
	 * Area the element's centre may move in during a drag; created lazily as the whole stage on
	 * the first move.
	 */
	public Rect dragBounds;
	/**
	 * Scratch rectangle reused on each move so that no Rect is allocated per event.
	 */
	public Rect insetBounds = new Rect();

	public DragLockElement(Context context) {
		super(context, 38);
		LayoutInflater inflater = LayoutInflater.from(context);
		dragLockView = inflater.inflate(R.layout.drag_lock_layout, null);
		sourceLayout = (LinearLayout) dragLockView.findViewById(R.id.drag_lock_source);
		destLayout = (LinearLayout) dragLockView.findViewById(R.id.drag_lock_dest);
		sourceImage = (ImageView) dragLockView.findViewById(R.id.drag_lock_source_image);
		destImage = (ImageView) dragLockView.findViewById(R.id.drag_lock_dest_image);
		sourceTitle = (TextView) dragLockView.findViewById(R.id.drag_lock_source_title);
		destTitle = (TextView) dragLockView.findViewById(R.id.drag_lock_dest_title);
		sourceImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		destImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// The padding equals the border width of a selected lock item, leaving that much room
		// around each icon on all four sides.
		int padding = getResources().getDimensionPixelSize(R.dimen.selected_lock_item_border_width);
		sourceImage.setPadding(padding, padding, padding, padding);
		destImage.setPadding(padding, padding, padding, padding);

		// Consumes every touch that reaches the inflated root so the event goes no further up;
		// dragging itself is handled in onTouchEvent.
		dragLockView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// At rest only the source icon shows; the destination appears when a drag passes the
		// threshold or in beginDrag, which also shows both titles.
		destLayout.setVisibility(View.GONE);
		sourceTitle.setVisibility(View.GONE);
		destTitle.setVisibility(View.GONE);

		// initLayout sizes the image views and installs the default drawables, so it runs after
		// the views are found.
		initLayout();
		setContentView(dragLockView);
		// The editor may move the element but not scale or rotate it.
		setSelectable(true);
		setRemovable(true);
		setHorizontalTranslatable(true);
		setVerticalTranslatable(true);
		setScalable(false);
		setRotatable(false);
		showSourceView();
	}

	// The lock loaders pass the selected lock layout; the drag lock has only the one layout.
	public DragLockElement(Context context, int layoutId) {
		this(context);
	}

	public final void initLayout() {
		// Fallback params so that the size can be written below even if the inflated view has
		// none.
		if (sourceImage.getLayoutParams() == null) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
			sourceImage.setLayoutParams(lp);
		}
		if (destImage.getLayoutParams() == null) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
			destImage.setLayoutParams(lp);
		}
		// The icon side is 32% of the screen width, truncated: on a 1080 px screen that is 345 px.
		// A drag must also travel 345 px to count, since dragThreshold takes the same value.
		iconSize = (int) (ScreenUtils.getScreenWidth() * 0.32f);
		dragThreshold = iconSize;

		ViewGroup.LayoutParams lp = sourceImage.getLayoutParams();
		lp.width = iconSize;
		lp.height = iconSize;
		sourceImage.requestLayout();

		lp = destImage.getLayoutParams();
		lp.width = iconSize;
		lp.height = iconSize;
		destImage.requestLayout();

		// Ratios are set before the images because setSourceImage and setDestImage pass the stored
		// ratio into each new StickerDrawable.
		setSourceSizeRatio(0.75f);
		setDestSizeRatio(0.75f);

		// The default icons are loaded as mono, so they are drawn with the current shader colour.
		setSourceImage(
				BitmapFactory.decodeResource(getResources(), R.drawable.image_lock_1), true);
		setDestImage(
				BitmapFactory.decodeResource(getResources(), R.drawable.image_lock_2), true);
	}

	// Hides the destination and titles again and moves the element back to its saved position.
	public void endDrag() {
		destLayout.setVisibility(View.GONE);
		sourceTitle.setVisibility(View.GONE);
		destTitle.setVisibility(View.GONE);
		// Clears the activated and selected states that beginDrag set, so both layouts render
		// normally again.
		sourceLayout.setActivated(false);
		destLayout.setActivated(false);
		sourceLayout.setSelected(false);
		destLayout.setSelected(false);
		getElementView().setOffsetX(savedX);
		getElementView().setOffsetY(savedY);
	}

	public int getDestBorderColor() {
		return destBorderColor;
	}

	public float getDestBorderWidth() {
		return destBorderWidth;
	}

	public int getDestShaderColor() {
		return destShaderColor;
	}

	/**
	 * Encodes the dest mode: 1 for a mono plain bitmap, 3 for a masked image and 2 for a coloured
	 * plain bitmap. Mono is checked first, but the setters never leave both flags true. save
	 * stores its own 1 or 0 instead of this value.
	 */
	public int getDestImageFlag() {
		if (isDestMono) {
			return 1;
		}
		if (isDestImage) {
			return 3;
		}
		return 2;
	}

	public float getDestSizeRatio() {
		return destSizeRatio;
	}

	public View getDestView() {
		return destLayout;
	}

	public int getIconSize() {
		return iconSize;
	}

	public int getSourceBorderColor() {
		return sourceBorderColor;
	}

	public float getSourceBorderWidth() {
		return sourceBorderWidth;
	}

	public int getSourceShaderColor() {
		return sourceShaderColor;
	}

	/**
	 * Same encoding as getDestImageFlag, applied to the source icon.
	 */
	public int getSourceImageFlag() {
		if (isSourceMono) {
			return 1;
		}
		if (isSourceImage) {
			return 3;
		}
		return 2;
	}

	public float getSourceSizeRatio() {
		return sourceSizeRatio;
	}

	public View getSourceView() {
		return sourceLayout;
	}

	public boolean isDestImage() {
		return isDestImage;
	}

	public boolean isSourceImage() {
		return isSourceImage;
	}

	/**
	 * Restores the resting look: source shown, destination hidden and the pressed state cleared on
	 * both icons. The titles are left as they are.
	 */
	public final void showSourceView() {
		sourceLayout.setVisibility(View.VISIBLE);
		destLayout.setVisibility(View.GONE);
		sourceImage.setPressed(false);
		destImage.setPressed(false);
	}

	public void setDestBorderColor(int color) {
		// Border settings only apply to a masked image; in plain-bitmap mode the call changes
		// nothing, not even the modified flag. The width setter below and the source versions
		// follow the same rule.
		if (isDestImage) {
			destBorderColor = color;
			Drawable drawable = destImage.getDrawable();
			if (drawable instanceof StickerDrawable) {
				((StickerDrawable) drawable).setBorderColor(color);
			}
			setModified(true);
		}
	}

	public void setDestBorderWidth(float width) {
		if (isDestImage) {
			destBorderWidth = width;
			Drawable drawable = destImage.getDrawable();
			if (drawable instanceof StickerDrawable) {
				((StickerDrawable) drawable).setBorderWidth(width);
			}
			setModified(true);
		}
	}

	/**
	 * The tint applies only to a plain mono bitmap; a masked image or a coloured bitmap ignores
	 * it.
	 */
	public void setDestShaderColor(int color) {
		if (!isDestImage) {
			if (isDestMono) {
				destShaderColor = color;
				Drawable drawable = destImage.getDrawable();
				if (drawable instanceof StickerDrawable) {
					((StickerDrawable) drawable).setColor(color);
				}
				setModified(true);
			}
		}
	}

	/**
	 * Switches the dest to a plain bitmap. A mono bitmap keeps the current shader colour as its
	 * tint, while a coloured one resets it to 0 and is drawn untinted. The mask path becomes
	 * empty, and a fresh drawable replaces the old one, so any border or colour set on the old
	 * drawable is gone.
	 */
	public void setDestImage(Bitmap bitmap, boolean isMono) {
		destBitmap = bitmap;
		isDestImage = false;
		isDestMono = isMono;
		if (!isMono) {
			destShaderColor = 0;
		}

		destMaskPath = "";

		destImage.setImageDrawable(
				new StickerDrawable(destBitmap, 7.5F, (isMono ? destShaderColor : 0), null, null, 0, 0,
						false, destSizeRatio));
		setModified(true);
	}

	/**
	 * Multi-colour and shader colour both end up in StickerDrawable.setColor; which of the two the
	 * drawable holds depends on the mode.
	 */
	public void setDestMultiColor(int color) {
		if (isDestImage) {
			destMultiColor = color;
			Drawable drawable = destImage.getDrawable();
			if (drawable instanceof StickerDrawable) {
				((StickerDrawable) drawable).setColor(color);
			}
			setModified(true);
		}
	}

	/**
	 * Switches the dest to a masked image. It clears mono and the shader colour and builds the
	 * drawable from the stored multi-colour, border width and border colour, so those fields must
	 * be set before the call or applied again after it, as restore does.
	 */
	public void setDestMaskImage(Bitmap bitmap, String path) {
		destBitmap = bitmap;
		isDestImage = true;
		isDestMono = false;
		destShaderColor = 0;
		destMaskPath = path;
		destImage.setImageDrawable(
				new StickerDrawable(destBitmap, 7.5F, destMultiColor, path, destBorderWidth, destBorderColor,
						false, destSizeRatio));
		setModified(true);
	}

	/**
	 * Unlike the other setters this applies in every mode; when the view has no StickerDrawable
	 * yet, only the field changes and the next drawable built picks it up.
	 */
	public void setDestSizeRatio(float ratio) {
		destSizeRatio = ratio;
		Drawable drawable = destImage.getDrawable();
		if (drawable instanceof StickerDrawable) {
			((StickerDrawable) drawable).setSizeRatio(ratio);
		}
		setModified(true);
	}

	/**
	 * Called once a move passes dragThreshold; the source layout is hidden while the dest layout
	 * shows.
	 */
	public final void showDestView() {
		sourceLayout.setVisibility(View.GONE);
		destLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Same rules as setDestBorderColor, applied to the source icon; the source setters below
	 * mirror their dest versions in the same way.
	 */
	public void setSourceBorderColor(int color) {
		if (isSourceImage) {
			sourceBorderColor = color;
			Drawable drawable = sourceImage.getDrawable();
			if (drawable instanceof StickerDrawable) {
				((StickerDrawable) drawable).setBorderColor(color);
			}
			setModified(true);
		}
	}

	public void setSourceBorderWidth(float width) {
		if (isSourceImage) {
			sourceBorderWidth = width;
			Drawable drawable = sourceImage.getDrawable();
			if (drawable instanceof StickerDrawable) {
				((StickerDrawable) drawable).setBorderWidth(width);
			}
			setModified(true);
		}
	}

	public void setSourceShaderColor(int color) {
		if (!isSourceImage) {
			if (isSourceMono) {
				sourceShaderColor = color;
				Drawable drawable = sourceImage.getDrawable();
				if (drawable instanceof StickerDrawable) {
					((StickerDrawable) drawable).setColor(color);
				}
				setModified(true);
			}
		}
	}

	public void setSourceImage(Bitmap bitmap, boolean isMono) {
		sourceBitmap = bitmap;
		isSourceImage = false;
		isSourceMono = isMono;
		if (!isMono) {
			sourceShaderColor = 0;
		}

		sourceMaskPath = "";

		sourceImage.setImageDrawable(
				new StickerDrawable(sourceBitmap, 7.5F, (isMono ? sourceShaderColor : 0), null, null, 0, 0,
						false, sourceSizeRatio));
		setModified(true);
	}

	public void setSourceMultiColor(int color) {
		if (isSourceImage) {
			sourceMultiColor = color;
			Drawable drawable = sourceImage.getDrawable();
			if (drawable instanceof StickerDrawable) {
				((StickerDrawable) drawable).setColor(color);
			}
			setModified(true);
		}
	}

	public void setSourceMaskImage(Bitmap bitmap, String path) {
		sourceBitmap = bitmap;
		isSourceImage = true;
		isSourceMono = false;
		sourceShaderColor = 0;
		sourceMaskPath = path;
		sourceImage.setImageDrawable(
				new StickerDrawable(sourceBitmap, 7.5F, sourceMultiColor, path, sourceBorderWidth,
						sourceBorderColor, false, sourceSizeRatio));
		setModified(true);
	}

	public void setSourceSizeRatio(float ratio) {
		sourceSizeRatio = ratio;
		Drawable drawable = sourceImage.getDrawable();
		if (drawable instanceof StickerDrawable) {
			((StickerDrawable) drawable).setSizeRatio(ratio);
		}
		setModified(true);
	}

	/**
	 * Slides the element from its current offset back to the offset captured at ACTION_DOWN over
	 * 200 ms, easing out.
	 */
	public final void animateToOrigin() {
		int startX = getElementView().getOffsetX();
		int startY = getElementView().getOffsetY();

		// When the element is already at its origin, no animator is started, as after a tap
		// without movement.
		if (originX == startX && originY == startY) {
			return;
		}
		final int targetX = originX;
		final int targetY = originY;

		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(200);
		animator.setInterpolator(new DecelerateInterpolator(2f));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame blends linearly and truncates to int: going from x 100 to origin 0, v
				// 0.5 gives 50 and v 1 gives exactly 0.
				float v = (Float) animation.getAnimatedValue();
				final int currentX = (int) (startX + (targetX - startX) * v);
				final int currentY = (int) (startY + (targetY - startY) * v);
				getElementView().setOffsetX(currentX);
				getElementView().setOffsetY(currentY);
			}
		});
		animator.start();
	}

	/**
	 * Saves the current offset for endDrag, centres the element on the stage and shows the
	 * destination with both titles; endDrag undoes each of these changes.
	 */
	public void beginDrag() {
		savedX = getElementView().getOffsetX();
		savedY = getElementView().getOffsetY();

		getElementView().setOffsetX(0);
		getElementView().setOffsetY(0);

		destLayout.setVisibility(View.VISIBLE);
		sourceTitle.setVisibility(View.VISIBLE);
		destTitle.setVisibility(View.VISIBLE);
		sourceLayout.setActivated(true);
		destLayout.setActivated(true);
		sourceLayout.setSelected(true);
	}

	/**
	 * Receives container touches after isTouchInside. Returning isTouching keeps the gesture only
	 * while it began on the element.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// ACTION_DOWN only records state; it runs even when isTouching is false, but later
				// moves are then skipped.
				pointerId = event.getPointerId(event.getActionIndex());
				final float x = event.getX();
				final float y = event.getY();
				isDragging = false;

				touchDownX = x;
				touchDownY = y;
				// The touch-down offset is both the drag origin and the place animateToOrigin
				// returns to.
				originX = getElementView().getOffsetX();
				originY = getElementView().getOffsetY();
				sourceImage.setPressed(true);
				destImage.setPressed(true);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Moves are ignored unless the gesture began inside and its pointer is still
				// tracked.
				if (isTouching && pointerId != -1) {
					final float x = event.getX(event.findPointerIndex(pointerId));
					final float y = event.getY(event.findPointerIndex(pointerId));
					ElementView ev = getElementView();
					// Converts the centre-relative offset to stage coordinates and adds the
					// finger's travel since ACTION_DOWN.
					int newX = (int) (getStage().getWidth() / 2 + originX + (x - touchDownX));
					int newY = (int) (getStage().getHeight() / 2 + originY + (y - touchDownY));
					if (dragBounds == null) {
						dragBounds =
								new Rect(0, 0, getStage().getWidth(), getStage().getHeight());
					}
					// Shrinks the bounds by half the element size so that clamping the centre
					// keeps the whole view inside. For a stage 1080 wide, an element 400 wide,
					// origin 0 and a 600 px move right: 540+600=1140, clamped to 880, giving
					// offset 340.
					insetBounds.set(dragBounds);
					insetBounds.inset(ev.getWidth() / 2, ev.getHeight() / 2);
					newX = Math.min(Math.max(insetBounds.left, newX), insetBounds.right);
					newY = Math.min(Math.max(insetBounds.top, newY), insetBounds.bottom);
					// Back to centre-relative offsets before applying them.
					newX -= getStage().getWidth() / 2;
					newY -= getStage().getHeight() / 2;
					ev.setOffsetX(newX);
					ev.setOffsetY(newY);
					// Distance is measured on the clamped offsets: in the example above, 340 < 345
					// keeps the destination hidden. Once the threshold is reached, the switch
					// happens only once per gesture.
					if (!isDragging) {
						double dist =
								Math.sqrt((newX - originX) * (newX - originX) + (newY - originY) * (newY - originY));
						if (dist >= dragThreshold) {
							showDestView();
							isDragging = true;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// ACTION_UP after a drag unlocks and leaves the element where it is; an up without
				// a drag, or any cancel, shows the source view again and slides the element back.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					if (isDragging) {
						if (listener != null) {
							listener.onPasswordEntered("DragLock");
						}
					} else {
						showSourceView();
						animateToOrigin();
					}
				} else {
					showSourceView();
					animateToOrigin();
				}
				// Ending the gesture here makes this call return false, and later moves are
				// ignored until the next touch inside.
				isTouching = false;
				pointerId = -1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Only the lifting of the tracked pointer ends the gesture; other fingers lifting
				// are ignored.
				if (isTouching && pointerId == event.getPointerId(event.getActionIndex())) {
					isTouching = false;
					pointerId = -1;
					showSourceView();
					animateToOrigin();
				}
				break;
		}
		return isTouching;
	}

	/**
	 * Replays a saved model: geometry first, then each icon through the same setters the editor
	 * uses, then base state.
	 */
	@Override
	public void restore(Model model, BitmapLoader bl, Stage stage) {
		final DragLockElementModel lockModel = (DragLockElementModel) model;
		ViewModelBinder.restoreViewFromModel(getElementView(), lockModel, stage.getWidth(), stage.getHeight());

		// Bit 0 of the stored flag selects masked-image mode; save writes 1 or 0.
		isSourceImage = (lockModel.getSourceImageFlag() & 1) != 0;
		// The bitmap is requested at the image view's current size.
		Bitmap loadedSource = bl.loadBitmap(lockModel.getSourceImagePath(),
				sourceImage.getWidth(), sourceImage.getHeight());
		if (isSourceImage) {
			// The mask image is set first because the border and colour setters ignore calls
			// unless masked mode is on.
			setSourceMaskImage(loadedSource, lockModel.getSourceMaskPathString());
			setSourceBorderWidth(lockModel.getSourceBorderWidth());
			setSourceBorderColor(lockModel.getSourceBorderColor());
			setSourceMultiColor(lockModel.getSourceMultiColor());
		} else {
			// The tint setter runs after setSourceImage, which sets the mono flag that the setter
			// checks.
			setSourceImage(loadedSource, lockModel.isSourceImageMono());
			setSourceShaderColor(lockModel.getSourceShaderColor());
		}
		// The ratio is applied last so it reaches whichever drawable the branch built.
		setSourceSizeRatio(lockModel.getSourceSizeRatio());

		isDestImage = (lockModel.getDestImageFlag() & 1) != 0;
		Bitmap loadedDest = bl.loadBitmap(lockModel.getDestImagePath(),
				destImage.getWidth(), destImage.getHeight());
		if (isDestImage) {
			setDestMaskImage(loadedDest, lockModel.getDestMaskPathString());
			setDestBorderWidth(lockModel.getDestBorderWidth());
			setDestBorderColor(lockModel.getDestBorderColor());
			setDestMultiColor(lockModel.getDestMultiColor());
		} else {
			setDestImage(loadedDest, lockModel.isDestImageMono());
			setDestShaderColor(lockModel.getDestShaderColor());
		}
		setDestSizeRatio(lockModel.getDestSizeRatio());

		baseRestore(model);
	}

	@Override
	public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIds) {
		final DragLockElementModel model = new DragLockElementModel();
		// Geometry is stored relative to the stage size.
		ViewModelBinder.saveViewToModel(getElementView(), model, getStage().getWidth(), getStage().getHeight());
		// Both bitmaps go into the cache under a newly generated path on each save, and the model
		// records the path that addBitmap returns.
		model.setSourceImagePath(bitmapCache.addBitmap(sourceBitmap, FilePaths.newShapedImagePath()));
		model.setDestImagePath(bitmapCache.addBitmap(destBitmap, FilePaths.newShapedImagePath()));
		model.setSourceImageIsMono(isSourceMono);
		model.setDestImageIsMono(isDestMono);
		model.setSourceShaderColor(sourceShaderColor);
		model.setDestShaderColor(destShaderColor);
		model.setSourceSizeRatio(sourceSizeRatio);
		model.setDestSizeRatio(destSizeRatio);

		// Only 1 or 0 is stored here, not the 1/2/3 of getSourceImageFlag.
		model.setSourceImageFlag((isSourceImage ? 1 : 0));
		model.setSourceMaskPathString(sourceMaskPath);
		model.setSourceBorderWidth(sourceBorderWidth);
		model.setSourceBorderColor(sourceBorderColor);
		model.setSourceMultiColor(sourceMultiColor);
		model.setDestImageFlag((isDestImage ? 1 : 0));
		model.setDestMaskPathString(destMaskPath);
		model.setDestBorderWidth(destBorderWidth);
		model.setDestBorderColor(destBorderColor);
		model.setDestMultiColor(destMultiColor);
		baseSave(model);
		return model;
	}

	/**
	 * Fills warmBitmaps with the model's image paths mapped to the bitmaps this element already
	 * holds; a null map does nothing.
	 */
	@Override
	public void warmup(ElementModel model, Map<String, Bitmap> warmBitmaps) {
		if (warmBitmaps != null) {
			final DragLockElementModel dlem = (DragLockElementModel) model;
			warmBitmaps.put(dlem.getSourceImagePath(), sourceBitmap);
			warmBitmaps.put(dlem.getDestImagePath(), destBitmap);
		}
	}

	/**
	 * Returns to the resting look and slides back to the last touch-down offset.
	 */
	@Override
	public void refresh() {
		showSourceView();
		animateToOrigin();
	}

	/**
	 * Decides only on ACTION_DOWN whether the gesture belongs to this element, by testing the
	 * point strictly inside the element view's edges, so a touch on an edge counts as outside. For
	 * other actions it returns the stored result.
	 */
	@Override
	public boolean isTouchInside(MotionEvent event) {
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			event.getPointerId(event.getActionIndex());
			final float x = event.getX();
			final float y = event.getY();
			if (x > getElementView().getLeft() && x < getElementView().getRight() &&
					y > getElementView().getTop() && y < getElementView().getBottom()) {
				isTouching = true;
			} else {
				isTouching = false;
			}
		}
		return isTouching;
	}

	@Override
	public boolean isOperating() {
		// True while a touch that began inside is still in progress.
		return isTouching;
	}

	/**
	 * The container sends touches to this element through its listener interface.
	 */
	@Override
	public ElementViewContainer.ElementViewContainerListener getTouchEventHandler() {
		return this;
	}
}
