/*
 * Base for menus that edit a text element: attaching casts the model to TextElement, starts its
 * edit flow and shows the subclass's panel view at the subclass's panel height, and detaching
 * clears that panel.
 */
package app.diy.menu;

import android.view.View;

import app.diy.element.BaseElement;
import app.diy.element.TextElement;

public abstract class ElementMenu extends LockMenu {
	public TextElement element;

	public ElementMenu(LockMenuHost host) {
		super(host);
	}

	public abstract View createPanelView();

	public abstract int getPanelHeight();

	@Override
	public void attachElement(BaseElement model, boolean referenceOnly) {
		element = (TextElement) model;
		element.startEditionFlow();
		element.isRotatable();
		element.isScalable();
		element.isRemovable();
		element.isVerticalTranslatable();
		element.isHorizontalTranslatable();
		element.isTextEditionEnabled();
		element.isConfigEnabled();
		host.showPanel(createPanelView(), getPanelHeight(), 2);
	}

	@Override
	public void detachElement() {
		host.clearPanel();
	}

	@Override
	public boolean canClose() {
		// Closing is refused in every case, whatever element is attached.
		return false;
	}
}
