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
 * Builds a three-tab editor for a photo element: shape, border and size. Each tab's controls push
 * their changes straight into the ElementEditor held in listener. The stored sizeProgress,
 * borderColor and borderSize only seed the controls' starting state. Tab content is built by
 * TabContentFactory callbacks, so setValues and setListener should be called before the tab host
 * is shown. The shape tab reuses PhotoPagerSelector with its title bar hidden, and strips a fixed
 * prefix from the selected text before passing it on.
 */
public class PhotoSelectorTabs {
    /**
     * Used without a null check by the size and border controls, so it must be set before the user
     * moves a slider or picks a color.
     */
    public ElementEditor listener;
    public int sizeProgress;
    public int borderColor;
    public int borderSize;

    /**
     * Only the starting positions of the controls; the values are not updated when the user
     * changes them.
     */
    public void setValues(int sizeProgress, int borderColor, int borderSize) {
        this.sizeProgress = sizeProgress;
        this.borderColor = borderColor;
        this.borderSize = borderSize;
    }

    public void setListener(ElementEditor listener) {
        this.listener = listener;
    }

    public TabHost createTabHost(final Context context) {
        TabHost tabHost = (TabHost) View.inflate(context, R.layout.sticky_menu_view_tab_host_layout, null);
        // A TabHost inflated outside a TabActivity must be set up before tabs are added.
        tabHost.setup();

        String title = context.getString(R.string.photo_selector_shape_text);
        TabHost.TabSpec spec = tabHost.newTabSpec(title);
        spec.setIndicator(TabIndicators.createIndicator(context, title));
        spec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                PhotoPagerSelector selector = new PhotoPagerSelector();
                View view = selector.createView(context);
                // Must follow createView, which is what assigns the title bar being hidden.
                selector.hideTitleBar();
                selector.setListener(new PhotoPagerSelector.OnSelectListener() {
                    @Override
                    public void onSelected(String text) {
                        if (listener != null) {
                            // The pager tags a shape "pick_svg_tag" plus its path, as PickImageMenu
                            // reads it; the editors take the path.
                            listener.setText(text.startsWith("pick_svg_tag") ? text.substring(12) : text);
                        }
                    }
                });
                return view;
            }
        });

        title = context.getString(R.string.photo_selector_size_text);
        TabHost.TabSpec spec2 = tabHost.newTabSpec(title);
        spec2.setIndicator(TabIndicators.createIndicator(context, title));
        spec2.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                View view = View.inflate(context, R.layout.lock_menu_view_size_tab_layout, null);
                TextView textView = (TextView) view.findViewById(R.id.seeker_text);
                textView.setText(context.getResources().getString(R.string.picture_size));
                SeekBar seekBar = (SeekBar) view.findViewById(R.id.seeker);
                // Set before the change listener is attached, so this starting value does not call
                // setScale.
                seekBar.setProgress(sizeProgress);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps progress to a scale factor, e.g. progress 50 gives 0.5f and 100
                        // gives 1.0f.
                        float scale = progress * 0.01f;
                        listener.setScale(scale);
                    }
                });

                return view;
            }
        });
        title = context.getString(R.string.photo_selector_border_text);
        TabHost.TabSpec spec3 = tabHost.newTabSpec(title);
        spec3.setIndicator(TabIndicators.createIndicator(context, title));
        spec3.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                View view = View.inflate(context, R.layout.lock_menu_view_border_tab_layout, null);

                final ColorSelectorBar bar = (ColorSelectorBar) view.findViewById(R.id.color_selector_bar);
                bar.setColors(WallpaperColors.primaryColors);
                // Highlights the stored border color when the tab is first built.
                bar.selectColor(borderColor);
                bar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // The picked color value is passed on through setOpacity.
                        listener.setOpacity(color);
                        // Re-selects the picked color so the bar's highlight follows the user's
                        // choice.
                        bar.selectColor(color);
                    }
                });

                TextView textView = (TextView) view.findViewById(R.id.seeker_text);
                textView.setText(context.getResources().getString(R.string.border_size));
                SeekBar seekBar = (SeekBar) view.findViewById(R.id.seeker);
                seekBar.setProgress(borderSize);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps progress 0–100 onto 0–15, truncated: 100 gives 15, and 50 gives 7
                        // (7.5 cut down).
                        int size = (int) (progress * 15f / 100);
                        listener.setPadding(size);
                    }
                });

                return view;
            }
        });

        // Tabs are added in the order shape, border, size, which differs from the order in which
        // their specs are built.
        tabHost.addTab(spec);
        tabHost.addTab(spec3);
        tabHost.addTab(spec2);

        return tabHost;

    }

}
