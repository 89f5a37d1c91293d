/*
 * Abstract editing menu for an image password lock element. Attaching casts the element, copies
 * its selected index into lockType, starts the edition flow and registers this menu as the lock
 * view's listener. Detaching clears the selection, removes the listener and finishes the flow.
 * Tapping an item selects that slot when the menu is editable. The image pick (3) and then shape
 * crop (5) activity results end in setMaskImage for the selected slot. lockType is the shared
 * state: setLockType changes it, and both saveImage and updateImage act on the slot it names.
 */
package app.diy.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.yy.only.base.diy.element.lock.ImagePasswordLockView;

import app.diy.element.BaseElement;
import app.diy.element.lock.ImagePasswordLockElement;
import app.diy.element.BitmapCache;
import app.util.DiyLauncher;

/**
 * 图片密码锁编辑菜单
 */
public abstract class ImageLockMenu extends LockMenu implements ImagePasswordLockView.OnLockEventListener {
    public int sourceId;
    public ImagePasswordLockElement lockEditor;
    /**
     * Index of the lock item being edited; updateImage skips the bitmap while this is -1.
     */
    public int lockType = 0;

    public ImageLockMenu(LockMenuHost host, int sourceId) {
        super(host);
        this.sourceId = sourceId;
    }

    public void saveImage(Bitmap bitmap, String name) {
        lockEditor.setMaskImage(lockType, bitmap, name);
    }

    public void openSettings() {
        DiyLauncher.pickPhoto(host.getActivity());
    }

    public void setLockType(int lockType) {
        // Only a change is pushed to the element, so tapping the item that is already selected
        // does not call setSelectedIndex again.
        if (this.lockType != lockType) {
            this.lockType = lockType;
            lockEditor.setSelectedIndex(lockType);
        }
    }

    @Override
    public void onItemClick(int position) {
        if (isEditable()) {
            // Unselects the previously highlighted item before the tapped one is marked.
            lockEditor.getLockLayout().getLockView().clearSelection();
            setLockType(position);
            lockEditor.getLockLayout().getLockView().setItemSelected(lockType);
        }
    }

    @Override
    public void attachElement(BaseElement element, boolean continueEdition) {
        lockEditor = (ImagePasswordLockElement) element;
        // Starts from the element's stored selection, so a later setLockType with the same index
        // changes nothing.
        lockType = lockEditor.getSelectedIndex();
        lockEditor.startEditionFlow();
        lockEditor.getLockLayout().getLockView().setListener(this);
    }

    @Override
    public void detachElement() {
        lockEditor.getLockLayout().getLockView().clearSelection();
        lockEditor.getLockLayout().getLockView().setListener(null);
        lockEditor.finishEditionFlow();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resCode, Intent data) {
        // 遮罩裁剪返回
        if (requestCode == 5) {
            if (resCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                String imageId = bundle.getString("KEY_IMAGE_ID");
                Bitmap bitmap = BitmapCache.getInstance().get(imageId);
                // The cache entry is dropped after reading, so each image id is consumed once.
                BitmapCache.getInstance().remove(imageId);
                String name = data.getStringExtra("EXTRA_MASK_PATH_STRING");
                saveImage(bitmap, name);
            }
            // Runs whether the crop succeeded or not, so fullscreen is restored in both cases.
            if (Build.VERSION.SDK_INT >= 16) {
                host.getActivity().getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            return true;
        } else if (requestCode == 3) {
            // 选择图片返回
            if (resCode == Activity.RESULT_OK && data != null) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    cropImage(selectedImageUri);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 16) {
                    host.getActivity().getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
            return true;
        }
        return false;
    }

    public void cropImage(Uri uri) {
        DiyLauncher.startShapePhoto(host.getActivity(), uri, getMaskPath());
    }

    public int getLockType() {
        return lockType;
    }

    public String getMaskPath() {
        return lockEditor.getMaskPathString();
    }

    public boolean isEditable() {
        // Menus built with source id 296 ignore item taps; every other id allows editing.
        return sourceId != 296;
    }

    public void updateImage(Bitmap bitmap, boolean recycle) {
        // With lockType -1 the bitmap is not passed to the element.
        if (lockType != -1) {
            lockEditor.setImage(lockType, bitmap, recycle);
        }
    }
}
