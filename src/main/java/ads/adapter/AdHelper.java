/*
 * Static shortcuts that forward each call to the AdFactory returned by the application's
 * getDataReporter. The factory is looked up again on every call and is not cached.
 */
package ads.adapter;

import android.content.Context;

import com.yy.only.base.BaseApplication;

public class AdHelper {

    public static int getItemViewType(int position) {
        return getAdFactory().getItemViewType(position);
    }

    public static AdAdapter createAdAdapter(Context context) {
        return getAdFactory().createAdAdapter(context);
    }

    public static AdFactory getAdFactory() {
        return BaseApplication.getInstance().getDataReporter();
    }

    /**
     * Arguments pass through unchanged and in the same positions, whatever they are named here.
     */
    public static int getAdLayoutId(int itemType, int columns, int rows) {
        return getAdFactory().getAdLayoutId(itemType, columns, rows);
    }

    /**
     * The first argument fills the factory's columns parameter and the second its row parameter.
     */
    public static int getSpanSize(int viewType, int column) {
        return getAdFactory().getSpanSize(viewType, column);
    }

    public static int getAdViewTypeCount() {
        return getAdFactory().getViewTypeCount();
    }

    public static int getAdPosition(int column, int row, int itemType) {
        return getAdFactory().getAdPosition(column, row, itemType);
    }

    public static int getAdSlot(int column, int row, int itemType) {
        return getAdFactory().getAdSlot(column, row, itemType);
    }
}
