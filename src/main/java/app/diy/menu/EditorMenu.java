/*
 * Edits a pattern lock element and routes the photo pick and mask crop activity results back into
 * it. attachElement casts the element to PatternLockElement and starts its edition flow, and
 * detachElement finishes that flow. A pick result (request 3) that is OK and carries a URI goes on
 * to the shape crop screen. The crop result (request 5) fetches the bitmap from BitmapCache by id
 * and sets it as the item mask image. openSettings starts the photo pick that begins this chain.
 */
package app.diy.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.diy.element.BaseElement;
import app.diy.element.lock.PatternLockElement;
import app.diy.element.BitmapCache;
import app.util.DiyLauncher;

public class EditorMenu extends LockMenu {
    public PatternLockElement editor;

    public EditorMenu(LockMenuHost host) {
        super(host);
    }

    @Override
    public void attachElement(BaseElement element, boolean continueEdition) {
        editor = (PatternLockElement) element;
        editor.startEditionFlow();
    }

    @Override
    public void detachElement() {
        editor.finishEditionFlow();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resCode, Intent data) {
        // 选择图片返回
        if (requestCode == 3) {
            if (resCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    cropImage(selectedImageUri);
                }
            } else {
                // A cancelled pick restores the fullscreen flags on the decor view; these flags
                // exist only from API 16.
                if (Build.VERSION.SDK_INT >= 16) {
                    host.getActivity().getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
            return true;
        } else if (requestCode == 5) {
            // 遮罩裁剪返回
            if (resCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                String imageId = bundle.getString("KEY_IMAGE_ID");
                Bitmap bitmap = BitmapCache.getInstance().get(imageId);
                // The cached bitmap is read and then removed, so each image id is used once and
                // the cache does not keep the bitmap.
                BitmapCache.getInstance().remove(imageId);
                String name = data.getStringExtra("EXTRA_MASK_PATH_STRING");
                editor.setItemMaskImage(bitmap, name);
            }
            // Runs whether the crop succeeded or not, so fullscreen is restored in both cases.
            if (Build.VERSION.SDK_INT >= 16) {
                host.getActivity().getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            return true;
        }
        return false;
    }

    public void cropImage(Uri uri) {
        DiyLauncher.startShapePhoto(host.getActivity(), uri, editor.getItemImagePath());
    }

    public void openSettings() {
        DiyLauncher.pickPhoto(host.getActivity());
    }

}
