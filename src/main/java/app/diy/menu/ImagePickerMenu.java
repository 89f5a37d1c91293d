/*
 * Shows a sticker picker panel and turns each chosen bitmap into a new sticky image element that
 * is added to the stage and opened in its editor.
 */
package app.diy.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import app.diy.element.BaseElement;
import app.diy.element.StickyImageElement;
import app.ui.settings.StickyTypeTabs;
import app.util.ScreenUtils;

public class ImagePickerMenu extends LockMenu implements StickyTypeTabs.OnImageChosenListener {

	public ImagePickerMenu(LockMenuHost host) {
		super(host);
	}

	@Override
	public void attachElement(BaseElement element, boolean openAttachmentMenu) {
		host.showPanel(createPickerView(), getPanelHeight(), 1);
	}

	@Override
	public void detachElement() {
		host.clearPanel();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for every request, so this menu claims no activity result.
		return false;
	}

	public int getPanelHeight() {
		return ScreenUtils.dpToPx(186f);
	}

	@Override
	public void onImageChosen(Bitmap bitmap, boolean plain) {
		if (bitmap != null) {
			StickyImageElement element = new StickyImageElement(host.getActivity());
			// The element is put on the stage before its image is set and its editor is opened; a
			// null bitmap adds nothing.
			host.getStage().addElement(element);
			element.setPlainImage(bitmap, plain);
			host.openEditor(element, true);
		}
	}

	public View createPickerView() {
		StickyTypeTabs types = new StickyTypeTabs();
		types.setListener(this);
		View v = types.createView(host.getActivity());
		return v;
	}

}
