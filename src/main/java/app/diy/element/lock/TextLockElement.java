/*
 * Adds a text-edit config button to a lock element; pressing it runs whatever TextEditionAction is
 * set at that moment, and disableTextEdition turns the button off by its stored id.
 */
package app.diy.element.lock;

import android.content.Context;

import com.yy.only.base.R;

import app.diy.element.TextEditionAction;

public abstract class TextLockElement extends LockElement {
    public TextEditionAction textEditionAction;
    public int textEditButtonId = -1;

    public TextLockElement(Context context, int elementType, int layoutId) {
        super(context, elementType, layoutId);
        // The returned id is kept so disableTextEdition can target this button.
        textEditButtonId = getElementView()
                .addConfigButton(R.drawable.text_edit_icon, 53, new Runnable() {
                    @Override
                    public void run() {
                        // The field is read at press time, so a later setTextEditionAction takes
                        // effect and a null action does nothing.
                        TextEditionAction action = textEditionAction;
                        if (action != null) {
                            action.perform();
                        }
                    }
                });
    }

    public void disableTextEdition() {
        disableConfigButton(textEditButtonId);
    }

    public void setTextEditionAction(TextEditionAction action) {
        textEditionAction = action;
    }
}
