package app.main.lib.base.editor;

import android.view.View;

import com.yy.only.base.activity.DiyActivity;

import app.diy.element.BaseElement;
import app.diy.menu.LockMenu;
import app.diy.menu2.DiyEditor;

/**
 * The editor a store theme opens in when it is edited ("simple" DIY): its elements are moved,
 * scaled and turned by touch on the stage, with no toolbar and no panels. The free mode button
 * switches to the toolbar editor.
 */
public class FreeModeEditor extends DiyEditor {
    public DiyActivity diyActivity;

    public FreeModeEditor(DiyActivity activity) {
        super(activity);
        diyActivity = activity;
    }

    @Override
    public void hideMenuBar() {
        super.hideMenuBar();
        diyActivity.getUseButton().setVisibility(View.VISIBLE);
        diyActivity.getFreeModeButton().setVisibility(View.VISIBLE);
        diyActivity.getBackButton().setVisibility(View.VISIBLE);
    }

    @Override
    public LockMenu createAction(BaseElement element) {
        return null;
    }

    @Override
    public boolean canEditElement(BaseElement element) {
        return element == null || element.isSelectable();
    }

    @Override
    public void onElementTapped(BaseElement element) {
        selectElement(element);
    }

    @Override
    public int getMainMenuHeight() {
        return 0;
    }
}
