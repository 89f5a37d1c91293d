package app.diy.menu;

import android.content.Intent;

import app.diy.element.BaseElement;

/**
 * Base for element editing menus. By default, back presses and activity results are reported as
 * unhandled, and the menu as unable to close.
 */
public abstract class LockMenu {

    public LockMenuHost host;

    public LockMenu(LockMenuHost host) {
        this.host = host;
    }

    /**
     * Attach the selected element to the menu
     * @param element The selected element
     */
    public abstract void attachElement(BaseElement element, boolean editMode);

    /**
     * Detach the attached element from the menu
     */
    public abstract void detachElement();

    public boolean onBackPressed() {
        return false;
    }

    public void show() {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onResume() {
    }

    public boolean canClose() {
        return false;
    }
}
