/*
 * Edits a date element through a two-tab panel, one tab for color and one for typeface. Attaching
 * stores the element, starts its edition flow and asks the host to show the panel; detaching
 * finishes the flow and clears the panel. The tab contents are built by factories that read
 * dateElement when TabHost asks for them, so they use whichever element is stored at that moment.
 */
package app.diy.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.yy.only.base.R;
import com.yy.only.base.diy.element.plugin.DateElement;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.TypefaceListView;

import app.diy.element.BaseElement;
import app.ui.settings.TabIndicators;
import app.util.ScreenUtils;
import wallpaper.support.WallpaperColors;

public class DateMenu extends LockMenu {
    public DateElement dateElement;
    public static final int fontTitleRes = R.string.font;
    public static final int colorTitleRes = R.string.color;

    public DateMenu(LockMenuHost host) {
        super(host);
    }

    @Override
    public void attachElement(BaseElement element, boolean openAttachmentMenu) {
        dateElement = (DateElement) element;
        if (dateElement != null) {
            dateElement.startEditionFlow();
        }
        host.showPanel(createTabs(), getPanelHeight(), 4);
    }

    @Override
    public void detachElement() {
        // The field is cleared before the flow is finished, so the null check in the color
        // listener drops any selection that arrives after detaching.
        BaseElement element = dateElement;
        dateElement = null;
        if (element != null) {
            element.finishEditionFlow();
        }
        host.clearPanel();
    }

    public int getPanelHeight() {
        return ScreenUtils.dpToPx(187f);
    }

    public View createTabs() {
        TabHost tabs = (TabHost) View.inflate(host.getActivity(), R.layout.menu_view_tab_layout, null);
        // TabHost.setup() must run before any tab is added when the TabHost is inflated rather
        // than hosted by a TabActivity.
        tabs.setup();

        // The localized title serves both as the tab's tag and as its indicator text.
        TabHost.TabSpec colorSpec = tabs.newTabSpec(host.getActivity().getString(colorTitleRes));
        colorSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(colorTitleRes)));
        colorSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String arg0) {
                View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.menu_view_color_selector, null);
                final ColorSelectorBar colorSelectorBar = (ColorSelectorBar) view.findViewById(R.id.color_selector_bar);
                colorSelectorBar.setColors(WallpaperColors.primaryColors);
                colorSelectorBar.selectColor(dateElement.getColor());
                colorSelectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        if (dateElement != null) {
                            dateElement.setColor(color);
                            // The bar is re-selected with the color read back from the element, so
                            // it shows what the element kept rather than the raw tap.
                            colorSelectorBar.selectColor(dateElement.getColor());
                        }
                    }
                });
                return view;
            }
        });

        TabHost.TabSpec typeFaceSpec = tabs.newTabSpec(host.getActivity().getString(fontTitleRes));
        typeFaceSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(fontTitleRes)));
        typeFaceSpec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String arg0) {
                View view = View.inflate(host.getActivity(), R.layout.text_menu_view_typeface_tab_no_size_layout, null);
                final TypefaceListView typefaceListView = (TypefaceListView) view.findViewById(R.id.typeface_list_view);
                typefaceListView.setupView();
                typefaceListView.setSelectionListener(new TypefaceListView.SelectionListener() {
                    @Override
                    public void onSelected(int typefaceId) {
                        // Each pick is written to the element at once; there is no separate
                        // confirm step.
                        dateElement.setTypefaceId(typefaceId);
                    }
                });
                // The element's current typeface id is passed as the list position to select.
                typefaceListView.setSelectedPosition(dateElement.getTypefaceId());
                return view;
            }
        });

        // Tabs appear in the order they are added, color first, and TabHost opens on the first
        // one.
        tabs.addTab(colorSpec);
        tabs.addTab(typeFaceSpec);
        return tabs;
    }

}
