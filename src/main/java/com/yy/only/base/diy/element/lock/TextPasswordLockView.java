/*
 * Lays out ten circular password keys as a 3x3 grid plus one key centered in a fourth row. Each
 * key is a FrameLayout holding a ShimmerTextView label with a hidden EditText editor on top.
 * onMeasure derives the key radius and centers from the width, and onLayout places each key around
 * its center. Editing runs in three steps: showEditor copies the label into the editor and focuses
 * it, the editor's TextWatcher keeps one character and mirrors it into the label, and commitInput
 * accepts or restores it, with selectedIndex and pendingText carrying state between them. Style
 * setters store a value and push it to all ten keys.
 */
package com.yy.only.base.diy.element.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.yy.only.base.R;
import com.yy.only.base.view.ShimmerTextView;

import app.util.ScreenUtils;
import app.util.TypefaceManager;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

public class TextPasswordLockView extends ViewGroup {

	/**
	 * Space above the first row and below the last; both are added into the height computed in
	 * onMeasure.
	 */
	private static final int bottomPadding = ScreenUtils.dpToPx(18.0f);
	private static final int topPadding = ScreenUtils.dpToPx(18.0f);

	/**
	 * Single-state sets matched against the drawable state in ItemBackgroundDrawable.onStateChange
	 * to tell selected and pressed apart.
	 */
	private static final int[] selectedState = new int[] { android.R.attr.state_selected };
	private static final int[] pressedState = new int[] { android.R.attr.state_pressed };

	/**
	 * Receives the soft keyboard height found by polling in showEditorAndWatchKeyboard; it fires
	 * at most once per call, and only for a height above 50 px.
	 */
	public interface OnKeyboardHeightListener {
		/**
		 * 键盘显示监听
		 * 
		 * @param height
		 *            键盘高度
		 */
		void onKeyboardHeightDetected(int height);
	}

	/**
	 * container is the tappable circle, label shows the character, and editor covers it while
	 * editing. x and y are the key's center in this view's coordinates, set by computeLayout and
	 * read by onLayout.
	 */
	public class PasswordItem {
		public FrameLayout container;
		public ShimmerTextView label;
		public EditText editor;
		public int x, y;
	}

	private OnPasswordListener listener;

	/**
	 * computeLayout and setTexts use 10 directly, so the length must stay 10; keys 0-8 form the
	 * grid and key 9 sits bottom middle.
	 */
	private PasswordItem[] items = new PasswordItem[10];
	private int textColor = 0xffffffff;
	/**
	 * When drawn, this color's alpha is replaced with 78, so the default 0x00ffffff still shows a
	 * faint white ring.
	 */
	private int selectionColor = 0x00ffffff;
	private float itemScale = 0.9f;
	private int typefaceIndex = 0;
	private float textScale = 0.5f;
	private int bitmapAlpha = -1;
	Bitmap bitmap = null;
	/**
	 * Label text from before the current edit, put back by commitInput when the new input is
	 * rejected.
	 */
	private String pendingText = null;
	/**
	 * Key whose editor text changed since the last commitInput, or -1; the editor TextWatcher sets
	 * it, not showEditor itself.
	 */
	private int selectedIndex = -1;
	/**
	 * Half a key's side in px, recomputed in computeLayout; 0 until the first measure.
	 */
	private int itemRadius;
	private int itemPadding;
	/**
	 * The running keyboard-height poll; starting a new watch cancels it.
	 */
	private Subscription keyboardSubscription;

	public interface OnPasswordListener {
		void onCharacterEntered(int index);

		void onItemClick(int index);

		void onContainerClick();
	}

	public TextPasswordLockView(Context context) {
		super(context);
		initViews();
	}

	public TextPasswordLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public TextPasswordLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public void showEditor(int index) {
		showEditorAndWatchKeyboard(index, null);
	}

