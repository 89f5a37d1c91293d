/*
 * Lock image editor panel that passes edits from settings menus to the lockEditor inherited from
 * ImageLockMenu. show picks a menu by sourceId and seeds it with the editor's current size, border
 * color and border width. It shows that menu through the host, then marks or clears the item
 * selection in the lock view. As an ElementEditor, it receives callbacks from the menus in the
 * setters here, which write to lockEditor.
 */
package app.diy.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.yy.only.base.diy.element.lock.ImagePasswordLockView;

import app.diy.element.BaseElement;
import app.diy.element.ElementEditor;
import app.ui.settings.PhotoSelectorTabs;
import app.ui.settings.PictureSizeMenu;
import app.ui.settings.TabMenu;
import app.util.ScreenUtils;
import app.util.SvgResourceList;

public class LockPasswordPanel extends ImageLockMenu implements ElementEditor {
    public LockPasswordPanel(LockMenuHost host, int sourceId) {
        super(host, sourceId);
    }

    // The size menu takes half the height unless the lock item is fixed
    public int getContentHeight() {
        // Any sourceId other than 592 gets the full 186 dp. For 592, a non-fixed item gets the
        // pixel value of 186 dp halved by integer division.
        int id = getLockType();
        if (sourceId == 592 && lockEditor.getLockLayout().getLockView().isFixed(id)) {
            return ScreenUtils.dpToPx(186f);
        } else if (sourceId == 592) {
            return ScreenUtils.dpToPx(186f) / 2;
        }
        return ScreenUtils.dpToPx(186f);
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        // Rebuilds and shows the panel after the base class handles the click.
        show();
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean fromWebUrl) {
        updateImage(bitmap, fromWebUrl);
    }

    @Override
    public void setAlpha(int alpha) {
        lockEditor.setColorShader(getLockType(), alpha);
    }

    @Override
    public void setScale(float scale) {
        lockEditor.setImageSizeRatio(scale);
    }

    @Override
    public void setOpacity(int i) {
        if (lockEditor != null) {
            lockEditor.setBorderColor(i);
        }
    }

    @Override
    public void setRotation(float sizeRatio) {
        lockEditor.setImageSizeRatio(sizeRatio);
    }

    @Override
    public void setPadding(int progress) {
        if (lockEditor != null) {
            lockEditor.setBorderWidth(progress);
        }
    }

    @Override
    public void setText(String text) {
        ImagePasswordLockView base = lockEditor.getLockLayout().getLockView();
        base.clearSelection();
        // Reapplies the mask to each of the ten items, indices 0 to 9, reusing each item's current
        // bitmap with the new text.
        for (int i = 0; i < 10; i++) {
            lockEditor.setMaskImage(i, base.getItemBitmap(i), text);
        }
    }

    @Override
    public void onItemChanged(int position) {
    }

    @Override
    public void onViewClick() {
    }

    @Override
    public void attachElement(BaseElement element, boolean newInstance) {
        super.attachElement(element, newInstance);
    }

    @Override
    public void detachElement() {
        // Clears the host panel before the base class detaches.
        host.clearPanel();
        super.detachElement();
    }

    @Override
    public void show() {
        Activity activity = host.getActivity();
        View view = null;

        // A size ratio of 0.75 becomes 75; a border width of 6 becomes 6*100/15 = 40, truncated to
        // int.
        int size = (int)(lockEditor.getImageSizeRatio() * 100f);
        int opacity = lockEditor.getBorderColor();
        int radius = (int)(lockEditor.getBorderWidth() * 100 / 15f);
        // Source 74 opens settings and builds no view, so nothing is shown through the host. An
        // unmatched sourceId also leaves view null.
        switch (sourceId) {
            case 74:
                openSettings();
                break;
            case 148:
                TabMenu textMenu = new TabMenu();
                String[] tabs = {
                    "\u7ebf\u6846",
                };
                textMenu.setTabs(tabs);
                textMenu.setListener(this);
                view = textMenu.createView(activity);
                break;
            case 296:
                PhotoSelectorTabs photoEditMenu = new PhotoSelectorTabs();
                // Sets the shared resource list's type before the photo menu builds its tabs.
                SvgResourceList.getInstance().setType(2);
                photoEditMenu.setListener(this);
                photoEditMenu.setValues(size, opacity, radius);
                view = photoEditMenu.createTabHost(activity);
                break;
            case 592:
                int id = getLockType();
                boolean isFixed = lockEditor.getLockLayout().getLockView().isFixed(id);
                PictureSizeMenu pictureCountMenu = new PictureSizeMenu();
                pictureCountMenu.setListener(this);
                pictureCountMenu.setState(-1, size, isFixed);
                view = pictureCountMenu.createView(activity);
                break;
        }

        if (view != null) {
            host.showPanel(view, getContentHeight(), 3);
        }
        // Runs even when no view was shown, so the lock view's highlight always follows
        // isEditable.
        if (isEditable()) {
            lockEditor.getLockLayout().getLockView().setItemSelected(getLockType());
        } else {
            lockEditor.getLockLayout().getLockView().clearSelection();
        }
    }
}
