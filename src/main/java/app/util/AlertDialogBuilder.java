package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

/**
 * The app's confirm dialog: a message with up to two buttons. Style 1 marks the positive button
 * as a destructive action (red text).
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public int buttonCount = 2;
    public int buttonStyle;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /**
     * With 1, only the positive button is shown.
     */
    public AlertDialogBuilder setButtonCount(int count) {
        buttonCount = count;
        return this;
    }

    public AlertDialogBuilder setButtonStyle(int style) {
        buttonStyle = style;
        return this;
    }

    @Override
    public AlertDialog create() {
        if (buttonCount == 1) {
            setNegativeButton(null, null);
        }
        final AlertDialog dialog = super.create();
        if (buttonStyle == 1) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positive != null) {
                        positive.setTextColor(Color.RED);
                    }
                }
            });
        }
        return dialog;
    }
}
