/*
 * Builds a tabbed panel for editing an element's border. setTabs must run before createView, which
 * reads the titles once. createView inflates a TabHost and adds one tab per title, each with an
 * indicator from TabIndicators and a content factory. Each tab holds a colour bar filled with the
 * primary wallpaper colours and a size slider. Both controls read the listener at each change, so
 * it can be set or replaced after the view exists; while it is null, the controls only update
 * themselves.
 */
package app.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;

import app.diy.element.ElementEditor;
import wallpaper.support.WallpaperColors;

/**
 * A TabHost with one border tab per given title: a colour bar (the border colour, sent to
 * setOpacity) and a width slider (0..100 mapped to 0..15, sent to setPadding).
 */
public class TabMenu {
    /**
     * Starts empty, so createView on an unconfigured menu builds a TabHost with no tabs instead of
     * failing.
     */
    public String[] tabs = new String[0];
    public ElementEditor listener;

    public void setTabs(String[] tabs) {
        this.tabs = tabs;
    }

    public void setListener(ElementEditor listener) {
        this.listener = listener;
    }

    public View createView(final Context context) {
        TabHost tabHost = (TabHost) View.inflate(context, R.layout.sticky_menu_view_tab_host_layout, null);
        // A TabHost inflated from a layout needs setup before any tab can be added.
        tabHost.setup();
        for (String title : tabs) {
            TabHost.TabSpec spec = tabHost.newTabSpec(title);
            spec.setIndicator(TabIndicators.createIndicator(context, title));
            spec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    View view = View.inflate(context, R.layout.lock_menu_view_border_tab_layout, null);
                    final ColorSelectorBar bar = (ColorSelectorBar) view.findViewById(R.id.color_selector_bar);
                    bar.setColors(WallpaperColors.primaryColors);
                    bar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int color) {
                            if (listener != null) {
                                listener.setOpacity(color);
                            }
                            // Marks the chosen colour in the bar after the editor has been told.
                            bar.selectColor(color);
                        }
                    });
                    ((TextView) view.findViewById(R.id.seeker_text)).setText(R.string.border_size);
                    ((SeekBar) view.findViewById(R.id.seeker)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (listener != null) {
                                // Scales 0..100 to 0..15 and truncates: progress 50 gives 7.5,
                                // sent as 7; progress 100 gives 15.
                                listener.setPadding((int) (progress * 15f / 100));
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    return view;
                }
            });
            tabHost.addTab(spec);
        }
        return tabHost;
    }
}
