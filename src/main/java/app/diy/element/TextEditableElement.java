/*
 * Base for elements with editable text: the constructor adds a top-right config button that runs
 * the action given to setTextEditionAction, or does nothing when none is set. The other methods
 * enable, disable or query that button through its stored index.
 */
package app.diy.element;

import android.content.Context;
import android.view.Gravity;

import com.yy.only.base.R;

public abstract class TextEditableElement extends BaseElement {
    /**
     * Stays -1 only until the constructor stores the index returned by addConfigButton.
     */
    public int mEditionConfigButtonIndex = -1;
    public TextEditionAction mTextEditionAction;

    public TextEditableElement(Context context, int type) {
        super(context, type);
        mEditionConfigButtonIndex = getElementView().addConfigButton(R.drawable.text_edit_icon, Gravity.TOP | Gravity.RIGHT, new Runnable() {

            @Override
            public void run() {
                if (mTextEditionAction != null) {
                    mTextEditionAction.perform();
                }
            }

        });
    }

    public void setTextEditionAction(TextEditionAction action) {
        mTextEditionAction = action;
    }

    public void enableTextEdition() {
        enableConfigButton(mEditionConfigButtonIndex);
    }

    public void disableTextEdition() {
        disableConfigButton(mEditionConfigButtonIndex);
    }

    public boolean isTextEditionEnabled() {
        return isConfigButtonEnabled(mEditionConfigButtonIndex);
    }
}
