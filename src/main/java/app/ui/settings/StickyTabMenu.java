/*
 * Builds a three-tab sticker picker and reports choices through OnImageSelectListener. createView
 * inflates the TabHost and registers each tab's content as a factory, so the TabHost builds the
 * list views itself. The two image tabs forward a clicked bitmap with a recolor flag, and the mono
 * tab also has a color bar that forwards colors. The listener is read at event time, so
 * setListener can come before or after createView. selectTab uses the TabHost that createView
 * creates, so it needs createView to have run first.
 */
package app.ui.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.ShearImageHListView;
import com.yy.only.base.view.StickyImageHListView;

import wallpaper.support.WallpaperColors;
import app.util.ScreenUtils;

public class StickyTabMenu {

    public TabHost tabHost;
    /**
     * May be null; every callback checks it before use.
     */
    public OnImageSelectListener listener;


    /**
     * Positions follow the add order in createView: 0 is shear, 1 is cartoon, 2 is mono. So mode 0
     * selects shear, mode 1 selects mono at index 2, and any other mode selects cartoon.
     */
    public void selectTab(int mode) {
        switch (mode) {
            case 0:
                tabHost.setCurrentTab(0);
                break;
            case 1:
                tabHost.setCurrentTab(2);
                break;

            default:
                tabHost.setCurrentTab(1);
                break;
        }
    }

    public void setListener(OnImageSelectListener listener) {
        this.listener = listener;
    }

    public View createView(final Context context) {
        tabHost = (TabHost) View.inflate(context, R.layout.sticky_menu_view_tab_host_layout, null);
        // setup() has to run before tabs are added when the TabHost is inflated rather than hosted
        // by a TabActivity.
        tabHost.setup();

        // The localized title is both the tab tag and the indicator text.
        TabHost.TabSpec cartoonSpec = tabHost.newTabSpec(context.getString(R.string.cartoon));
        cartoonSpec.setIndicator(TabIndicators.createIndicatorById(context, R.string.cartoon));
        cartoonSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                StickyImageHListView listView = new StickyImageHListView(context);
                // This tab uses image type 1, while the mono tab uses 0. Clicks here are reported
                // with recolor false.
                listView.setImageType(1);
                listView.setOnImageClickListener(new StickyImageHListView.OnImageClickListener() {
                    @Override
                    public void onImageClick(Bitmap bmp) {
                        if (listener != null) {
                            listener.onImageSelected(bmp, false);
                        }
                    }
                });
                FrameLayout container = new FrameLayout(context);
                // The list is fixed at 75 dp tall and centered in a frame that fills the tab.
                container.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(75.0f), Gravity.CENTER));
                return container;
            }
        });

        TabHost.TabSpec monoSpec = tabHost.newTabSpec(context.getString(R.string.xuancai));
        monoSpec.setIndicator(TabIndicators.createIndicatorById(context, R.string.xuancai));
        monoSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View content = View.inflate(context, R.layout.sticky_menu_view_tab_mono_layout, null);

                StickyImageHListView listView = new StickyImageHListView(context);
                listView.setImageType(0);
                listView.setOnImageClickListener(new StickyImageHListView.OnImageClickListener() {
                    @Override
                    public void onImageClick(Bitmap bmp) {
                        if (listener != null) {
                            // Mono picks are reported with recolor true, which pairs them with
                            // this tab's color bar.
                            listener.onImageSelected(bmp, true);
                        }
                    }
                });
                // Unlike the other tabs, this one places its list in a container from its own
                // inflated layout, next to the color bar.
                FrameLayout container = (FrameLayout) content.findViewById(R.id.sticky_list_container);
                container.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(75.0f), Gravity.CENTER));

                ColorSelectorBar colorSelectorBar = (ColorSelectorBar) content.findViewById(R.id.color_selector_bar);

                colorSelectorBar.setColors(WallpaperColors.primaryColors);
                colorSelectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        if (listener != null) {
                            listener.onColorChanged(color);
                        }
                    }
                });
                return content;
            }
        });

        TabHost.TabSpec shearSpec = tabHost.newTabSpec(context.getString(R.string.shear_image));
        shearSpec.setIndicator(TabIndicators.createIndicatorById(context, R.string.shear_image));
        shearSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                ShearImageHListView listView = new ShearImageHListView(context);
                listView.setOnShearImageListener(new ShearImageHListView.OnShearImageListener() {});
                FrameLayout container = new FrameLayout(context);
                container.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(75.0f), Gravity.CENTER));
                return container;
            }
        });

        // The add order sets the tab positions that selectTab relies on, so reordering these calls
        // changes what each mode selects.
        tabHost.addTab(shearSpec);
        tabHost.addTab(cartoonSpec);
        tabHost.addTab(monoSpec);
        return tabHost;
    }

    public static interface OnImageSelectListener {
        void onImageSelected(Bitmap image, boolean recolor);

        void onColorChanged(int color);
    }
}
