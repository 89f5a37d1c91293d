package com.yy.only.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView whose suggestions come from a server search rather than from the typed
 * prefix, so any non-empty text is enough to show them.
 */
public class AutoCompleteTextViewEx extends AutoCompleteTextView {

    public AutoCompleteTextViewEx(Context context) {
        super(context);
    }

    public AutoCompleteTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        return getText().length() > 0;
    }
}
