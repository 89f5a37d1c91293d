/*
 * Base for panels that edit a text slide element. Attaching casts the element, starts its edition
 * flow and shows the subclass's content view. Detaching clears the panel and then finishes that
 * flow.
 */
package app.diy.menu;

import android.view.View;

import app.diy.element.BaseElement;
import app.diy.element.lock.TextSlideElement;
import app.util.ScreenUtils;

public abstract class ElementPanelBase extends LockMenu {
    public TextSlideElement element;

    public ElementPanelBase(LockMenuHost host) {
        super(host);
    }

    @Override
    public void attachElement(BaseElement element, boolean newInstance) {
        // The cast fails at runtime for any other element type.
        this.element = (TextSlideElement)element;
        this.element.startEditionFlow();
        host.showPanel(createContentView(), getPanelHeight(), 3);
    }

    @Override
    public void detachElement() {
        host.clearPanel();
        element.finishEditionFlow();
    }

    public int getPanelHeight() {
        return ScreenUtils.dpToPx(186f);
    }

    public abstract View createContentView();
}
