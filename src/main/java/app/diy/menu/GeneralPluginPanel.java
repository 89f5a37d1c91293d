/*
 * Edits a general plugin element through a tabbed panel with pattern, color and font tabs.
 * attachElement keeps the element, starts its edition flow and shows the tab host. detachElement
 * nulls the field before finishing the flow and clearing the panel. Each tab's content is built by
 * a TabContentFactory, which reads the current element to preselect its control and writes user
 * choices back to it. The listeners check the field for null because they can still fire after a
 * detach.
 */
package app.diy.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;

import com.yy.only.base.R;
import com.yy.only.base.activity.editionflow.GeneralPluginPatternItemHListView;
import com.yy.only.base.activity.editionflow.GeneralPluginPatternItemHListView.OnIconSelectedListener;
import com.yy.only.base.diy.element.plugin.GeneralPluginElement;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.TypefaceListView;
import com.yy.only.base.view.TypefaceListView.SelectionListener;

import app.diy.element.BaseElement;
import app.ui.settings.TabIndicators;
import app.util.ScreenUtils;
import wallpaper.support.WallpaperColors;

public class GeneralPluginPanel extends LockMenu {

    public static final int fontLabel = R.string.font;
    public static final int colorLabel = R.string.color;

    public GeneralPluginElement element;

    public GeneralPluginPanel(LockMenuHost host) {
        super(host);
    }

    @Override
    public void attachElement(BaseElement element, boolean newInstance) {
        this.element = (GeneralPluginElement)element;
        // A null element shows no panel and starts no flow.
        if (this.element != null) {
            this.element.startEditionFlow();
            host.showPanel(createTabHost(), getPanelHeight(), 4);
        }
    }

    @Override
    public void detachElement() {
        // The field is copied to a local and cleared first, so listener callbacks during or after
        // finishEditionFlow see null and skip their writes.
        BaseElement tmp = this.element;
        this.element = null;
        if (tmp != null) {
            tmp.finishEditionFlow();
        }
        host.clearPanel();
    }

    public int getPanelHeight() {
        return ScreenUtils.dpToPx(186f);
    }

    public View createTabHost() {
        final Activity activity = host.getActivity();
        // setup must run before tabs are added, because this TabHost is inflated rather than
        // hosted by a TabActivity.
        final TabHost tabHost = (TabHost)View.inflate(activity, R.layout.menu_view_tab_layout, null);
        tabHost.setup();

        TabSpec colorTab = tabHost.newTabSpec(activity.getString(colorLabel));
        colorTab.setIndicator(TabIndicators.createIndicator(activity, activity.getString(colorLabel)));
        colorTab.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                final View colorView = LayoutInflater.from(host.getActivity())
                        .inflate(R.layout.menu_view_color_selector, null);
                final ColorSelectorBar colorBar = (ColorSelectorBar)colorView.findViewById(R.id.color_selector_bar);
                int[] c = WallpaperColors.primaryColors;
                colorBar.setColors(c);
                // Shows the element's current color before the listener is attached.
                colorBar.selectColor(element.getColor());
                colorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int color) {
                        if (element != null) {
                            element.setColor(color);
                            // Reselects from the element so the bar shows the value the element
                            // actually stored.
                            colorBar.selectColor(element.getColor());
                        }
                    }
                });
                return colorView;
            }
        });

        TabSpec textTab = tabHost.newTabSpec(activity.getString(fontLabel));
        textTab.setIndicator(TabIndicators.createIndicator(host.getActivity(), activity.getString(fontLabel)));
        textTab.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                View v = View.inflate(activity, R.layout.text_menu_view_typeface_tab_no_size_layout, null);
                TypefaceListView typefaceListView = (TypefaceListView)v.findViewById(R.id.typeface_list_view);
                // setupView runs before the listener is set and before the stored typeface is
                // selected.
                typefaceListView.setupView();
                typefaceListView.setSelectionListener(new SelectionListener() {
                    
                    @Override
                    public void onSelected(int typefaceId) {
                        if (element != null) {
                        	element.setTypefaceId(typefaceId);
                        }
                    }
                });
                // The stored typeface id is passed directly as the list position.
                typefaceListView.setSelectedPosition(element.getTypefaceId());
                return v;
            }
        });
        
        
        // The pattern tab uses its string resource id both for the tab tag and, via
        // createIndicatorById, for its label.
        final int patternPositon = R.string.pattern;
        TabSpec patternTab = tabHost.newTabSpec(activity.getString(patternPositon));
        patternTab.setIndicator(TabIndicators.createIndicatorById(activity, patternPositon));
        patternTab.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
            	GeneralPluginPatternItemHListView patternListView = new GeneralPluginPatternItemHListView(activity);
            	patternListView.initView();

            	// The element's current pattern index is preselected before the listener exists,
            	// so this initial selection is not written back.
            	patternListView.setSelectedIcon(element.getPatternLayoutIdIndex());
            	patternListView.setSelectionListener(new OnIconSelectedListener() {
								
					@Override
					public void onIconSelected(int iconIndex) {
						if (element != null) {
							element.setPatternLayoutIdWidthIndex(iconIndex, true);
						}
					}
				});
            	return patternListView;
            }
        });
        

        // Tabs are added in pattern, color, font order. The pattern tab is therefore the one shown
        // first and its content is built at once; the others are built when first opened.
        tabHost.addTab(patternTab);
        tabHost.addTab(colorTab);
        tabHost.addTab(textTab);
        return tabHost;
    }
}
