/*
 * Hosts a ViewPager of two child pages, original themes at index 0 and local wallpapers at index
 * 1, linked to a TabLayout with custom tab views. The examine switch from ConfigManager chooses
 * between two sets of indicator colours, text colours and tab icons. onResume selects the tab that
 * fits the applied theme id. The two accessors return the current page cast to the type expected
 * at that index, or null when the other page is showing.
 */
package com.yy.only.base.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;

import app.install.ThemeManager;

public class MyFragment extends BaseFragment {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public FragmentPagerAdapterEx pagerAdapter;

    /**
     * The view is inflated without a parent because the TabLayout takes it later through
     * setCustomView; switchFlag picks which colour state list the label uses.
     */
    public View createTabView(int imgRes, int labelRes, boolean switchFlag) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_fragment_tab_indicator, null);
        TextView label = (TextView) view.findViewById(R.id.tab_label);
        ImageView logo = (ImageView) view.findViewById(R.id.tab_logo);
        if (switchFlag) {
            label.setTextColor(getResources().getColorStateList(R.color.tab_text_color_examine));
        } else {
            label.setTextColor(getResources().getColorStateList(R.color.menu_view_tab_indicator_text_color));
        }
        label.setTextSize(15);
        label.setText(labelRes);
        logo.setImageResource(imgRes);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean switchFlag = ConfigManager.getInstance().getExamineSwitch();
        View lay = inflater.inflate(R.layout.fragment_my, container, false);
        tabLayout = (TabLayout) lay.findViewById(R.id.tabs);
        if (switchFlag) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.titlebar_color_examine));
        } else {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.highlight));
        }
        viewPager = (ViewPager) lay.findViewById(R.id.my_view_pager);
        // The pager calls getItem to create each page; positions 0 and 1 must match the order of
        // the title and icon arrays below.
        pagerAdapter = new FragmentPagerAdapterEx(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new MyOriginalThemesFragment();
                } else {
                    return new LocalWallpaperFragment();
                }
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the pager, so the custom tab views can only be
        // attached after this call.
        tabLayout.setupWithViewPager(viewPager);
        int[] titleRes = {R.string.theme, R.string.wallpaper};
        int[] firstTabIconRes = {R.drawable.my_collection_tab_icon_selector, R.drawable.my_wallpaper_tab_icon_selector};
        int[] firstTabIconResExamine = {R.drawable.my_theme_tab_icon_selector_examine, R.drawable.my_wallpaper_tab_icon_selector_examine};
        // getTabAt returns null for an index past the tab count, and the null check skips it. Only
        // the first tab's view starts selected, to match the pager's initial page 0.
        for (int i = 0; i <= 2; ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                if (switchFlag) {
                    View v = createTabView(firstTabIconResExamine[i], titleRes[i], switchFlag);
                    v.setSelected(i == 0);
                    tab.setCustomView(v);
                } else {
                    View v = createTabView(firstTabIconRes[i], titleRes[i], switchFlag);
                    v.setSelected(i == 0);
                    tab.setCustomView(v);
                }
            }
        }
        return lay;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Try slect the right tab.
        selectTabFromCurrentTheme();
    }

    /**
     * An applied id containing "wallpaper-" selects the wallpaper tab, and any other id selects
     * the theme tab. tabLayout is null until onCreateView has run.
     */
    public void selectTabFromCurrentTheme() {
        if (tabLayout != null) {
            String themeId = ThemeManager.getAppliedThemeId();
            TabLayout.Tab tab = null;
            if (themeId.contains("wallpaper-")) {
                tab = tabLayout.getTabAt(1);
            } else {
                tab = tabLayout.getTabAt(0);
            }
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * The cast relies on getItem placing a MyOriginalThemesFragment at index 0.
     */
    public BaseThemeListFragment getCurrentThemeFragment() {
        int now = viewPager.getCurrentItem();
        if (now == 0) {
            return (BaseThemeListFragment) pagerAdapter.getFragment(now);
        } else {
            return null;
        }
    }

    public BaseWallpaperListFragment getCurrentWallpaperFragment() {
        int now = viewPager.getCurrentItem();
        if (now == 1) {
            return (BaseWallpaperListFragment) pagerAdapter.getFragment(now);
        } else {
            return null;
        }
    }

    /**
     * Switches to page 0 first, then asks that page to open the theme; selectThemeById does
     * nothing if the id is not in its list.
     */
    public void showThemeById(String themeId) {
        viewPager.setCurrentItem(0);
        MyOriginalThemesFragment privateThemesFragment = (MyOriginalThemesFragment) pagerAdapter.getFragment(0);
        privateThemesFragment.selectThemeById(themeId);
    }
}
