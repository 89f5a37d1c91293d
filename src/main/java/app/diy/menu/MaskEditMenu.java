/*
 * Extends the pattern lock editor with a settings panel chosen by type: 64 goes straight to the
 * photo picker, 128 shows a single-tab menu, 256 a photo selector tab host and 512 a picture size
 * menu. As the ElementEditor listener of those panels, it maps each callback onto the pattern lock
 * element, for example setScale to the item size ratio and setPadding to the border width.
 * Detaching clears the panel before the inherited detach finishes the edition flow.
 */
package app.diy.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import app.diy.element.BaseElement;
import app.diy.element.ElementEditor;
import app.ui.settings.TabMenu;
import app.ui.settings.PhotoSelectorTabs;
import app.ui.settings.PictureSizeMenu;
import app.util.BitmapUtils;
import app.util.ScreenUtils;
import app.util.SvgResourceList;

public class MaskEditMenu extends EditorMenu implements ElementEditor {
    public int type;

    public MaskEditMenu(LockMenuHost host, int type) {
        super(host);
        this.type = type;
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean recycle) {
        editor.setItemImage(bitmap, recycle);
    }

    @Override
    public void setPadding(int value) {
        editor.setBorderWidth(value);
    }

    @Override
    public void setText(String text) {
        // When the pattern is complete, its first image is scaled to a square one fifth of the
        // screen wide and set as the item mask image with the text as its mask name; a 1080 px
        // wide screen gives 216×216. Otherwise the photo picker opens.
        if (editor.isComplete()) {
            Bitmap bitmap = editor.getPatternView().getFirstImage();
            int sideLength = ScreenUtils.getScreenWidth() / 5;
            bitmap = BitmapUtils.scaleBitmap(bitmap, sideLength, sideLength);
            editor.setItemMaskImage(bitmap, text);
        } else {
            openSettings();
        }

    }

    @Override
    public void attachElement(BaseElement element, boolean continueEdition) {
        super.attachElement(element, continueEdition);
        show();
    }

    @Override
    public void detachElement() {
        host.clearPanel();
        super.detachElement();
    }

    @Override
    public void setScale(float scale) {
        editor.setItemSizeRatio(scale);
    }

    @Override
    public void setRotation(float rotation) {
        if (editor != null) {
            editor.setItemSizeRatio(rotation);
        }

    }

    @Override
    public void setOpacity(int value) {
        if (editor != null) {
            editor.setBorderColor(value);
        }
    }

    @Override
    public void setAlpha(int value) {
        if (editor != null) {
            editor.setMultiColor(value);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resCode, Intent data) {
        return super.handleActivityResult(requestCode, resCode, data);
    }

    @Override
    public void cropImage(Uri uri) {
        super.cropImage(uri);
    }

    @Override
    public void openSettings() {
        super.openSettings();
    }

    @Override
    public void show() {
        // Converts the stored values to ints for the panels: a size ratio of 0.5 gives 50, and the
        // border width is read against 15, so a width of 6 gives 6*100/15 = 40.
        int scale = (int) (editor.getItemSizeRatio() * 100);
        int borderColor = editor.getBorderColor();
        int borderWidth = (int) (editor.getBorderWidth() * 100 / 15.0F);
        View view = null;
        if (type == 64) {
            openSettings();
        } else if (type == 128) {
            TabMenu tab = new TabMenu();
            tab.setTabs(new String[] {
                    "线框"
            });
            tab.setListener(this);
            view = tab.createView(host.getActivity());
        } else if (type == 256) {
            PhotoSelectorTabs tab = new PhotoSelectorTabs();
            tab.setListener(this);
            // Selects resource type 2 in the shared SvgResourceList before the tab host is built.
            SvgResourceList.getInstance().setType(2);
            tab.setValues(scale, borderColor, borderWidth);
            view = tab.createTabHost(host.getActivity());
        } else if (type == 512) {
            PictureSizeMenu tab = new PictureSizeMenu();
            tab.setListener(this);
            tab.setState(-1, scale, editor.getPatternView().isMonoImage());
            view = tab.createView(host.getActivity());
        }
        // Type 64 and any unlisted type leave view null, so no panel is shown for them.
        if (view != null) {
            host.showPanel(view, getMenuWidth(), 3);
        }
    }

    public int getMenuWidth() {
        // Type 512 with a pattern image that is not mono gets half of 186 dp; every other case
        // gets the full 186 dp.
        if (type == 512 && !editor.getPatternView().isMonoImage()) {
            return ScreenUtils.dpToPx(186.0F) / 2;
        } else {
            return ScreenUtils.dpToPx(186.0F);
        }
    }

}
