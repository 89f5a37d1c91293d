/*
 * Drives the editing toolbar of the DIY screen: it inflates six menu items, turns their clicks
 * into menu actions, and keeps the activity's use, back and free-mode buttons in step with whether
 * an action is open. Taps on stage elements select an element, or open an action for the element
 * already selected, through createAction, which maps an element type code to a LockMenu. Results
 * from launched activities are routed by request code, either to the text-editing handlers or to
 * the open action; picked photos become sticky image elements. selectMenuItem keeps exactly one
 * item visually selected, and the toggle methods read that state to decide between closing and
 * opening. On first use, a mask overlay marks the movable elements.
 */
package app.diy.menu2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.activity.DiyActivity;
import com.yy.only.base.diy.ElementView;
import com.yy.only.base.diy.ElementViewContainer;
import com.yy.only.base.diy.element.plugin.HollowTextElement;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.StickyImageElement;
import app.diy.element.TextElement;
import app.diy.element.TextEditionAction;
import app.diy.element.lock.TextSlideElement;
import app.diy.menu.BackgroundMenu;
import app.diy.menu.BatteryMenu;
import app.diy.menu.ColorFontLockMenu;
import app.diy.menu.DateMenu;
import app.diy.menu.GeneralPluginPanel;
import app.diy.menu.HollowTextPanel;
import app.diy.menu.LockMenu;
import app.diy.menu.StickyEditionMenu;
import app.diy.menu.TabbedStyleMenu;
import app.diy.menu.TextMenu;
import app.diy.menu.WeatherPanel;
import app.install.ToastHelper;
import app.theme.PreferenceHelper;
import app.util.BitmapUtils;
import app.util.DiyLauncher;
import app.util.ScreenUtils;
import app.util.StickyManager2;

import java.util.HashSet;
import java.util.Set;

public class ToolbarController extends DiyEditor {

    /**
     * The same object as the activity passed to the superclass, kept with its DiyActivity type so
     * its button getters and stageContainer can be reached without casting.
     */
    public DiyActivity diyActivity;

    //@formatter:off
	public View backgroundMenuItem, lockPictureItem, textMenuItem,
			stickyMenuItem, lockMenuItem, pluginMenuItem;
	/**
	 * These two images are reset to their selector drawables when the matching flash task is
	 * stopped.
	 */
	public ImageView backgroundMenuImage;
	public ImageView lockMenuImage;
	//@formatter:on

    public Handler handler = new Handler();

    public ToolbarController(DiyActivity activity) {
        super(activity);

        diyActivity = activity;
    }

    @Override
    public void hideMenuBar() {
        // The superclass hides the bar first, then the use and back buttons are shown again. Free
        // mode stays hidden while the bar is hidden.
        super.hideMenuBar();

        diyActivity.getUseButton().setVisibility(View.VISIBLE);
        diyActivity.getFreeModeButton().setVisibility(View.INVISIBLE);
        diyActivity.getBackButton().setVisibility(View.VISIBLE);
    }

    @Override
    public void close() {
        // After the superclass closes the action, the use button appears only when canSave()
        // allows saving, so closing with nothing saveable leaves it invisible.
        super.close();

        diyActivity.getUseButton().setVisibility(View.VISIBLE);
        diyActivity.getUseButton().setVisibility(!canSave() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Marks the children of a ViewGroup as well, so a child's selector drawable, such as the
     * item's image, switches state along with the item itself. deselectView undoes the same thing.
     */
    public final void selectView(View view) {
        view.setSelected(true);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                vg.getChildAt(i).setSelected(true);
            }
        }
    }

