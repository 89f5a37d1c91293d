package com.yy.only.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its InputListener when the back key closes the soft keyboard, so the
 * screen can show again what it hid while typing.
 */
public class EditTextEx extends EditText {
    public interface InputListener {
        void showLayoutContainer();
    }

    public InputListener inputListener;

    public EditTextEx(Context context) {
        super(context);
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && inputListener != null) {
            inputListener.showLayoutContainer();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
