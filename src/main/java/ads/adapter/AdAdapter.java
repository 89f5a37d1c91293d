/*
 * Abstract base for ad views: a subclass builds the empty view under a parent in createView, then
 * fills it from an AdItem in bindView.
 */
package ads.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.yy.only.base.manager.AdManager;

public abstract class AdAdapter {

    public Context context;

    public AdAdapter(Context context) {
        this.context = context;
    }

    public abstract View createView(ViewGroup parent);

    public abstract void bindView(View view, AdManager.AdItem item);

    public Context getContext() {
        return context;
    }
}
