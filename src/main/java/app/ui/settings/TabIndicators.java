/*
 * Creates the tab header views used by the sticker tab hosts, from either a string resource id or
 * plain text.
 */
package app.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.only.base.R;

import app.util.ScreenUtils;

public class TabIndicators {

    public static View createIndicatorById(Context context, final int title) {
        String sTitle = context.getString(title);
        return createIndicator(context, sTitle);
    }

    public static View createIndicator(Context context, String title) {
        View indicator = View.inflate(context, R.layout.menu_view_tab_indicator_layout, null);
        TextView textView = (TextView) indicator.findViewById(R.id.title);
        textView.setText(title);
        // Draws the title above its sibling views in the indicator layout.
        textView.bringToFront();
        // Fixed 36 dp height with weight 1, so indicators in a horizontal tab row share the spare
        // width equally.
        indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(36.0f), 1));
        return indicator;
    }
}
