/*
 * Holds the battery element it is given and builds a square, padded icon view using the editor's
 * activity; attaching shows no panel and detaching does nothing.
 */
package app.diy.menu;

import android.widget.ImageView;

import com.yy.only.base.diy.element.plugin.BatteryElement;
import com.yy.only.base.view.FitScaleImageView;

import app.diy.menu2.DiyEditor;
import app.diy.element.BaseElement;
import app.util.ScreenUtils;

public class BatteryMenu2 extends LockMenu {
    public BatteryElement batteryElement;
    public DiyEditor elementStyle;

    public BatteryMenu2(LockMenuHost host) {
        super(host);
        // The host must also be a DiyEditor or construction fails with a ClassCastException; the
        // icon view takes its context from it.
        elementStyle = (DiyEditor) host;
    }

    @Override
    public void attachElement(BaseElement element, boolean openAttachmentMenu) {
        // A null element is stored as null; an element of any other type than BatteryElement
        // throws here.
        batteryElement = (BatteryElement) element;
    }

    @Override
    public void detachElement() {
    }

    /**
     * Returns a square icon with 10dp padding whose image is stretched to fill the padded area.
     */
    public ImageView createIconView() {
        FitScaleImageView image = new FitScaleImageView(elementStyle.getActivity());
        image.setFitWidth(false);
        image.setAspectRatio(1, 1);
        int padding = ScreenUtils.dpToPx(10f);
        image.setPadding(padding, padding, padding, padding);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        return image;
    }

}
