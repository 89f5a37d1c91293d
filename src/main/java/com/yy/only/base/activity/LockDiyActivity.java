/*
 * Hosts the lock-screen element editor. onCreate reads the element type to edit and the content
 * type from the launching intent, builds the views, wires the clicks and creates a LockDiyEditor
 * whose stage container is placed inside stageContainer. Button clicks and back presses become
 * numbered actions passed to the editor through dispatchAction. The editor answers through
 * stageListener and through showMenuView and hideMenu, which slide a bottom menu in and out while
 * the animation listeners swap the floating controls for the confirm text. contentType decides
 * which controls appear, and a static bitmap cache is shared across instances and cleared only
 * when the activity finishes.
 */
package com.yy.only.base.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.only.base.R;

import app.diy.element.Stage;
import app.diy.element2.BlurBgElement;
import app.diy.menu2.LockDiyEditor;
import app.theme.PreferenceHelper;
import app.util.AnimationUtils;
import app.util.BitmapUtils;
import app.util.DiyLauncher;
import app.util.MemoryBitmapStore;
import app.util.ScreenUtils;

public class LockDiyActivity extends BaseDiyActivity implements View.OnClickListener {
	/**
	 * Editor that owns the stage; it is null until initDiyView runs, so most callers check it
	 * before use.
	 */
	public LockDiyEditor diyManager;
	/**
	 * Element type from the intent; -1, meaning the extra is missing, makes onCreate finish before
	 * any view is built.
	 */
	public int diyElementType;
	/**
	 * Content type from the intent, fixed for the activity's life; it picks which controls are
	 * shown and which property menu opens, and hideMenu restores currentType to it.
	 */
	public int contentType;
	/**
	 * Menu type the editor is about to open; showPropertyMenu and showTextFlow set it before
	 * dispatching action 1, and hideMenu resets it to contentType.
	 */
	public int currentType = -1;
	/**
	 * Static, so the cache outlives any single instance; onDestroy clears it only when the
	 * activity is finishing, not on a destroy that isn't final.
	 */
	public static final MemoryBitmapStore memCache = new MemoryBitmapStore();
	public ImageView backBtn;
	public FrameLayout stageContainer;
	public FrameLayout menuViewContainer;
	public ImageView contentBtn;
	public ImageView useBtn;
	public ImageView propertyBtn;
	public ImageView textFlowBtn;
	public TextView sureText;
	public RelativeLayout stageBackgroundBlur;

