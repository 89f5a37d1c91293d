package app.diy.menu2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yy.only.base.R;

import app.install.ToastHelper;

/**
 * Base for a menu page. It is built with its arguments, then attach supplies the activity before
 * any of the initViews, loadContent, setupListeners or apply callbacks are used.
 */
public abstract class MenuHost {
    public Activity activity;
    public LinearLayout container;
    public Context context;
    public Bundle arguments;
    public boolean highlighted;
    
    public MenuHost(Bundle arguments) {
        this.arguments = arguments;
    }
    
    /**
     * Call only after attach. The activity's layout must have R.id.container as a LinearLayout.
     */
    public final void findContainer() {
        container = (LinearLayout) activity.findViewById(R.id.container);
    }
    
    public void attach(Activity activity) {
        this.activity = activity;
        // The context is the attached activity itself.
        this.context = activity;
        findContainer();
    }
    
    public abstract void apply();
    public abstract void loadContent();
    public abstract void initViews();
    public abstract void setupListeners();
    
    public boolean isUnchanged() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
    
    public void showApplyToast() {
        ToastHelper.getInstance().showToast(context, context.getString(R.string.apply_toast_tips), Toast.LENGTH_SHORT);
    }
}
