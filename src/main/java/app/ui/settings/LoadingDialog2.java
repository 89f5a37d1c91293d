package app.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.yy.only.base.R;

/**
 * A small dialog holding a spinning progress bar, shown while work runs in the background.
 * Cancelable by default, like any Dialog; callers turn that off where the work must finish.
 */
public class LoadingDialog2 extends Dialog {

    public LoadingDialog2(Context context) {
        super(context, R.style.appDialog);
        setContentView(new ProgressBar(context));
    }
}
