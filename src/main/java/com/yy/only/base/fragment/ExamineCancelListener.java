/*
 * Handles cancelling the one-option examine dialog; it ignores the option arguments and only
 * clears the fragment's isApplying flag.
 */
package com.yy.only.base.fragment;

import app.ui.OptionDialog;

public class ExamineCancelListener implements OptionDialog.OptionListener {
    public final ApplyOptionsCallback callback;

    public ExamineCancelListener(ApplyOptionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOptionSelected(String name, int position) {
        callback.fragment.isApplying = false;
    }
}
