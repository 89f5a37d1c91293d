/*
 * Adds new sticky image elements to the stage from a photo pager panel. Selecting a tag stores it
 * in pickTag and opens the photo picker. The pick result is decoded directly when the tag is the
 * plain photo tag; otherwise it goes to the shape crop screen with pickTag as the mask path. The
 * crop result takes the masked bitmap from BitmapCache, adds a sticky image with it and opens that
 * image's editor.
 */
package app.diy.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import app.diy.element.BaseElement;
import app.diy.element.StickyImageElement;
import app.ui.settings.PhotoPagerSelector;
import app.diy.element.BitmapCache;
import app.util.BitmapUtils;
import app.util.DiyLauncher;
import app.util.ScreenUtils;
import app.util.SvgResourceList;

public class PickImageMenu extends LockMenu implements PhotoPagerSelector.OnSelectListener {
    public String pickTag;

    public PickImageMenu(LockMenuHost host) {
        super(host);
    }

    @Override
    public void onSelected(String tag) {
        if (tag.startsWith("pick_svg_tag")) {
            // Strips the 12-character pick_svg_tag prefix, so a tag such as pick_svg_tagheart
            // becomes heart.
            pickTag = tag.substring(12);
        } else {
            pickTag = tag;
        }
        openSettings();
    }

    @Override
    public void attachElement(BaseElement element, boolean continueEdition) {
        host.showPanel(createMenuView(), getMenuHeight(), 5);
    }


    @Override
    public void detachElement() {
        host.clearPanel();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resCode, Intent data) {
        // Any result that is not OK, or that has no data, restores fullscreen and returns false
        // whatever the request code. An OK result returns true even for request codes other than 3
        // and 5.
        if (resCode == Activity.RESULT_OK && data != null) {
            // 3: 选择图片返回，5: 遮罩裁剪返回
            if (requestCode == 3) {
                handlePickResult(data);
            } else if (requestCode == 5) {
                handleMaskResult(data);
            }
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                host.getActivity().getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            return false;
        }
    }

    public final void handleMaskResult(Intent data) {
        Bundle bundle = data.getExtras();
        String imageId = bundle.getString("KEY_IMAGE_ID");

        Bitmap bitmap = BitmapCache.getInstance().get(imageId);
        // Scaled to 1080×1920 before use, and the cache entry is dropped once read.
        bitmap = BitmapUtils.scaleBitmap(bitmap, 1080, 1920);
        BitmapCache.getInstance().remove(imageId);
        String name = data.getStringExtra("EXTRA_MASK_PATH_STRING");
        StickyImageElement element = new StickyImageElement(host.getActivity());
        host.getStage().addElement(element);
        element.setMaskedImage(bitmap, name);
        // Passes true for continueEdition; loadPhoto, by contrast, adds its element without
        // opening an editor.
        host.openEditor(element, true);

    }

    public final void handlePickResult(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        // Only the plain photo tag skips cropping; every svg or other tag goes through
        // startShapePhoto as the mask path.
        if ("pick_photo_tag".equals(pickTag)) {
            loadPhoto(uri);
        } else {
            cropImage(uri);
        }
    }

    public final void cropImage(Uri uri) {
        DiyLauncher.startShapePhoto(host.getActivity(), uri, pickTag);
    }

    public int getMenuHeight() {
        return ScreenUtils.dpToPx(186.0F);
    }

    public View createMenuView() {
        // Selects resource type 1 in the shared SvgResourceList before the selector is built;
        // MaskEditMenu sets 2 for its own panel.
        SvgResourceList.getInstance().setType(1);
        PhotoPagerSelector selector = new PhotoPagerSelector();
        selector.setListener(this);
        return selector.createView(host.getActivity());
    }

    public final void loadPhoto(@NonNull Uri imageFileUri) {
        Activity activity = host.getActivity();
        Bitmap image = BitmapUtils.decodeBitmap(activity.getContentResolver(), imageFileUri);
        // A photo that fails to decode adds nothing to the stage.
        if (image != null) {
            StickyImageElement element = new StickyImageElement(activity);
            host.getStage().addElement(element);
            element.setPlainImage(image, false);
        }
    }

    public final void openSettings() {
        DiyLauncher.pickPhoto(host.getActivity());
    }
}