	/**
	 * index must be 0-9. Other keys' editors are hidden, but their selected state is left as it
	 * is.
	 */
	public void showEditorAndWatchKeyboard(int index, final OnKeyboardHeightListener listener) {
		// hide all
		for (int i = 0; i < items.length; i++) {
			if (i != index) {
				items[i].editor.setVisibility(View.INVISIBLE);
			}
		}

		// show editor
		selectItem(index);
		// Copying the label fires this editor's TextWatcher, which, unless index is already
		// selectedIndex, records index and the current label text for commitInput.
		items[index].editor.setText(items[index].label.getText());
		items[index].editor.setVisibility(View.VISIBLE);
		// Selecting all text makes the next typed character replace the old one; requestFocus then
		// triggers the focus listener that opens the soft keyboard.
		items[index].editor.setSelection(0, items[index].editor.getText().toString().length());
		items[index].editor.requestFocus();

		if (listener != null) {
			// listen to keyboard
			if (keyboardSubscription != null && !keyboardSubscription.isUnsubscribed()) {
				keyboardSubscription.unsubscribe();
			}

			// Ticks every 50 ms on the io scheduler and is handled on the main thread. Ticks 0-19
			// (about one second) read the keyboard height by reflection on a method looked up by
			// name. The first height above 50 px is reported and ends the poll, as do tick 20 and
			// any exception.
			keyboardSubscription = Observable.interval(50L, TimeUnit.MILLISECONDS, Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Long>() {
						@Override
						public void onNext(Long i) {
							if (i < 20) {
								try {
									final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
									Method method = imm.getClass().getDeclaredMethod("getInputMethodWindowVisibleHeight");
									int visibleHeight = (int) method.invoke(imm);
									if (visibleHeight > 50) {
										listener.onKeyboardHeightDetected(visibleHeight);
										unsubscribe();
									}
								} catch (Exception e) {
									e.printStackTrace();
									unsubscribe();
								}
							} else {
								unsubscribe();
							}
						}

						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							unsubscribe();
							e.printStackTrace();
						}
					});
		}
	}

	/**
	 * Screen coordinates of the container's top-left corner, as hitTestKeypad needs.
	 */
	private int[] getBoundLocation(FrameLayout frameLayout) {
		final int[] position = new int[2];
		frameLayout.getLocationOnScreen(position);
		return position;
	}

	/**
	 * Derives the radius and every key center from the width alone. At width 1080: left 129,
	 * radius 112, horizontalMargin 72, floatMargin 35. Column centers are then 241, 537 and 833,
	 * and rows are 259 px apart starting at topPadding + 112.
	 */
	private void computeLayout(int measuredWidth) {
		// 区域最左侧的x坐标
		int left = (int) (measuredWidth * 0.12f);

		// 区域第一行上侧的y坐标
		int top = topPadding;

		int radius = (int) (measuredWidth * 0.2083f / 2.0f);

		// Text size depends on the radius, so it is recomputed only when the radius changes.
		if (itemRadius != radius) {
			itemRadius = radius;
			setTextScale(textScale);
		}

		int horizontalMargin = (int) (measuredWidth * 0.067f);
		int floatMargin = (int) (radius * 2 * 0.16f);

		// 初始化x和y
		int x = 0, y = 0;
		x = left + radius;

		y = top + radius;

		// Row-major three-column placement; for key 9 this yields row 3, column 0, which the two
		// lines after the loop overwrite.
		for (int i = 0; i < 10; i++) {
			int row, col;

			row = i / 3;
			col = i % 3;
			items[i].x = x + col * (radius * 2 + horizontalMargin);
			items[i].y = y + row * (radius * 2 + floatMargin);
		}
		// 第十个按键放在最后一行的中间
		items[9].x = x + radius * 2 + horizontalMargin;
		items[9].y = y + (radius * 2 + floatMargin) * (3);
	}

	/**
	 * Only sets selected; the key stays selected until deselectAll or hideEditors, and a selected
	 * key draws a fully opaque inner disc.
	 */
	public void selectItem(int index) {
		items[index].container.setSelected(true);
	}

	/**
	 * Each container is redrawn because ItemBackgroundDrawable reads itemScale in draw.
	 */
	public void setItemScale(float scale) {
		itemScale = scale;
		for (PasswordItem item : items) {
			item.container.invalidate();
		}
	}

	public void setSelectionColor(int color) {
		selectionColor = color;
		for (PasswordItem item : items) {
			item.container.invalidate();
		}
	}

	public void setListener(OnPasswordListener listener) {
		this.listener = listener;
	}

	public void setBitmap(Bitmap bitmap, int alpha) {
		this.bitmapAlpha = alpha;
		this.bitmap = bitmap;
		// A null bitmap is only stored, and the labels keep their previous one; clear() removes
		// them. alpha is the shade's resource index, kept for saving; the labels draw it opaque.
		if (bitmap != null) {
			for (PasswordItem item : items) {
				item.label.setBitmap(this.bitmap, -1);
			}
		}
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		for (PasswordItem item : items) {
			item.label.setTextColor(textColor);
		}
	}

	/**
	 * Font size in px is textScale x diameter x 0.6, e.g. 0.5 x 224 x 0.6 = 67.2 at radius 112.
	 * Before the first measure itemRadius is 0, so the size stays 0 until computeLayout calls this
	 * again.
	 */
	public void setTextScale(float textScale) {
		this.textScale = textScale;
		float textSize = textScale * (float) (itemRadius * 2) * 0.6f;
		for (PasswordItem item : items) {
			item.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			item.editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	/**
	 * Entries past the tenth are ignored, and keys without an entry get their label cleared.
	 */
	public void setTexts(String[] texts) {
		int num = Math.min(10, texts.length);
		for (int i = 0; i < num; i++) {
			items[i].label.setText(texts[i]);
		}
		for (int i = num; i < 10; i++) {
			items[i].label.setText(null);
		}
	}

	public void setTypefaceIndex(int typefaceIndex) {
		this.typefaceIndex = typefaceIndex;
		Typeface typeface = TypefaceManager.getInstance(getContext()).getTypeface(typefaceIndex);
		for (PasswordItem item : items) {
			item.label.setTypeface(typeface);
			item.editor.setTypeface(typeface);
		}
	}

	/**
	 * Returns at once when no edit is pending. Otherwise the first character is kept unless it is
	 * a space or a non-breaking space (160), in which case pendingText comes back. Only accepted
	 * input reaches the listener; typing only spaces, for instance, restores the old label.
	 */
	public void commitInput() {
		if (selectedIndex < 0 || selectedIndex >= items.length) {
			return;
		}
		String text = items[selectedIndex].editor.getText().toString();
		boolean isValid = !TextUtils.isEmpty(text) && text.length() >= 1;
		if (isValid) {
			char c = text.charAt(0);
			isValid = c != ' ' && c != 160;
		}
		if (!isValid) {
			items[selectedIndex].label.setText(pendingText);
		} else {
			items[selectedIndex].label.setText(String.valueOf(text.charAt(0)));
			if (listener != null) {
				listener.onCharacterEntered(selectedIndex);
			}
		}
		// Cleared so a later commit without new typing does nothing.
		selectedIndex = -1;
		pendingText = null;
	}

	public void clear() {
		bitmapAlpha = -1;
		bitmap = null;
		for (PasswordItem item : items) {
			item.label.clearBitmap();
		}
	}

	public void deselectAll() {
		for (PasswordItem item : items) {
			item.container.setSelected(false);
		}
	}

	public float getItemScale() {
		return itemScale;
	}

	public int getSelectionColor() {
		return selectionColor;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getBitmapAlpha() {
		return bitmapAlpha;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextScale() {
		return textScale;
	}

	public String[] getTexts() {
		String[] texts = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			texts[i] = items[i].label.getText().toString();
		}
		return texts;
	}

	public int getTypefaceIndex() {
		return typefaceIndex;
	}

	/**
	 * Leaves edit mode on every key and closes the soft keyboard for this view's window. It does
	 * not call commitInput, so a character already mirrored into a label stays there and the
	 * listener is not told.
	 */
	public void hideEditors() {
		for (PasswordItem item : items) {
			item.editor.setVisibility(View.INVISIBLE);
			item.label.setVisibility(View.VISIBLE);
			item.container.setSelected(false);
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Builds the ten keys: each container gets the circle drawable and a click handler, then the
	 * label and the initially invisible editor are stacked inside it. The TextWatchers are
	 * attached after resetToDefaults.
	 */
	private void initViews() {
		itemPadding = getResources().getDimensionPixelSize(R.dimen.password_lock_item_selection_padding);

		for (int i = 0; i < items.length; i++) {
			items[i] = new PasswordItem();

			// create container
			items[i].container = new FrameLayout(getContext());
			items[i].label = new ShimmerTextView(getContext());
			items[i].editor = (EditText) View.inflate(getContext(), R.layout.text_password_lock_editor, null);
			FrameLayout container = items[i].container;

			container.setBackgroundDrawable(new ItemBackgroundDrawable());
			final int index = i;
			// A tap first commits any pending edit, then reports this key.
			container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commitInput();
					if (listener != null) {
						listener.onItemClick(index);
					}
				}
			});

			// create label
			items[i].label.setGravity(Gravity.CENTER);
			items[i].label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			items[i].label.setPadding(getResources().getDimensionPixelSize(R.dimen.text_element_padding_left),
					getResources().getDimensionPixelSize(R.dimen.text_element_padding_top), getResources()
							.getDimensionPixelSize(R.dimen.text_element_padding_right), getResources()
							.getDimensionPixelSize(R.dimen.text_element_padding_bottom));
			container.addView(items[i].label);

			// create editor
			items[i].editor.setGravity(Gravity.CENTER);
			items[i].editor.setTextIsSelectable(true);
			items[i].editor.setBackgroundResource(R.drawable.text_lock_edit_bg);
			items[i].editor.setTextColor(Color.BLACK);
			items[i].editor.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Opens the soft keyboard when an editor gains focus, as showEditor's requestFocus
			// causes; the click listener below reopens it on a tap.
			items[i].editor.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(v, 0);
					}
				}
			});
			items[i].editor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, 0);
				}
			});
			container.addView(items[i].editor);
			items[i].editor.setVisibility(View.INVISIBLE);
			addView(container);
		}

		// 点击空白处
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onContainerClick();
				}
			}
		});

		resetToDefaults();
		for (int i = 0; i < 10; i++) {
			final int index = i;
			// Keeps each editor to one character and mirrors it into the label while typing;
			// leading spaces are trimmed away before the check. Setting the editor text here fires
			// the watcher again. For example, pasting "xyz" sets "x", that pass sets "x" once
			// more, and the next pass sees no change and stops.
			items[i].editor.addTextChangedListener(new TextWatcher() {
				String previousText;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					previousText = s.toString().trim();
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (selectedIndex != index) {
						selectedIndex = index;
						pendingText = items[index].label.getText().toString();
					}
					// 只保留左侧第一个字
					String cur = s.toString().trim();
					if (!previousText.equals(cur) && !TextUtils.isEmpty(cur)) {
						String c = String.valueOf(cur.charAt(0));
						items[index].editor.setText(c);
						items[index].label.setText(c);
					}
				}
			});
		}
	}

	/**
	 * One rectangle runs from key 0's top-left to key 8's bottom-right, so gaps inside the grid
	 * count as hits; the other covers key 9. x and y must be screen coordinates, because the
	 * bounds come from getLocationOnScreen.
	 */
	public boolean hitTestKeypad(int x, int y) {
		int[] p = getBoundLocation(items[0].container);
		int[] p1 = getBoundLocation(items[8].container);
		Rect selfRect = new Rect(p[0], p[1], p1[0] + itemRadius * 2, p1[1] + itemRadius * 2);
		p = getBoundLocation(items[9].container);
		Rect confirmRect = new Rect(p[0], p[1], p[0] + itemRadius * 2, p[1] + itemRadius * 2);
		return selfRect.contains(x, y) || confirmRect.contains(x, y);
	}

	/**
	 * Restores the same values as the field initializers, with the initial texts from a string
	 * array resource, and removes any bitmap.
	 */
	public void resetToDefaults() {
		setTexts(getResources().getStringArray(R.array.text_password_initial_text));
		setTextColor(0xffffffff);
		setTypefaceIndex(0);
		setItemScale(0.9f);
		setTextScale(0.5f);
		clear();
		setSelectionColor(0x00ffffff);
	}

	/**
	 * Draws a thin ring in selectionColor and a white disc whose alpha shows the key state. Both
	 * are centered in the bounds and sized from itemRadius, itemPadding and itemScale, so changing
	 * those requires invalidating each container.
	 */
	private class ItemBackgroundDrawable extends Drawable {
		private Drawable selector;
		private Paint paint;
		private boolean pressed = false;
		private boolean selected = false;

		public ItemBackgroundDrawable() {
			selector = getResources().getDrawable(R.drawable.password_lock_item_selector);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			// 外层
			int radius = (int) ((itemRadius - itemPadding) * itemScale);

			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			int color = selectionColor;
			paint.setColor(color);
			// setAlpha after setColor replaces the color's own alpha, so the ring is always drawn
			// at 78/255.
			paint.setAlpha(78);
			canvas.save();
			canvas.translate(bounds.centerX(), bounds.centerY());
			canvas.drawCircle(0, 0, radius, paint);
			canvas.restore();
			// 内层
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.WHITE);
			// Pressed wins over selected: 78 when pressed, 255 when only selected, 25 otherwise.
			if (pressed) {
				paint.setAlpha(78);
			} else if (selected) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(25);
			}
			canvas.save();
			canvas.translate(bounds.centerX(), bounds.centerY());
			canvas.drawCircle(0, 0, radius - 2, paint);
			canvas.restore();
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			selector.setBounds(bounds);
		}

		@Override
		protected boolean onStateChange(int[] state) {
			boolean newSelected = StateSet.stateSetMatches(selectedState, state);
			boolean newPressed = StateSet.stateSetMatches(pressedState, state);
			boolean needUpdate = false;
			if (newSelected != selected) {
				selected = newSelected;
				needUpdate = true;
			}
			if (newPressed != pressed) {
				pressed = newPressed;
				needUpdate = true;
			}
			if (needUpdate) {
				invalidateSelf();
				return true;
			}
			return false;
		}

		@Override
		public boolean isStateful() {
			return true;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.UNKNOWN;
		}
	}

	public void setWindowFocusState(boolean focusState) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (PasswordItem item : items) {
			item.container.layout(item.x - itemRadius, item.y - itemRadius, item.x + itemRadius, item.y + itemRadius);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		computeLayout(w);
		int wItem = MeasureSpec.makeMeasureSpec(itemRadius * 2, MeasureSpec.EXACTLY);
		for (PasswordItem item : items) {
			item.container.measure(wItem, wItem);
		}
		int h = itemRadius * 2 * 4 + (int) (itemRadius * 2 * 0.16f) * 3 + topPadding + bottomPadding;
		setMeasuredDimension(w, h);
	}
}
