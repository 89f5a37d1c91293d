/*
 * Builds the hollow text editor panel, whose five tabs (color, font, size, opacity and position)
 * all write into the HollowTextElement held by the base class. The typeface, size and opacity tabs
 * have below and above toggles that call selectBelow or selectAbove. Those calls switch the shared
 * showBelow flag and call refreshColorBar, which updates the tabs whose views it holds to show the
 * chosen half's values. Each seek bar runs on a 0 to 100 progress scale mapped linearly onto its
 * property's range. The same mapping is inverted when a view is built or refreshed.
 */
package app.diy.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.ColorSelectorBar;
import com.yy.only.base.view.TypefaceListView;
import com.yy.only.base.view.TypefaceListView.SelectionListener;

import app.util.ScreenUtils;
import app.ui.settings.TabIndicators;
import wallpaper.support.WallpaperColors;

public class HollowTextPanel extends HollowTextPanelBase {

    /**
     * typefaceView holds the font tab, and sizeView and opacityView hold their own tabs. Each stays
     * null until its tab content is created, and refreshColorBar skips the null ones.
     */
    public View typefaceView;
    public View sizeView;
    public View opacityView;

    public HollowTextPanel(LockMenuHost host) {
        super(host);
    }

    @Override
    public void refreshColorBar() {
        // The base call updates the color bar. This override then syncs the toggles and controls
        // of each tab whose view exists.
        super.refreshColorBar();
        if (typefaceView != null) {
            // The two toggles are kept mutually exclusive: above is selected exactly when
            // showBelow is false.
            typefaceView.findViewById(R.id.above).setSelected(!showBelow);
            typefaceView.findViewById(R.id.below).setSelected(showBelow);
            TypefaceListView tf = (TypefaceListView)typefaceView.findViewById(R.id.typeface_list_view);
            // The typeface selection follows the current half, showing either the font below or
            // the font above.
            tf.setSelectedPosition(showBelow ? element.getTypefaceBelow() : element.getTypefaceAbove());
        }
        if (sizeView != null) {
            sizeView.findViewById(R.id.above).setSelected(!showBelow);
            sizeView.findViewById(R.id.below).setSelected(showBelow);
            SeekBar seekbar = (SeekBar)sizeView.findViewById(R.id.seeker);
            // Inverts the size mapping into progress. Below, a size of 0.15625 gives
            // (0.15625-0.0625)*100/0.1875 = 50. Above, a size of 1/48+1/32 gives (1/32)*100/(1/16)
            // = 50. The int cast truncates.
            float ratio = (showBelow ? (element.getSizeBelow() - 0.0625f) * 100f / (0.25f - 0.0625f) : (element
                    .getSizeAbove() - 1.0f / 48) * 100f / (1.0f / 16));
            seekbar.setProgress((int)ratio);
        }
        if (opacityView != null) {
            opacityView.findViewById(R.id.above).setSelected(!showBelow);
            opacityView.findViewById(R.id.below).setSelected(showBelow);
            SeekBar seekbar = (SeekBar)opacityView.findViewById(R.id.seeker);
            // An opacity of 0.456 becomes progress 45, since the cast drops the fraction.
            seekbar.setProgress((int)((showBelow ? element.getOpacityBelow() : element.getOpacityAbove()) * 100));
        }
    }

