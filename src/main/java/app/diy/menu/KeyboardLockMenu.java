/*
 * Base for menus that edit a text-password lock element while its on-screen editor is shown.
 * Attaching casts the element, starts its edit flow, loads its input index and registers as the
 * lock view's password listener. Detaching undoes those steps. show() opens the editor, then asks
 * the host for a panel built by the subclass's createContent() and sized by getMenuHeight().
 */
package app.diy.menu;

import android.view.View;

import app.diy.element.BaseElement;
import app.diy.element.lock.TextPasswordElement;
import app.theme.PreferenceHelper;

import com.yy.only.base.diy.element.lock.TextPasswordLockView;

public abstract class KeyboardLockMenu extends LockMenu implements TextPasswordLockView.OnPasswordListener {

    public TextPasswordElement element;
    /**
     * Despite its name, this holds the element's input index. It is loaded from getInputIndex, set
     * from a clicked item position, and handed to the editor as is.
     */
    public int keyboardHeight = 0;
    public boolean firstShow = true;

    public KeyboardLockMenu(LockMenuHost host) {
        super(host);
    }

    @Override
    public void onItemClick(int position) {
        if (element != null) {
            setKeyboardHeight(position);
            show();
        }
    }

    @Override
    public void onContainerClick() {

    }

    @Override
    public void onCharacterEntered(int index) {
        element.setModified(true);
    }

    @Override
    public void attachElement(BaseElement element, boolean editMode) {
        // Throws ClassCastException for any element that is not a TextPasswordElement.
        this.element = (TextPasswordElement) element;
        this.element.startEditionFlow();
        keyboardHeight = this.element.getInputIndex();
        this.element.getLayout().getLockView().setListener(this);
    }

    @Override
    public void detachElement() {
        element.getLayout().getLockView().deselectAll();
        element.getLayout().getLockView().setListener(null);
        host.clearPanel();
        element.finishEditionFlow();
        element.getLayout().getLockView().hideEditors();
    }

    @Override
    public void show() {
        element.getLayout().getLockView().deselectAll();
        // Only this instance's first show watches the keyboard. The height it detects is stored
        // under the key that TextPasswordLockMenu reads when sizing its panel.
        if (firstShow) {
            element.getLayout().getLockView()
                    .showEditorAndWatchKeyboard(getKeyboardHeight(), new TextPasswordLockView.OnKeyboardHeightListener() {
                        @Override
                        public void onKeyboardHeightDetected(int height) {
                            PreferenceHelper.putInt("PREFS_KEYBROAD_HEIGHT", height);
                        }
                    });
            firstShow = false;
        } else {
            element.getLayout().getLockView().showEditor(getKeyboardHeight());
        }
        host.showPanel(createContent(), getMenuHeight(), 3);
    }

    public abstract int getMenuHeight();

    public abstract View createContent();

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        // Writes through to the element only on a change, so clicking the already chosen item does
        // not touch the element.
        if (this.keyboardHeight != keyboardHeight) {
            this.keyboardHeight = keyboardHeight;
            element.setInputIndex(this.keyboardHeight);
        }
    }
}
