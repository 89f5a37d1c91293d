/*
 * Builds the three-tab editing panel for a lock element: a color page, a typeface page with a
 * text-size seek bar, and a shimmer page. It relies on the host and element inherited from
 * ElementPanelBase. Each tab's content factory reads the element's current color, typeface or size
 * ratio to preset its controls. Listeners then write the user's choices straight back to the
 * element. TabHost builds pages on demand, so an element must be attached before a tab's page is
 * first needed.
 */
package app.diy.menu;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.TypefaceListView;
import com.yy.only.base.view.hlistview.widget.AbsHListView;
import com.yy.only.base.view.hlistview.widget.AdapterView;
import com.yy.only.base.view.hlistview.widget.HListView;

import wallpaper.support.WallpaperColors;
import app.ui.settings.TabIndicators;
import app.util.ScreenUtils;

public class ColorFontLockMenu extends ElementPanelBase {
    /**
     * String resource ids used both as tab tags and as indicator labels; the tag given to TabHost
     * is the localized string, not the id.
     */
    public static final int fontTab = R.string.font;
    public static final int colorTab = R.string.color;
    public static final int shimmerTab = R.string.shimmer;

    public ColorFontLockMenu(LockMenuHost host) {
        super(host);
    }

    @Override
    public int getPanelHeight() {
        return super.getPanelHeight();
    }

