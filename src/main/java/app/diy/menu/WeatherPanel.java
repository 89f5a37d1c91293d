/*
 * Edits a weather element through a two-tab panel, color then font, where the font tab also holds
 * a text scale seek bar. attachElement starts the element's edition flow when the element is not
 * null, and shows the tab host either way. detachElement nulls the field before finishing the flow
 * and clearing the panel. Tab contents are built by a TabContentFactory when first needed, and
 * read the element at that time.
 */
package app.diy.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.plugin.WeatherElement;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.TypefaceListView;
import com.yy.only.base.view.TypefaceListView.SelectionListener;

import app.diy.element.BaseElement;
import app.ui.settings.TabIndicators;
import app.util.ScreenUtils;
import wallpaper.support.WallpaperColors;

public class WeatherPanel extends LockMenu {

    public static final int fontLabel = R.string.font;
    public static final int colorLabel = R.string.color;

    public WeatherElement element;

    public WeatherPanel(LockMenuHost host) {
        super(host);
    }

    @Override
    public void attachElement(BaseElement element, boolean newInstance) {
        this.element = (WeatherElement)element;
        if (this.element != null) {
            this.element.startEditionFlow();
        }
        // Unlike the flow start above, the panel is shown even for a null element.
        host.showPanel(createTabHost(), getPanelHeight(), 4);
    }

    @Override
    public void detachElement() {
        // Clearing the field first makes the color listener skip writes once detach has begun.
        BaseElement tmp = this.element;
        this.element = null;
        if (tmp != null) {
            tmp.finishEditionFlow();
        }
        host.clearPanel();
    }

    public int getPanelHeight() {
        // 187 dp, converted to pixels for the host.
        return ScreenUtils.dpToPx(187f);
    }

    public View createTabHost() {
        final TabHost tabHost = (TabHost)View.inflate(host.getActivity(), R.layout.menu_view_tab_layout, null);
        tabHost.setup();

        TabSpec colorTab = tabHost.newTabSpec(host.getActivity().getString(colorLabel));
        colorTab.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(colorLabel)));
        colorTab.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                final View colorView = LayoutInflater.from(host.getActivity())
                        .inflate(R.layout.menu_view_color_selector, null);
                final ColorSelectorBar colorBar = (ColorSelectorBar)colorView.findViewById(R.id.color_selector_bar);
                int[] c = WallpaperColors.primaryColors;
                colorBar.setColors(c);
                // The current color is preselected before the listener is attached, so this call
                // does not write back.
                colorBar.selectColor(element.getColor());
                colorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int color) {
                        if (element != null) {
                            element.setColor(color);
                            // Reselects from the element so the bar shows the value it stored.
                            colorBar.selectColor(element.getColor());
                        }
                    }
                });
                return colorView;
            }
        });

        TabSpec textTab = tabHost.newTabSpec(host.getActivity().getString(fontLabel));
        textTab.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(fontLabel)));
        textTab.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                // This layout also holds the seeker used for the text scale.
                View v = View.inflate(host.getActivity(), R.layout.text_menu_view_typeface_tab_layout, null);
                TypefaceListView typefaceListView = (TypefaceListView)v.findViewById(R.id.typeface_list_view);
                typefaceListView.setupView();
                typefaceListView.setSelectionListener(new SelectionListener() {
                    
                    @Override
                    public void onSelected(int typefaceId) {
                        element.setTypefaceId(typefaceId);
                    }
                });
                // The stored typeface id is passed directly as the list position.
                typefaceListView.setSelectedPosition(element.getTypefaceId());

                SeekBar seekBar = (SeekBar)v.findViewById(R.id.seeker);
                // Progress is set before the listener is attached, so seeding it does not write a
                // rounded scale back. With a max of 100, a scale of 1.1 gives (1.1-0.2)*100/1.8 =
                // 50.
                seekBar.setProgress((int)(((element.getTextScale() - 0.2f) * seekBar.getMax()) / (2f - 0.2f)));
                seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress 0..100 maps to scale 0.2..2.0; progress 50 gives 0.2 + 1.8*0.5
                        // = 1.1.
                        element.setTextScale((0.2f + (2f - 0.2f) * progress / 100.0f));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                return v;
            }
        });

        // Color is added first, so it is the tab built and shown when the host appears.
        tabHost.addTab(colorTab);
        tabHost.addTab(textTab);
        return tabHost;
    }
}
