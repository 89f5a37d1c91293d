package app.main.lib.base.editor;

import android.view.View;

import com.yy.only.base.activity.DiyActivity;

import app.diy.element.BaseElement;
import app.diy.menu.ColorMenu;
import app.diy.menu.ColorSelectorMenu;
import app.diy.menu.DateColorMenu;
import app.diy.menu.LockMenu;
import app.diy.menu.WeatherMenu;
import app.diy.menu2.DiyEditor;

/**
 * Simple editor for an existing theme. The elements stay in simple mode, and tapping one opens a
 * single colour bar for it. The free mode button switches the activity to the toolbar editor.
 */
public class FreeModeEditor extends DiyEditor {

    public DiyActivity diyActivity;

    public FreeModeEditor(DiyActivity activity) {
        super(activity);
        diyActivity = activity;
    }

    @Override
    public void release() {
        super.release();
        diyActivity.getFreeModeButton().setVisibility(View.VISIBLE);
        for (BaseElement element : getEditor().getElements()) {
            element.startSimpleDiy();
        }
    }

    @Override
    public void detachActivity() {
        for (BaseElement element : getEditor().getElements()) {
            element.finishSimpleDiy();
        }
        super.detachActivity();
    }

    @Override
    public boolean canEditElement(BaseElement element) {
        return element == null || element.isSelectable();
    }

    @Override
    public void onElementTapped(BaseElement element) {
        // A tap selects the element and opens its colour bar at once; a tap on blank space clears
        // the selection.
        canEdit(element);
        if (element != null && currentAction == null) {
            startAction(createAction(element), false);
        }
    }

    @Override
    public LockMenu createAction(BaseElement element) {
        if (element == null) {
            return null;
        }
        switch (element.getElementType()) {
            case 4:
                return new ColorSelectorMenu(this);
            case 128:
                return new WeatherMenu(this);
            case 129:
                return new DateColorMenu(this);
            case 130:
                return new ColorMenu(this);
            default:
                return null;
        }
    }
}