    /**
     * Builds the color tab's content, preselecting the color of whichever half is current when it
     * is built.
     */
    public View createColorView() {
        final View view = LayoutInflater.from(host.getActivity())
                .inflate(R.layout.hollow_text_element_color_selector, null);
        final ColorSelectorBar colorBar = (ColorSelectorBar)view.findViewById(R.id.color_selector_bar);
        int[] c = WallpaperColors.primaryColors;
        colorBar.setColors(c);
        colorBar.setOnColorSelectedListener(new ColorSelectorBar.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                // Either branch stores the picked color as both the below and the above color. The
                // branch only decides which getter the bar reselects from.
                if (showBelow) {
                    element.setColorBelow(color);
                    element.setColorAbove(color);
                    colorBar.selectColor(element.getColorBelow());
                } else {
                    element.setColorBelow(color);
                    element.setColorAbove(color);
                    colorBar.selectColor(element.getColorAbove());
                }
            }
        });
        if (showBelow) {
            colorBar.selectColor(element.getColorBelow());
        } else {
            colorBar.selectColor(element.getColorAbove());
        }
        return view;
    }

    /**
     * Adds the color tab; the color string serves as both its tag and its indicator label.
     */
    public final void addColorTab(TabHost tabHost) {
        TabSpec tabSpec = tabHost.newTabSpec(host.getActivity().getString(R.string.color));
        tabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(
                R.string.color)));
        tabSpec.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return createColorView();
            }
        });
        tabHost.addTab(tabSpec);
    }

    /**
     * Builds the opacity tab: below and above toggles plus a seek bar whose progress is the
     * current half's opacity times 100.
     */
    public View createOpacityView() {
        View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.hollow_text_element_opacity_selector,
                null);
        final View below = view.findViewById(R.id.below);
        final View above = view.findViewById(R.id.above);

        below.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking below or above changes showBelow only if it differs, and then refreshes
                // every created tab.
                selectBelow();
            }
        });
        above.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAbove();
            }
        });
        TextView seekerText = (TextView)view.findViewById(R.id.seeker_text);
        // The caption is set in code from the transparency string.
        seekerText.setText(host.getActivity().getResources().getString(R.string.transparency));
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seeker);
        // Progress 0..100 maps to opacity 0.0..1.0 for whichever half is current; for example,
        // progress 40 stores 0.4.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                // showBelow is read on every change, so after a toggle the same bar edits the
                // other half.
                if (showBelow) {
                    element.setOpacityBelow(progress / 100.0f);
                } else {
                    element.setOpacityAbove(progress / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Only the current half's toggle is marked selected, and the seek bar starts at that
        // half's opacity.
        if (showBelow) {
            below.setSelected(true);
            seekBar.setProgress((int)(element.getOpacityBelow() * 100));
        } else {
            above.setSelected(true);
            seekBar.setProgress((int)(element.getOpacityAbove() * 100));
        }
        return view;
    }

    public final void addOpacityTab(TabHost tabHost) {
        TabSpec tabSpec = tabHost.newTabSpec(host.getActivity().getString(R.string.opacity));
        tabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(
                R.string.opacity)));
        tabSpec.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                // Kept in the field so refreshColorBar can update it when the half changes.
                opacityView = createOpacityView();
                return opacityView;
            }
        });
        tabHost.addTab(tabSpec);
    }

    /**
     * Builds the position tab: a single seek bar for the element's vertical position, with no
     * below or above toggle.
     */
    public View createPositionView() {
        View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.hollow_text_element_position_selector,
                null);
        TextView seekerText = (TextView)view.findViewById(R.id.seeker_text);
        seekerText.setText(host.getActivity().getResources().getString(R.string.position));
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seeker);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                // Progress 0..100 maps to positionY -1..1. Progress 75 gives -1 + 1.5 = 0.5, and
                // progress 50 gives 0.
                element.setPositionY(-1.0f + progress * 2.0f / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Inverse mapping: a positionY of 0.5 gives (0.5+1)/2*100 = 75.
        seekBar.setProgress((int)((element.getPositionY() - (-1)) / (1 - (-1)) * 100));
        return view;
    }

    public final void addPositionTab(TabHost tabHost) {
        TabSpec tabSpec = tabHost.newTabSpec(host.getActivity().getString(R.string.position));
        tabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(
                R.string.position)));
        tabSpec.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return createPositionView();
            }
        });
        tabHost.addTab(tabSpec);
    }

    /**
     * Builds the size tab with its own toggles; the two halves use different size ranges.
     */
    public View createSizeView() {
        View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.hollow_text_element_size_selector, null);
        final View below = view.findViewById(R.id.below);
        final View above = view.findViewById(R.id.above);

        below.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBelow();
            }
        });
        above.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAbove();
            }
        });

        TextView seekerText = (TextView)view.findViewById(R.id.seeker_text);
        seekerText.setText(host.getActivity().getResources().getString(R.string.font_size));
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seeker);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                if (showBelow) {
                    // The below size spans 0.0625 to 0.25; progress 50 gives 0.0625 + 0.1875*0.5 =
                    // 0.15625.
                    element.setSizeBelow(0.0625f + (0.25f - 0.0625f) * progress / 100.0f);
                } else {
                    // The above size spans 1/48 to 1/48 + 1/16 = 1/12; progress 50 gives 1/48 +
                    // 1/32, about 0.052.
                    element.setSizeAbove((1.0f / 48) + (1.0f / 16) * progress / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        if (showBelow) {
            below.setSelected(true);
            // Uses the same inverse mapping as refreshColorBar, so building and refreshing the tab
            // give equal progress.
            seekBar.setProgress((int)((element.getSizeBelow() - 0.0625f) * 100 / (0.25f - 0.0625f)));
        } else {
            above.setSelected(true);
            seekBar.setProgress((int)((element.getSizeAbove() - 1f / 48) * 100 / (1f / 16f)));
        }
        return view;
    }

    public final void addSizeTab(TabHost tabHost) {
        TabSpec tabSpec = tabHost.newTabSpec(host.getActivity().getString(R.string.size));
        tabSpec.setIndicator(TabIndicators
                .createIndicator(host.getActivity(), host.getActivity().getString(R.string.size)));
        tabSpec.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                // Stored for refreshColorBar, as with the typeface and opacity views.
                sizeView = createSizeView();
                return sizeView;
            }
        });
        tabHost.addTab(tabSpec);
    }

    /**
     * The order of the add calls sets the tab order. The color tab is added first, so it is the
     * one built and shown when the host appears.
     */
    public final View createTabHost() {
        TabHost tabHost = (TabHost)View.inflate(host.getActivity(), R.layout.menu_view_tab_layout, null);
        tabHost.setup();

        addColorTab(tabHost);
        addTypefaceTab(tabHost);
        addSizeTab(tabHost);
        addOpacityTab(tabHost);
        addPositionTab(tabHost);
        return tabHost;
    }

    /**
     * Builds the font tab: toggles plus a typeface list whose picks go to the current half.
     */
    public View createTypefaceView() {
        View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.hollow_text_element_typeface_selector,
                null);
        final View below = view.findViewById(R.id.below);
        final View above = view.findViewById(R.id.above);
        below.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBelow();
            }
        });
        above.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAbove();
            }
        });
        TypefaceListView typefaceListView = (TypefaceListView)view.findViewById(R.id.typeface_list_view);
        typefaceListView.setId(R.id.typeface_list_view);
        // Picks are routed by the value of showBelow when the pick is made, not when the view was
        // built.
        typefaceListView.setSelectionListener(new SelectionListener() {

            @Override
            public void onSelected(int typefaceId) {
                if (showBelow) {
                    element.setTypefaceBelow(typefaceId);
                } else {
                    element.setTypefaceAbove(typefaceId);
                }
            }
        });
        // setupView runs after the listener is installed and before the stored selection is
        // applied.
        typefaceListView.setupView();
        // Preselects the current half's stored typeface id as the list position.
        typefaceListView.setSelectedPosition(showBelow ? element.getTypefaceBelow() : element.getTypefaceAbove());
        if (showBelow) {
            below.setSelected(true);
        } else {
            above.setSelected(true);
        }
        return view;
    }

    public final void addTypefaceTab(TabHost tabHost) {
        TabSpec tabSpec = tabHost.newTabSpec(host.getActivity().getString(R.string.font));
        tabSpec.setIndicator(TabIndicators.createIndicator(host.getActivity(), host.getActivity().getString(
                R.string.font)));
        tabSpec.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                // Stored so refreshColorBar can move its selection when the half changes.
                typefaceView = createTypefaceView();
                return typefaceView;
            }
        });
        tabHost.addTab(tabSpec);
    }

    @Override
    public int getPanelHeight() {
        // A fixed 186 dp, converted to pixels for the host.
        return ScreenUtils.dpToPx(186f);
    }

    @Override
    public View createContentView() {
        // showPanel in the base class calls this to get the view it hands to the host.
        return createTabHost();
    }
}