    public final void deselectView(View view) {
        view.setSelected(false);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                vg.getChildAt(i).setSelected(false);
            }
        }
    }

    @Override
    public void startAction(LockMenu menu, boolean added) {
        // While an action is open, the back and use buttons are hidden so they can't be pressed
        // halfway through an edit. hideMenuBar and close show them again.
        super.startAction(menu, added);

        diyActivity.getBackButton().setVisibility(View.INVISIBLE);
        diyActivity.getUseButton().setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        // The text handlers always run first, even when an action is open, so a text result is
        // applied before the open action also gets to see the same result.
        dispatchActivityResult(requestCode, resultCode, data);

        if (currentAction != null) {
            return currentAction.handleActivityResult(requestCode, resultCode, data);
        }

        // 3: a picture picked to be added as a sticky image
        if (requestCode == 3) {
            // Request code 3 counts as handled (true) whatever the result code is. A cancelled
            // pick, or a photo that won't decode, adds nothing.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    Bitmap photo = BitmapUtils.decodeBitmap(getActivity().getContentResolver(), uri);
                    if (photo != null) {
                        StickyImageElement element = new StickyImageElement(this.getActivity());
                        // The element is added to the stage before its bitmap is set.
                        addElement(element);
                        element.setPlainImage(photo, false);
                    }
                }
            }
            return true;
        }
        return false;

    }

    // 257: slide lock text, 258: hollow text, 256: text lock
    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 257 is acted on only for RESULT_OK. For codes 258 and 256 the handler checks the
        // result code itself, because a cancel must remove the element that was created.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            handleSlideLockResult(data);
        } else if (requestCode == 258) {
            handleHollowTextResult(resultCode, data);
        } else if (requestCode == 256) {
            handleTextLockResult(resultCode, data);
        }
    }


    public final void handleTextLockResult(int resultCode, Intent data) {
        // Works on whatever element is selected when the result arrives and casts it to
        // TextElement, so the selection must not change while the editor activity is open.
        TextElement element = (TextElement) getSelectedElement();
        if (element != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String text = data.getStringExtra("KEY_TEXT_LOCK_TEXT");
                    element.setText(text);
                    openEditor(element, true);
                    element.alignToGravity();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled edit discards the new element: the action is closed first, and then
                // the element is removed from the stage.
                close();
                getStage().removeElement(element);
            }
        }
    }

    public final void handleHollowTextResult(int resultCode, Intent data) {
        // Looks the element up by type 131, the code createAction maps to HollowTextPanel, instead
        // of using the selection.
        HollowTextElement element = (HollowTextElement) getStage().findElementByType(131);
        if (element != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String aboveText = data.getStringExtra("KEY_HOLLOW_ABOVE_TEXT");
                    String belowText = data.getStringExtra("KEY_HOLLOW_BELOW_TEXT");
                    element.setTextAbove(aboveText);
                    element.setTextBelow(belowText);
                    openEditor(element, true);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                close();
                getStage().removeElement(element);
            }
        }
    }

    public final void handleSlideLockResult(Intent data) {
        if (data != null) {
            // Type 4 is the code createAction maps to ColorFontLockMenu. If no element has this
            // type, the result is ignored.
            TextSlideElement element = (TextSlideElement) getStage().findElementByType(4);
            if (element != null) {
                String text = data.getStringExtra("KEY_SLIDE_LOCK_TEXT");
                element.setText(text);
                openEditor(element, true);
            }
        }
    }

    @Override
    public void setupLayout(FrameLayout layout) {
        // The layout is inflated straight into the given FrameLayout, so the view returned is that
        // container and the item lookups search inside it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.diy_controller_impl_toolbar, layout);
        backgroundMenuItem = view.findViewById(R.id.background_menu_item);
        lockPictureItem = view.findViewById(R.id.lock_picture_item);
        textMenuItem = view.findViewById(R.id.text_menu_item);
        stickyMenuItem = view.findViewById(R.id.sticky_menu_item);
        lockMenuItem = view.findViewById(R.id.lock_menu_item);
        pluginMenuItem = view.findViewById(R.id.plugin_menu_item);

        backgroundMenuImage = (ImageView) backgroundMenuItem.findViewById(R.id.background_menu_item_image);
        lockMenuImage = (ImageView) lockMenuItem.findViewById(R.id.lock_menu_item_image);

        backgroundMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackgroundMenuClick();
            }
        });

        // long press toggles precise translation
        backgroundMenuItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press flips the superclass's slow-mode flag and shows a toast with the
                // new state.
                boolean mode = !isSlowModeEnabled();
                setSlowModeEnabled(mode);
                String text = mode ? "precise translation turned on" : "precise translation turned off";
                ToastHelper.getInstance().showToast(getActivity(), text, Toast.LENGTH_SHORT);
                return true;
            }
        });

        lockPictureItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLockPictureClick();
            }
        });

        textMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTextMenu();
            }
        });

        stickyMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStickyMenu();
            }
        });

        // A long press on the sticky item opens the photo picker through showTextDialog. The
        // result comes back as request code 3 and is turned into a StickyImageElement.
        stickyMenuItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTextDialog();
                return true;
            }
        });

        lockMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLockMenuClick();
            }
        });

        pluginMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePluginMenu();
            }
        });
    }

    @Override
    public void onElementTapped(BaseElement element) {
        // There are four cases. Tapping an empty area with nothing selected closes any open
        // action. Tapping an empty area with something selected clears the selection. Tapping the
        // element that is already selected opens its action, or resumes the open one. Tapping any
        // other element selects it and may show the first-run hint.
        if (element == null && getSelectedElement() == null) {
            if (currentAction != null) {
                close();
            }
            return;
        }

        if (element == null) {
            selectElement(null);
        } else {
            if (getSelectedElement() == element) {
                if (currentAction == null) {
                    // createAction returns null for a type it doesn't map, and that null is passed
                    // on to startAction unchanged.
                    startAction(createAction(element), false);
                } else {
                    currentAction.onResume();
                }
            } else {
                selectElement(element);
                showFirstRunHint();
            }
        }
    }

    @Override
    public boolean canEditElement(BaseElement element) {
        // A null element, meaning the empty stage, can always be edited. Otherwise the element's
        // own selectable flag decides.
        if (element == null) {
            return true;
        }
        return element.isSelectable();
    }

    @Override
    public void onChanged() {
        diyActivity.applyBackgroundColor(getMenuBackgroundColor());
    }

    @Override
    public int getMainMenuHeight() {
        // Returns 0, so no height is reserved for a main menu here.
        return 0;
    }

    @Override
    public void onElementChanged(final BaseElement element) {
        // Each supported element type gets a TextEditionAction that opens the matching DiyLauncher
        // editor for this element. Other types get no action.
        if (element instanceof TextElement) {
            ((TextElement) element).setTextEditionAction(new TextEditionAction() {
                @Override
                public void perform() {
                    DiyLauncher.editTimeElement(getActivity(), element);
                }
            });
        } else if (element instanceof HollowTextElement) {
            ((HollowTextElement) element).setTextEditionAction(new TextEditionAction() {
                @Override
                public void perform() {
                    DiyLauncher.editClockWidgetElement(getActivity(), element);
                }
            });
        } else if (element instanceof TextSlideElement) {
            ((TextSlideElement) element).setTextEditionAction(new TextEditionAction() {
                @Override
                public void perform() {
                    DiyLauncher.editTextElement(getActivity(), element);
                }
            });
        }
    }

    /**
     * Does nothing unless a flash task is pending. Otherwise it cancels the runnable, restores the
     * normal image, and adds one to a counter kept in preferences. For example, a stored 2 becomes
     * 3, and a missing value starts from 0 and becomes 1.
     */
    public void stopBackgroundFlash() {
        if (backgroundFlashTask != null) {
            handler.removeCallbacks(backgroundFlashTask);
            backgroundFlashTask = null;
            backgroundMenuImage.setImageResource(R.drawable.background_menu_item_selector);
            PreferenceHelper.putInt("PREFERENCE_KEY_FLASH_BACKGROUND_MENU_BUTTON_TIMES",
                    PreferenceHelper.getInt2("PREFERENCE_KEY_FLASH_BACKGROUND_MENU_BUTTON_TIMES", 0) + 1);
        }
    }

    public void stopLockFlash() {
        if (lockFlashTask != null) {
            handler.removeCallbacks(lockFlashTask);
            lockFlashTask = null;
            lockMenuImage.setImageResource(R.drawable.lock_menu_item_selector);
            PreferenceHelper.putInt("PREFERENCE_KEY_FLASH_LOCK_MENU_BUTTON_TIMES",
                    PreferenceHelper.getInt2("PREFERENCE_KEY_FLASH_LOCK_MENU_BUTTON_TIMES", 0) + 1);
        }
    }

    @Override
    public void setUp() {
        super.setUp();

        // Every element is deselected and the selection is cleared, so the editor opens with
        // nothing selected and no menu item highlighted.
        for (BaseElement element : getStage().getElements()) {
            element.setSelected(false);
        }

        selectElement(null);

        boolean newCreateTemplate = !diyActivity.getStage().hasTheme();
        // Only a new theme on a stage that has no theme yet opens the background menu by itself.
        // The 500 ms delay runs on a separate Handler, not the handler field.
        if (diyActivity.isNewTheme() && newCreateTemplate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAction(new BackgroundMenu(ToolbarController.this), false);
                }
            }, 500);
        }

        // StickyManager2 is released only after the editor has been set up.
        StickyManager2.getInstance().release();
    }

    public void togglePluginMenu() {
        // The item's selected state, set by selectMenuItem, decides what a click does: close the
        // open menu, or clear the element selection and open this menu. The other toggles and
        // click handlers follow the same pattern.
        if (pluginMenuItem.isSelected()) {
            close();
        } else {
            selectElement(null);
            startPluginMenu();
        }
    }

    public void toggleStickyMenu() {
        if (stickyMenuItem.isSelected()) {
            close();
        } else {
            selectElement(null);
            startImagePickerMenu();
        }
    }

    public void toggleTextMenu() {
        // When the text item is not selected, each click creates a new TextElement. It is placed
        // near the top, 180 dp down, and the time editor opens right away.
        if (textMenuItem.isSelected()) {
            close();
            return;
        }
        TextElement element = new TextElement(this.getActivity());
        addElement(element);
        selectElement(element);
        DiyLauncher.alignElement(getStage(), element, Gravity.TOP, 0, ScreenUtils.dpToPx(180.0f), 0);
        DiyLauncher.editTimeElement(getActivity(), element);
    }

    public void onLockPictureClick() {
        if (lockPictureItem.isSelected()) {
            close();
        } else {
            selectElement(null);
            startPickImageMenu();
        }
    }

    /**
     * Pending flash runnables. stopBackgroundFlash and stopLockFlash cancel them on handler and
     * clear them to null.
     */
    public Runnable backgroundFlashTask;
    public Runnable lockFlashTask;

    public final void showTextDialog() {
        DiyLauncher.pickPhoto(activity);
    }

    public void onBackgroundMenuClick() {
        if (backgroundMenuItem.isSelected()) {
            close();
        } else {
            selectElement(null);
            startBackgroundMenu();
            // Opening the background menu also stops its flash and updates the counter that
            // stopBackgroundFlash increments.
            stopBackgroundFlash();
        }
    }

    public void onLockMenuClick() {
        if (lockMenuItem.isSelected()) {
            close();
        } else {
            selectElement(null);
            startLockTypeMenu();
            stopLockFlash();
        }
    }

    public final void selectMenuItem(int position) {
        View view = null;
        // activePointerId holds the position selected last time, so that item is deselected first.
        // Positions 0 to 5 map to the six items in the same order as the second switch.
        switch (activePointerId) {
            case 0:
                view = backgroundMenuItem;
                break;
            case 1:
                view = stickyMenuItem;
                break;
            case 2:
                view = textMenuItem;
                break;
            case 3:
                view = lockMenuItem;
                break;
            case 4:
                view = pluginMenuItem;
                break;
            case 5:
                view = lockPictureItem;

            default:
                break;
        }
        if (view != null) {
            deselectView(view);
        }

        // The new position is stored before the new item is selected. Passing -1, as onBeforeDone
        // does, leaves no item selected. For example, moving from 0 to 2 deselects the background
        // item and selects the text item.
        activePointerId = position;

        switch (position) {
            case 0:
                view = backgroundMenuItem;
                break;
            case 1:
                view = stickyMenuItem;
                break;
            case 2:
                view = textMenuItem;
                break;
            case 3:
                view = lockMenuItem;
                break;
            case 4:
                view = pluginMenuItem;
                break;
            case 5:
                view = lockPictureItem;
                break;
            default:
                view = null;
                break;
        }
        if (view != null) {
            selectView(view);
        }
    }

    @Override
    public void onBeforeDone() {
        // Clears the toolbar highlight by selecting no position.
        selectMenuItem(-1);
    }

    @Override
    public void onScrollStart(int position) {
        selectMenuItem(position);
    }

    public final void showMaskHint() {
        // The mask is added to the window's decor view, so it covers the whole screen, including
        // the toolbar.
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();

        final Stage editor = getStage();

        final FrameLayout maskFrame = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.mask_layout, null);
        ElementViewContainer stageContainer = getStage().getContainer();

        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wg_handdrawn_page_circle);
        Set<Rect> set = new HashSet<Rect>();

        // Walks the stage children from last to first, so where markers would overlap, the element
        // drawn on top gets its marker first.
        for (int i = editor.getContainer().getChildCount() - 1; i >= 0; i--) {
            ElementView childView = (ElementView) editor.getContainer().getChildAt(i);
            BaseElement element = childView.getElement();
            // Only elements that can be moved, rotated or scaled, and whose view is visible, get a
            // marker.
            if (element.isTranslatable() || element.isRotatable() || element.isScalable()) {
                View elementView = element.getElementView();
                if (elementView.getVisibility() == View.VISIBLE) {
                    int center_x = (elementView.getLeft() + elementView.getRight()) / 2;
                    int center_y = (elementView.getTop() + elementView.getBottom()) / 2;

                    // A center outside the container bounds gets no marker. With a center at (300,
                    // 500) and an 80x80 circle bitmap, the rectangle is (260, 460, 340, 540) in
                    // container coordinates.
                    if (center_x >= 0 && center_y >= 0 && center_x <= editor.getContainer().getWidth() && center_y <= editor.getContainer().getHeight()) {
                        Rect rect = new Rect();
                        rect.set(center_x - bmp.getWidth() / 2, center_y - bmp.getHeight() / 2, center_x + bmp.getWidth() / 2, center_y + bmp.getHeight() / 2);

                        // Converts the rectangle from the stage container's coordinates into the
                        // decor view's coordinates, which the mask's margins need.
                        content.offsetDescendantRectToMyCoords(stageContainer, rect);

                        // skip markers that would overlap one already placed
                        boolean intersect = false;
                        for (Rect r : set) {
                            if (Rect.intersects(r, rect)) {
                                intersect = true;
                                break;
                            }
                        }

                        if (!intersect) {
                            set.add(rect);

                            ImageView imageView = new ImageView(activity);
                            imageView.setImageBitmap(bmp);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.TOP | Gravity.LEFT;
                            // Top-left gravity with margins places the marker exactly at the
                            // rectangle's corner. Because the image is centered and not scaled,
                            // the circle stays at its natural size.
                            params.leftMargin = rect.left;
                            params.topMargin = rect.top;

                            maskFrame.addView(imageView, params);
                        }
                    }
                }
            }
        }

        View hint = maskFrame.findViewById(R.id.hint);
        ImageView imageView = (ImageView) hint;
        imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.wg_handdrawn_page_element_pan));
        maskFrame.bringChildToFront(hint);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hint.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The pan hint sits at the bottom center, 20 px above the main menu height taken from
        // resources.
        params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.diy_main_menu_height) + 20;

        maskFrame.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch down removes the mask. Returning false leaves the event
                // unconsumed, so the mask doesn't claim the gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ((ViewGroup) activity.getWindow().getDecorView()).removeView(maskFrame);
                }
                return false;
            }
        });

        maskFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(maskFrame);
    }

    public final void showFirstRunHint() {
        // The flag is cleared before it is used, so the hint can appear only on the first call
        // that finds it true, even if the layout callback never fires.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("DiyActivity", Context.MODE_PRIVATE);

        boolean firstEnter = sharedPreferences.getBoolean("first_enter_diy_activity", true);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("first_enter_diy_activity", false);
        editor.commit();

        if (firstEnter) {

            // The mask is built on the next global layout, so the element views have positions and
            // sizes by then. The listener removes itself after running once.
            final ViewTreeObserver vto = diyActivity.stageContainer.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    showMaskHint();
                    final ViewTreeObserver vto1 = diyActivity.stageContainer.getViewTreeObserver();
                    vto1.removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    @Override
    public LockMenu createAction(BaseElement element) {
        // Maps an element's type code to the action that edits it. For example, type 16 gives
        // StickyEditionMenu. A null element, or a code not listed here, gives null.
        if (element == null) {
            return null;
        }
        LockMenu action = null;
        switch (element.getElementType()) {
            case 2:
                action = new TextMenu(this);
                break;

            case 4:
                action = new ColorFontLockMenu(this);
                break;

            case 8:
                action = new BackgroundMenu(this);
                break;

            case 16:
                action = new StickyEditionMenu(this);
                break;

            case 38:
                action = new TabbedStyleMenu(this);
                break;

            case 128:
                action = new WeatherPanel(this);
                break;

            case 129:
                action = new DateMenu(this);
                break;

            case 130:
                action = new BatteryMenu(this);
                break;

            case 131:
                action = new HollowTextPanel(this);
                break;

            case 133:
                action = new GeneralPluginPanel(this);
                break;

            default:
                break;
        }

        return action;
    }
}