	/**
	 * Makes the menu container visible as soon as its show animation starts, and hides the
	 * floating controls, which also brings up the confirm text.
	 */
	public Animator.AnimatorListener showAnimListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			if(menuViewContainer != null) {
				menuViewContainer.setVisibility(View.VISIBLE);
			}
			setControlsVisible(false);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};

	/**
	 * Only once the hide animation has ended is the container made invisible and the controls
	 * restored, so they don't reappear under a menu that is still sliding away.
	 */
	public Animator.AnimatorListener hideAnimListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if(menuViewContainer != null) {
				menuViewContainer.setVisibility(View.INVISIBLE);
			}
			setControlsVisible(true);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};

	/**
	 * A mode change marks the next back press as already handled, so handleBackPressed skips
	 * action 5; selecting a mode clears that mark, and mode 4 also hides the controls.
	 */
	public LockDiyEditor.ElementEditCallback stageListener = new LockDiyEditor.ElementEditCallback() {
		@Override
		public void onModeChanged(int mode) {
			backPressHandled = true;
		}

		@Override
		public void onModeSelected(int mode) {
			backPressHandled = false;
			if (mode == 4) {
				setControlsVisible(false);
			}
		}
	};
	/**
	 * Read and then reset to false by handleBackPressed on every back press.
	 */
	public boolean backPressHandled = false;

	public int getCurrentType() {
		return currentType;
	}

	public int getContentType() {
		return contentType;
	}

	@Override
	public FrameLayout getMenuContainer() {
		return menuViewContainer;
	}

	/**
	 * Puts view into the bottom container at the given height. If the container already has that
	 * height, the method returns before swapping the view, so the current menu stays. Otherwise
	 * the container is resized, refilled and animated in, and the editor receives the height so it
	 * can make room.
	 */
	@Override
	public void showMenuView(View view, int height) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			// For WRAP_CONTENT, the view is measured at the container's exact width with unbounded
			// height. Integer.MAX_VALUE >> 1 equals 2^30 - 1, the largest size that fits in a
			// MeasureSpec, whose top two bits hold the mode.
			view.measure(View.MeasureSpec.makeMeasureSpec(menuViewContainer.getWidth(),
					View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 1, View.MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}

		if (menuViewContainer.getLayoutParams().height == height) {
			return;
		}

		menuViewContainer.getLayoutParams().height = height;
		menuViewContainer.requestLayout();

		menuViewContainer.removeAllViews();
		menuViewContainer.addView(view, lp);
		AnimationUtils.showWithAnimation(menuViewContainer,
				showAnimListener);
		if (diyManager != null) {
			diyManager.adjustForKeyboard(height);
		}
	}

	/**
	 * Does nothing when the container isn't shown. Otherwise it resets currentType, collapses the
	 * container to zero height, animates it out and lets the editor animate its stage back.
	 */
	@Override
	public void hideMenu() {
		if (!menuViewContainer.isShown()) {
			return;
		}

		currentType = contentType;
		menuViewContainer.requestLayout();
		menuViewContainer.getLayoutParams().height = 0;
		AnimationUtils.hideWithAnimation(menuViewContainer,
				hideAnimListener);
		if (diyManager != null) {
			diyManager.animateBack();
		}
	}

	/**
	 * Both types default to -1 when their extra is absent, but only a missing element type ends
	 * the activity. The views must be found and listeners set before initDiyView, which adds the
	 * stage into stageContainer.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_diy);
		diyElementType = getIntent().getIntExtra("EXTRA_ELEMENT_TYPE_TO_DIY", -1);
		currentType = contentType = getIntent().getIntExtra("EXTRA_ELEMENT_TYPE_CONTENT", -1);
		if (diyElementType == -1) {
			finish();
			return;
		}
		initViews();
		setClickListeners();
		initDiyView();
	}

	public Activity getActivity() {
		return this;
	}

	@Override
	public Stage getStage() {
		// Null before initDiyView, for example when onCreate finished early.
		return diyManager != null ? diyManager.getStage() : null;
	}

	/**
	 * The editor sees every result first; a successful result for request code 5 also dispatches
	 * action 2.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (diyManager != null) {
			diyManager.handleActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == 5 && resultCode == RESULT_OK) {
			dispatchAction(2);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getStage returns null when onCreate quit early, hence the check before release.
		if (getStage() != null) {
			getStage().release();
		}
		if (isFinishing()) {
			Log.v("DiyActivity", "onDestroy when finish activity, free the memory cache");
			memCache.clear();
		}
	}

	public final void dispatchAction(int action) {
		if (diyManager != null) {
			diyManager.onAction(action);
		}
	}

	@Override
	public void onBackPressed() {
		handleBackPressed();
	}

	/**
	 * Shared by the system back key and the on-screen back button. Unless a mode change already
	 * consumed it, action 5 is sent first. Then an open menu is closed via action 6, or a stage in
	 * state 2 is sent action 7, shows its controls and returns to state 0; only otherwise does the
	 * activity go back. With the menu open, for example, one press sends 5 and 6 and the activity
	 * stays.
	 */
	public final void handleBackPressed() {
		if (!backPressHandled) {
			dispatchAction(5);
		}
		backPressHandled = false;
		if (isMenuVisible()) {
			dispatchAction(6);
			return;
		}
		if (getStage().getState() == 2) {
			dispatchAction(7);
			setControlsVisible(true);
			getStage().setState(0);
			return;
		}
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			super.onBackPressed();
		}
	}

	/**
	 * Measuring the decor view at full screen size, before any real layout pass, gives
	 * stageContainer a measured width and height that initDiyView then hands to the editor.
	 */
	public final void initViews() {
		stageBackgroundBlur = (RelativeLayout) findViewById(R.id.stage_background_blur);
		stageContainer = (FrameLayout) findViewById(R.id.stage_container);
		useBtn = (ImageView) findViewById(R.id.diy_use_btn);
		backBtn = (ImageView) findViewById(R.id.diy_back_btn);
		menuViewContainer = (FrameLayout) findViewById(R.id.menu_view_container);
		menuViewContainer.setBackgroundColor(Color.WHITE);
		propertyBtn = (ImageView) findViewById(R.id.property_btn);
		contentBtn = (ImageView) findViewById(R.id.content_btn);
		textFlowBtn = (ImageView) findViewById(R.id.text_flow_btn);
		sureText = (TextView) findViewById(R.id.diy_sure_text);

		setControlsVisible(true);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), View.MeasureSpec.EXACTLY);
		getWindow().getDecorView().measure(widthSpec, heightSpec);
	}

	public final void setClickListeners() {
		stageBackgroundBlur.setOnClickListener(this);
		stageContainer.setOnClickListener(this);
		propertyBtn.setOnClickListener(this);
		contentBtn.setOnClickListener(this);
		stageContainer.setOnClickListener(this);
		menuViewContainer.setOnClickListener(this);
		useBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		textFlowBtn.setOnClickListener(this);
		sureText.setOnClickListener(this);
		// On every layout pass, the margins of the two floating buttons are rescaled to the stage
		// container's size relative to the screen.
		stageBackgroundBlur.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Stage stage = getStage();
				if (stage != null) {
					ViewGroup container = stage.getContainer();
					float height = container.getHeight();
					float width = container.getWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) propertyBtn.getLayoutParams();
					// The 50dp bottom margin scales with the stage's share of the screen height; a
					// 1500 px stage on a 2000 px screen with 50dp = 150 px gives 150 * 1500 / 2000
					// = 112 px after truncation.
					int margin = (int) (ScreenUtils.dpToPx(50.0F) * height / ScreenUtils.getScreenHeight());
					// Laid out again only on a change, or every pass would ask for the next one.
					if (lp != null && propertyBtn.getVisibility() == View.VISIBLE && lp.bottomMargin != margin) {
						lp.bottomMargin = margin;
						propertyBtn.requestLayout();
					}
					lp = (RelativeLayout.LayoutParams) textFlowBtn.getLayoutParams();
					margin = (int) (height / ScreenUtils.getScreenHeight() * ScreenUtils.dpToPx(153.0F));
					// The right margin scales inversely with stage width; a 810 px stage on a 1080
					// px screen with 54dp = 162 px gives 1080 / 810 * 162 = 216 px.
					int rightMargin = (int) (ScreenUtils.getScreenWidth() / width * ScreenUtils.dpToPx(54.0F));
					if (lp != null && textFlowBtn.getVisibility() == View.VISIBLE
							&& (lp.bottomMargin != margin || lp.rightMargin != rightMargin)) {
						lp.bottomMargin = margin;
						lp.rightMargin = rightMargin;
						textFlowBtn.requestLayout();
					}
				}
			}
		});
	}

	/**
	 * Detaches any previous editor before making a new one. The new editor creates the element at
	 * the measured stage size, loads it and gets the callback, and only then is the stage
	 * container added, because getStage is null until diyManager is set.
	 */
	public final void initDiyView() {
		if (diyManager != null) {
			diyManager.detachActivity();
		}
		diyManager = new LockDiyEditor(this, diyElementType);
		diyManager.createNewElement(stageContainer.getMeasuredWidth(), stageContainer.getMeasuredHeight());
		diyManager.setUpWithoutContainerListener();
		diyManager.loadElement();
		diyManager.setCallback(stageListener);
		stageContainer.addView(getStage().getContainer());
	}

	@Override
	public void onClick(View v) {
		// Taps that DiyLauncher reports as a fast click are dropped, so a quick double tap doesn't
		// dispatch twice.
		if (DiyLauncher.isFastClick()) {
			return;
		}
		// A tap on the blurred backdrop around the stage closes the menu.
		if (v == stageBackgroundBlur) {
			hideMenu();
		} else if (v == useBtn) {
			dispatchAction(4);
		} else if (v == propertyBtn) {
			showPropertyMenu();
		} else if (v == contentBtn) {
			dispatchAction(1);
		} else if (v == backBtn) {
			handleBackPressed();
		} else if (v == textFlowBtn) {
			showTextFlow();
		} else if (v == sureText) {
			dispatchAction(3);
		}
	}

	public final boolean isMenuVisible() {
		return menuViewContainer.getVisibility() == View.VISIBLE;
	}

	public final void showPropertyMenu() {
		// Map the content type to the type of its property menu
		int type = 0;
		switch (contentType) {
			case 64:
				type = 256;
				break;
			case 74:
				type = 296;
				break;
			case 128:
				type = 512;
				break;
			case 144:
				type = 72;
				break;
			case 148:
				type = 592;
				break;
		}
		// Content types outside the switch leave the type at 0, which is still stored and
		// dispatched with action 1.
		setCurrentType(type);
		dispatchAction(1);
	}

	public final void setControlsVisible(boolean visible) {
		applyControlsVisibility(visible, false);
	}

	/**
	 * contentBtn is hidden for types 64, 74 and 144 and follows visible for 128 and 148; any other
	 * type leaves it untouched, and textFlowBtn changes only for 144. The confirm text is shown
	 * exactly when the other controls are hidden.
	 */
	public final void applyControlsVisibility(boolean visible, boolean useObject) {
		int vis = visible ? View.VISIBLE : View.GONE;

		switch (contentType) {
			case 64:
				contentBtn.setVisibility(View.GONE);
				break;
			case 74:
				contentBtn.setVisibility(View.GONE);
				break;
			case 128:
				contentBtn.setVisibility(vis);
				break;
			case 144:
				contentBtn.setVisibility(View.GONE);
				textFlowBtn.setVisibility(vis);
				break;
			case 148:
				contentBtn.setVisibility(vis);
				break;
		}

		propertyBtn.setVisibility(vis);

		useBtn.setVisibility(vis);
		sureText.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	public void setCurrentType(int type) {
		this.currentType = type;
	}

	/**
	 * Nothing changes when the backdrop view or the bitmap is null. With the blur preference on,
	 * which is the default, a blurred version is used; otherwise a mutable ARGB_8888 copy is used
	 * so a Canvas can draw on it. A scrim of SCRIM_COLOR is then painted over the bitmap before it
	 * becomes the backdrop.
	 */
	public void setBlurBackground(Bitmap bitmap) {
		if (stageBackgroundBlur != null && bitmap != null) {
			Bitmap blurBitmap;
			boolean blurBkg = PreferenceHelper.getBoolean2("PREFERENCE_KEY_BKG_BLUR", true);
			if (blurBkg) {
				blurBitmap = BitmapUtils.blur(this, bitmap);
			} else {
				blurBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}

			new Canvas(blurBitmap).drawColor(BlurBgElement.SCRIM_COLOR);
			stageBackgroundBlur.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), blurBitmap));
		}
	}

	/**
	 * Targets menu type 144 whatever contentType is, then opens it via action 1.
	 */
	public final void showTextFlow() {
		setCurrentType(144);
		dispatchAction(1);
	}

	@Override
	public String getThemeId() {
		return getStage().getThemeId();
	}
}
