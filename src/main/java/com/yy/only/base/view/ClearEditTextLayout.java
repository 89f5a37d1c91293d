/*
 * Wraps an edit field and a clear button, inflated from one layout, and relays the field's editor
 * and text events to a single replaceable callback. Each constructor runs initViews and then
 * initListeners. That order matters because the listeners are attached to the views that initViews
 * looks up. Pressing the clear button empties the field, which itself fires the text-change
 * callbacks.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;

public class ClearEditTextLayout extends FrameLayout {
    public EditTextEx editText;
    public ImageView clearButton;
    /**
     * Read at each event rather than captured, so setListener can be called before or after the
     * views are wired and takes effect on the next event; while it is null, events are dropped.
     */
    public EditorCallback listener;

    public ClearEditTextLayout(Context context) {
        super(context);
        initViews();
        initListeners();
    }

    public ClearEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initListeners();
    }

    public ClearEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initListeners();
    }

    public EditText getEditText() {
        return this.editText;
    }

    public final void initViews() {
        // Inflated with no parent and then added as this FrameLayout's only child, so the layout's
        // root view sits directly inside this layout.
        View root = View.inflate(getContext(), R.layout.layout_clear_edittext, null);

        // The casts assume the layout declares these ids with these view types; a mismatch fails
        // here with a ClassCastException.
        editText = (EditTextEx) root.findViewById(R.id.et_font);
        clearButton = (ImageView) root.findViewById(R.id.iv_clear);

        addView(root);
    }

    public final void initListeners() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action is consumed by returning true even when no listener is set, so
                // the keyboard's own Done handling does not run; every other action returns false
                // and falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null) {
                        listener.onActionDone();
                    }
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener != null) {
                    listener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.afterTextChanged(s);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text goes through the watcher registered above, so the listener
                // sees the clearing as an ordinary edit.
                editText.setText("");
            }
        });
    }

    public void selectAll() {
        this.editText.selectAll();
    }

    public void setHint(int resid) {
        this.editText.setHint(resid);
    }

    public void setListener(EditorCallback listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        this.editText.setText(text);
    }

    /**
     * Base callback meant to be subclassed; onActionDone, beforeTextChanged and afterTextChanged
     * have empty bodies here.
     */
    public static class EditorCallback implements TextWatcher {

        public void onActionDone() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            throw null;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
