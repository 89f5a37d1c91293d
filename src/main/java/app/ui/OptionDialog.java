package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing text options. Choosing one calls the option listener with its text and its
 * position among the options added, then closes the dialog.
 */
public class OptionDialog extends Dialog {

    public static interface OptionListener {
        void onOptionSelected(String option, int position);
    }

    public OptionDialog(Context context) {
        super(context, R.style.appDialog);
    }

    public static class Builder {
        public Context context;
        public List<String> options = new ArrayList<>();
        public OptionListener optionListener;
        public OptionListener cancelListener;
        public OptionListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A null option is left out; the positions of the options after it move up.
         */
        public void addOption(String option) {
            if (option != null) {
                options.add(option);
            }
        }

        public void setOptionListener(OptionListener listener) {
            optionListener = listener;
        }

        /**
         * Called with a null option and position -1 when the dialog is cancelled (back key or a
         * touch outside).
         */
        public void setCancelListener(OptionListener listener) {
            cancelListener = listener;
        }

        /**
         * Called with a null option and position -1 whenever the dialog closes, chosen or not.
         */
        public void setDismissListener(OptionListener listener) {
            dismissListener = listener;
        }

        public OptionDialog create() {
            final OptionDialog dialog = new OptionDialog(context);
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            for (int i = 0; i < options.size(); i++) {
                final String option = options.get(i);
                final int position = i;
                TextView item = new TextView(context);
                item.setText(option);
                item.setTextSize(16);
                item.setPadding(padding, padding, padding, padding);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (optionListener != null) {
                            optionListener.onOptionSelected(option, position);
                        }
                    }
                });
                container.addView(item);
            }
            dialog.setContentView(container);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (cancelListener != null) {
                        cancelListener.onOptionSelected(null, -1);
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (dismissListener != null) {
                        dismissListener.onOptionSelected(null, -1);
                    }
                }
            });
            return dialog;
        }
    }
}
