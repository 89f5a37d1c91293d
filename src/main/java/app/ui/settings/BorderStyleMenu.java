package app.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

import com.yy.only.base.R;

import app.diy.element.ElementEditor;

/**
 * One tab per item label, each holding the shape pager. A picked shape's path string goes to the
 * ElementEditor's setText.
 */
public class BorderStyleMenu {
    public String[] items;
    public ElementEditor listener;

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setListener(ElementEditor listener) {
        this.listener = listener;
    }

    public View createView(final Context context) {
        TabHost tabHost = (TabHost) View.inflate(context, R.layout.menu_view_tab_layout, null);
        tabHost.setup();
        for (String item : items) {
            TabHost.TabSpec spec = tabHost.newTabSpec(item);
            spec.setIndicator(TabIndicators.createIndicator(context, item));
            spec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    PhotoPagerSelector selector = new PhotoPagerSelector();
                    View view = selector.createView(context);
                    selector.hideTitleBar();
                    selector.setListener(new PhotoPagerSelector.OnSelectListener() {
                        @Override
                        public void onSelected(String text) {
                            if (listener != null) {
                                listener.setText(text);
                            }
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
