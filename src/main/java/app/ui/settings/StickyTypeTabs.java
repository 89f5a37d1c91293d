/*
 * Builds one tab for each sticky type from StickyManager2, skipping any type whose title is in the
 * excluded list. An image picked in any tab is passed on to OnImageChosenListener. Every tab's
 * pager shares pageListener, which goes through onImageChosen to whatever listener is current at
 * that moment. setExcludedTitles must be called before createView, since filtering happens only
 * there.
 */
package app.ui.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.yy.only.base.R;
import com.yy.only.base.view.StickyImageViewPagerV2;
import com.yy.only.diy.model.StickyTypeModel;

import app.util.ScreenUtils;
import app.util.StickyManager2;

public class StickyTypeTabs {

    public TabHost tabHost;
    public OnImageChosenListener listener;
    public String[] excludedTitles;

    /**
     * One shared callback for all pagers, so every pick reaches the same listener.
     */
    public StickyImageViewPagerV2.OnImageSelectedListener pageListener = new StickyImageViewPagerV2.OnImageSelectedListener() {
        @Override
        public void onImageSelected(Bitmap bitmap, boolean recolor) {
            onImageChosen(bitmap, recolor);
        }
    };

    public void setExcludedTitles(String[] titles) {
        this.excludedTitles = titles;
    }

    /**
     * Reads the listener at call time, so a pick made before setListener is dropped.
     */
    public void onImageChosen(Bitmap image, boolean recolor) {
        if (listener != null) {
            listener.onImageChosen(image, recolor);
        }
    }

    public void setListener(OnImageChosenListener listener) {
        this.listener = listener;
    }

    public View createView(final Context context) {
        tabHost = (TabHost) View.inflate(context, R.layout.sticky_menu_view_tab_host_layout, null);
        tabHost.setup();
        // Tab order follows the order that getStickyTypes returns.
        for (final StickyTypeModel model : StickyManager2.getInstance().getStickyTypes()) {
            boolean shouldShow = true;
            if (excludedTitles != null) {
                for (String exitle : excludedTitles) {
                    // Titles must match exactly, including case; the first match stops the scan.
                    if (exitle.equals(model.getTitle())) {
                        shouldShow = false;
                        break;
                    }
                }
            }
            if (shouldShow) {
                // The tab tag is the type number as text; for example, type 3 becomes "3".
                TabHost.TabSpec spec = tabHost.newTabSpec(model.getType() + "");
                spec.setIndicator(TabIndicators.createIndicator(context, model.getTitle()));
                spec.setContent(new TabHost.TabContentFactory() {
                    @Override
                    public View createTabContent(String tag) {
                        StickyImageViewPagerV2 listView = new StickyImageViewPagerV2(context);
                        // model is final in the loop, so each factory keeps its own sticky type.
                        listView.setStickyType(model);
                        listView.setOnImageSelectedListener(pageListener);
                        FrameLayout container = new FrameLayout(context);
                        // Pagers are 150 dp tall, twice the 75 dp of the lists in StickyTabMenu.
                        container.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(150.0f), Gravity.CENTER));
                        return container;
                    }
                });
                tabHost.addTab(spec);
            }
        }
        return tabHost;
    }

    public static interface OnImageChosenListener {
        void onImageChosen(Bitmap image, boolean recolor);
    }
}
