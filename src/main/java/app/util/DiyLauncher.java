/*
 * Starts the editing activities (shape crop, photo adjust, theme editor, text editor, image
 * picker) with the extras and request codes they expect. It keeps the lock-element choices in
 * PreferenceHelper. Results come back to the calling Activity under the fixed codes 3, 4 and 5 or
 * under the code passed in. It also maps lock type numbers to model classes and directories,
 * positions an element on a Stage, and debounces clicks through the shared static lastClickTime.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.activity.AdjustPhotoActivity;
import com.yy.only.base.activity.DiyActivity;
import com.yy.only.base.activity.DiyTextActivity;
import com.yy.only.base.activity.ShapePhotoActivity;
import com.yy.only.base.diy.ElementView;
import com.yy.only.diy.model.BackgroundElementModel;
import com.yy.only.diy.model.DragLockElementModel;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.GeneralPluginElementModel;
import com.yy.only.diy.model.ImagePasswordLockElementModel;
import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.PatternLockElementModel;
import com.yy.only.diy.model.TextPasswordLockElementModel;
import com.yy.only.diy.model.TextSlideLockElementModel;
import com.yy.only.diy.model.ThemePackageModel;

import java.util.HashSet;

import app.diy.element.BaseElement;
import app.diy.element.Stage;
import app.diy.element.TextElement;
import app.theme.PreferenceHelper;
import app.ui.settings.StickyLayoutSpecs;

public class DiyLauncher {
    /**
     * Time in ms of the last click isFastClick accepted, shared by all callers.
     */
    public static long lastClickTime;

    /**
     * uri must be non-null, because its string form is always put. A non-empty svg string fixes
     * the shape and turns off shape selection. Without one, the activity gets only shape index 0.
     */
    public static void startShapePhoto(final Activity activity, final Uri uri, String str) {
        final Intent intent = new Intent(activity, ShapePhotoActivity.class);
        intent.putExtra("input_image_uri", uri.toString());
        intent.putExtra("KEY_DEFAULT_SHAPE_INDEX", 0);
        if (str != null && !TextUtils.isEmpty(str)) {
            intent.putExtra("KEY_FIX_SHAPE_SVG_STRING", str);
            intent.putExtra("KEY_ALLOW_SELECT_SHAPE", false);
        }
        activity.startActivityForResult(intent, 5);
    }

    public static void startAdjustPhoto(Activity activity, String uri) {
        Intent intent = new Intent(activity, AdjustPhotoActivity.class);
        intent.putExtra("KEY_PHOTO_URI", uri);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * A null theme id or the NEW_THEME_ID sentinel starts a blank theme, with simple mode forced
     * off and server id -1. An existing id passes isSimple, plus the package model and its server
     * id when a model is given, or -1 when it is not.
     */
    public static void startDiy(Activity activity, int requestCode, String themeId, ThemePackageModel themePackageModel, boolean isSimple) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, DiyActivity.class);

        if (themeId != null && !themeId.equals("NEW_THEME_ID")) {
            intent.putExtra("KEY_THEME_ID", themeId);
            if(themePackageModel != null){
                intent.putExtra("KEY_THEME_PACKAGE_MODEL", themePackageModel);
                intent.putExtra("KEY_SERVER_ID", themePackageModel.getServerID());
            }else {
                intent.putExtra("KEY_SERVER_ID", (long) -1);
            }
            intent.putExtra("KEY_SIMPLE_DIY_TYPE", isSimple);
        } else {
            intent.putExtra("KEY_THEME_ID", "NEW_THEME_ID");
            intent.putExtra("KEY_SIMPLE_DIY_TYPE", false);
            intent.putExtra("KEY_SERVER_ID", (long) -1);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Always opens a new theme in full mode with server id -1, adding the wallpaper id as an
     * extra.
     */
    public static void startDiyWithWallpaper(Activity activity, int requestCode, String themeId, String wallpaperId) {
        Intent intent = new Intent(activity, DiyActivity.class);

        intent.putExtra("KEY_THEME_ID", "NEW_THEME_ID");
        intent.putExtra("KEY_SIMPLE_DIY_TYPE", false);
        intent.putExtra("KEY_WALLPAPER_ID", wallpaperId);
        intent.putExtra("KEY_SERVER_ID", (long) -1);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Each edit helper forwards its own fixed element-type and request-code pair to startDiyText,
     * so results can be told apart by request code.
     */
    public static void editClockWidgetElement(Activity activity, BaseElement baseElement) {
        startDiyText(activity, baseElement, 131, 258);
    }

    public static void editTextElement(Activity activity, BaseElement baseElement) {
        startDiyText(activity, baseElement, 4, 257);
    }

    public static void editTimeElement(Activity activity, BaseElement baseElement) {
        startDiyText(activity, baseElement, 2, 256);
    }

    /**
     * Defaults to 4, which getLockElementModelClass maps to TextSlideLockElementModel.
     */
    public static int getCurrentLockElementType() {
        return PreferenceHelper.getInt2("PREFS_KEY_CURRENT_LOCK_ELEMENT_TYPE", 4);
    }

    /**
     * Maps a lock type number to its element model class. Any number not listed gives null.
     */
    public static Class<? extends ElementModel> getLockElementModelClass(int lockType) {
        switch (lockType) {
            case 4:
                return TextSlideLockElementModel.class;
            case 36:
                return TextPasswordLockElementModel.class;
            case 8:
                return BackgroundElementModel.class;
            case 37:
                return ImagePasswordLockElementModel.class;
            case 32:
                return PatternLockElementModel.class;
            case 38:
                return DragLockElementModel.class;
            case 133:
                return GeneralPluginElementModel.class;
            default:
                return null;
        }
    }

    /**
     * The directory is FilePaths.getLocalDir of the model class's simple name. For example, type
     * 32 gives the directory for "PatternLockElementModel".
     */
    public static String getLockElementModelPath(int i) {
        Class<? extends ElementModel> modelClass = getLockElementModelClass(i);
        return FilePaths.getLocalDir(modelClass.getSimpleName());
    }


    public static int getLockElementSelectorType() {
        return PreferenceHelper.getInt2("PREFS_KEY_LOCK_ELEMENT_SELECTOR_TYPE", 4);
    }

    /**
     * Linear scan of StickyLayoutSpecs.specs that returns the first spec whose itemLayout matches,
     * or null.
     */
    public static StickyLayoutSpecs.LayoutSpec findLayoutSpec(int layoutType) {
        for (StickyLayoutSpecs.LayoutSpec layoutSpec : StickyLayoutSpecs.specs) {
            if (layoutSpec.itemLayout == layoutType) {
                return layoutSpec;
            }
        }
        return null;
    }

    /**
     * A click within 500 ms of the last accepted one counts as fast and leaves lastClickTime
     * unchanged, so the window runs from the accepted click. If a click is accepted at 1000, one
     * at 1300 is fast and one at 1600 is accepted. A clock reading earlier than lastClickTime is
     * accepted and resets the time.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime > lastClickTime && currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static void startDiyText(Activity activity, BaseElement baseElement, int elementType, int requestCode) {
        // Text elements capture their bounds before they are saved into the model.
        if (baseElement instanceof TextElement) {
            ((TextElement) baseElement).captureBounds();
        }
        Intent intent = new Intent(activity, DiyTextActivity.class);
        if (baseElement != null) {
            HashSet<Integer> hashSet = new HashSet<Integer>();
            // The element is serialised through a fresh BitmapCache2 over a MemoryBitmapStore and
            // an empty id set. A null element sends only the element type.
            BitmapCache2 bitmapCache = new BitmapCache2(new MemoryBitmapStore());
            Model elementModel = baseElement.save(bitmapCache, hashSet);
            intent.putExtra("KEY_ELEMENT_MODEL", elementModel);
        }
        intent.putExtra("KEY_ELEMENT_TYPE", elementType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickPhoto(Activity activity) {
        // Request code 3. A null picker intent or a failed launch leaves nothing started.
        Intent intent = BitmapUtils.createImagePickerIntent(activity.getString(R.string.title_choose_photo));
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setCurrentLockElementType(int index) {
        PreferenceHelper.putInt("PREFS_KEY_CURRENT_LOCK_ELEMENT_TYPE", index);
    }

    /**
     * Offsets are measured from the container's centre. Left and top put the element's edge at x
     * or y: with width 1080, half width 100 and x 20, the offset is 20 - 540 + 100 = -420. Right
     * ignores x and keeps margin px from the right edge. An axis the gravity does not name stays
     * 0, which is centred, and any other gravity centres both axes.
     */
    public static void alignElement(Stage stage, BaseElement baseElement, int gravity, int x, int y, int margin) {
        View container = stage.getContainer();
        int containerHeight = container.getHeight();
        int containerWidth = container.getWidth();

        int newX = 0;
        int newY = 0;
        ElementView model = baseElement.getElementView();

        switch (gravity) {
            case Gravity.LEFT:
                newX = x - containerWidth / 2 + model.getHalfWidth();
                break;
            case Gravity.RIGHT:
                newX = containerWidth / 2 - model.getHalfWidth() - margin;
                break;
            case Gravity.TOP:
                newY = y - containerHeight / 2 + model.getHalfHeight();
                break;
            case Gravity.TOP | Gravity.LEFT:
                newX = x - containerWidth / 2 + model.getHalfWidth();
                newY = y - containerHeight / 2 + model.getHalfHeight();
                break;
            case Gravity.TOP | Gravity.RIGHT:
                newX = containerWidth / 2 - model.getHalfWidth() - margin;
                newY = y - containerHeight / 2 + model.getHalfHeight();
                break;
        }

        model.setOffsetX(newX);
        model.setOffsetY(newY);

        stage.update(baseElement);
    }

    public static void setLockElementSelectorType(int index) {
        PreferenceHelper.putInt("PREFS_KEY_LOCK_ELEMENT_SELECTOR_TYPE", index);
    }
}
