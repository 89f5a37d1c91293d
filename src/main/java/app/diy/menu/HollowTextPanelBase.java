/*
 * Holds the shared state for hollow text panels: the element being edited and showBelow, which
 * says whether below or above values are shown and edited. Subclasses supply the content view and
 * height. selectAbove and selectBelow flip the flag and call refreshColorBar only when the value
 * actually changes.
 */
package app.diy.menu;

import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.plugin.HollowTextElement;
import com.yy.only.base.view.ColorSelectorBar;

import app.diy.element.BaseElement;

public abstract class HollowTextPanelBase extends LockMenu {

    public View colorView;
    public HollowTextElement element;
    /**
     * Starts as true, and showPanel resets it to true each time the panel is shown.
     */
    public boolean showBelow = true;

    public HollowTextPanelBase(LockMenuHost host) {
        super(host);
    }

    public void refreshColorBar() {
        if (colorView != null) {
            ColorSelectorBar colorBar = (ColorSelectorBar)colorView.findViewById(R.id.color_selector_bar);
            colorBar.selectColor(showBelow ? element.getColorBelow() : element.getColorAbove());
        }
    }

    @Override
    public void attachElement(BaseElement element, boolean newInstance) {
        this.element = (HollowTextElement)element;
        showPanel();
    }

    @Override
    public void detachElement() {
        // Only clears the panel; the element field stays until the next attach replaces it.
        host.clearPanel();
    }

    public void selectAbove() {
        if (showBelow) {
            showBelow = false;
            refreshColorBar();
        }
    }

    public void selectBelow() {
        if (!showBelow) {
            showBelow = true;
            refreshColorBar();
        }
    }

    public void showPanel() {
        host.showPanel(createContentView(), getPanelHeight(), 4);
        selectBelow();
    }

    public abstract int getPanelHeight();

    public abstract View createContentView();
}