    @Override
    public View createContentView() {
        // setup() must run before any tab is added, because TabHost looks up its tab widget and
        // content frame there; the inflated layout therefore has to provide those standard ids.
        TabHost colorAndFontTabs = (TabHost) View.inflate(host.getActivity(), R.layout.menu_view_tab_layout, null);
        colorAndFontTabs.setup();

        TabHost.TabSpec colorTabSpec = colorAndFontTabs.newTabSpec(host.getActivity().getString(colorTab));
        colorTabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(),
                host.getActivity().getString(colorTab)));
        colorTabSpec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                View colorSelector = LayoutInflater.from(host.getActivity()).inflate(R.layout.menu_view_color_selector,
                        null);
                final ColorSelectorBar selectorBar = (ColorSelectorBar) colorSelector
                        .findViewById(R.id.color_selector_bar);
                int[] colors = WallpaperColors.primaryColors;
                selectorBar.setColors(colors);
                // The bar starts on the element's current color; no listener is registered yet, so
                // this preset cannot write anything back.
                selectorBar.selectColor(element.getColor());
                selectorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int color) {
                        // Reselects from the element rather than from the tapped value, so the bar
                        // shows whatever color the element actually stored.
                        if (element != null) {
                            element.setColor(color);
                            selectorBar.selectColor(element.getColor());
                        }
                    }
                });

                return colorSelector;
            }
        });

        TabHost.TabSpec typefaceTabSpec = colorAndFontTabs.newTabSpec(host.getActivity().getString(fontTab));
        typefaceTabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(),
                host.getActivity().getString(fontTab)));
        typefaceTabSpec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                View typefaceMenuView = View.inflate(host.getActivity(), R.layout.text_menu_view_typeface_tab_layout,
                        null);
                final TypefaceListView typefaceListView = (TypefaceListView) typefaceMenuView
                        .findViewById(R.id.typeface_list_view);
                typefaceListView.setupView();
                typefaceListView.setSelectionListener(new TypefaceListView.SelectionListener() {

                    @Override
                    public void onSelected(int position) {
                        // Typeface ids are list positions: the element stores the tapped index,
                        // and the same index reselects the row just below.
                        element.setTypefaceId(position);
                    }
                });
                typefaceListView.setSelectedPosition(element.getTypefaceId());

                // The size row is hidden, yet the seek bar below is still preset and wired, so the
                // element's size ratio is read and mapped but cannot be dragged from this page.
                typefaceMenuView.findViewById(R.id.seeker_container).setVisibility(View.GONE);
                ((TextView) typefaceMenuView.findViewById(R.id.seeker_text)).setText(host.getActivity().getResources()
                        .getString(R.string.font_size));
                SeekBar seekBar = (SeekBar) typefaceMenuView.findViewById(R.id.seeker);
                // Inverts the listener's mapping. Because 0.03f / 0.9f binds before the
                // subtraction, the offset is about 0.0333. With a bar maximum of 100, a ratio of
                // 0.21667 gives (0.21667 - 0.0333) * 100 / 0.36667 = 50.
                int progress = (int) ((element.getTextSizeRatio() - 0.03f / 0.9f) * seekBar.getMax() / 0.36666667f);
                seekBar.setProgress(progress);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps progress linearly onto a size ratio from about 0.0333 at 0 to 0.4
                        // at 100; for example 50 gives 50 * 0.36667 / 100 + 0.0333 = 0.21667.
                        element.setTextSizeRatio(progress * 0.36666667f / 100 + 0.03f / 0.9f);
                    }
                });
                return typefaceMenuView;
            }
        });

        TabHost.TabSpec shimmerTabSpec = colorAndFontTabs.newTabSpec(host.getActivity().getString(shimmerTab));
        shimmerTabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(),
                host.getActivity().getString(shimmerTab)));
        shimmerTabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View mainMenuShimmer = LayoutInflater.from(host.getActivity())
                        .inflate(R.layout.menu_view_shimmer_tab_layout, null);
                HListView shimmerSelector = (HListView) mainMenuShimmer.findViewById(R.id.shimmer_selector);
                shimmerSelector.setSelector(new ColorDrawable(Color.TRANSPARENT));
                shimmerSelector.setDivider(new ColorDrawable(Color.argb(30, 48, 48, 48)));
                shimmerSelector.setDividerWidth(1);
                shimmerSelector.setAdapter(new BaseAdapter() {

                    // Two view types keep the first cell apart from the others. Its no-shimmer
                    // image is set only when the cell is created, so it must never be recycled
                    // into a shade cell, or a shade cell into it.
                    @Override
                    public int getViewTypeCount() {
                        return 2;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        if (position == 0) {
                            return 0;
                        }
                        return 1;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public int getCount() {
                        // One extra leading cell for the no-shimmer choice; any cell n from 1 up
                        // stands for shade n - 1.
                        return WallpaperColors.lucidShadeDrawables.length + 1;
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Recycled shade cells are reused as they are, so their bitmap is set
                        // again on every call, while the leading cell's image is set once at
                        // creation.
                        ImageView view = (ImageView) convertView;
                        if (view == null) {
                            view = new ImageView(host.getActivity());
                            view.setLayoutParams(new AbsHListView.LayoutParams(ScreenUtils.dpToPx(42), ScreenUtils.dpToPx(42)));
                            int padding = ScreenUtils.dpToPx(5);
                            view.setPadding(padding, padding, padding, padding);
                            view.setScaleType(ImageView.ScaleType.FIT_XY);
                            if (position == 0) {
                                view.setImageResource(R.drawable.img_no_selector);
                            }
                        }
                        if (position != 0) {
                            // Thumbnails come from shadeDrawables, but a click applies the
                            // matching lucidShadeDrawables entry. Both are indexed by position - 1
                            // over a count taken from lucidShadeDrawables, so shadeDrawables needs
                            // at least as many entries.
                            view.setImageBitmap(BitmapFactory.decodeResource(host.getActivity().getResources(),
                                    WallpaperColors.shadeDrawables[position - 1]));
                        }
                        return view;
                    }
                });

                shimmerSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The leading cell calls clearText instead of applying a shimmer. Any
                        // other cell decodes its bitmap and passes its shade index, e.g. position
                        // 3 applies shade 2.
                        if (position == 0) {
                            element.clearText();
                        } else {
                            element.setShimmerImage(
                                    BitmapFactory.decodeResource(host.getActivity().getResources(),
                                            WallpaperColors.lucidShadeDrawables[position - 1]), position - 1);
                        }
                    }
                });

                return mainMenuShimmer;
            }
        });

        // Tabs appear in color, font, shimmer order. Adding the first tab makes it current, which
        // builds the color page right away.
        colorAndFontTabs.addTab(colorTabSpec);
        colorAndFontTabs.addTab(typefaceTabSpec);
        colorAndFontTabs.addTab(shimmerTabSpec);

        return colorAndFontTabs;
    }

}
