/*
 * Hosts a tab strip over a ViewPager of wallpaper pages: recommended, categories, top list and,
 * when the ring switch in ConfigManager is on, a fourth ring page. onCreateView builds the views
 * and the pager adapter once and keeps them in rootView, so later calls return the same tree. The
 * adapter creates pages on demand but keeps the ring page in ringFragment, which lets
 * hasActiveRingFragment hand back presses to it. getCurrentListFragment asks the adapter for the
 * page at the current position. The examine switch picks the indicator colour and the tab text
 * colours.
 */
package com.yy.only.base.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;

public class WallpaperFragment extends Fragment
{
    public View rootView;
    public ViewPager viewPager;
    public RingFragment ringFragment;
    public FragmentPagerAdapterEx pagerAdapter;

    /**
     * Builds a custom tab label whose colour is a state list, so the label's selected state
     * decides which colour shows.
     */
    public TextView createTabView(int titleId, boolean examineSwitch)
    {
        TextView tabView = new TextView(getActivity());
        if (examineSwitch)
        {
            tabView.setTextColor(getResources().getColorStateList(R.color.tab_text_color_examine));
        }
        else
        {
            tabView.setTextColor(getResources().getColorStateList(R.color.menu_view_tab_indicator_text_color));
        }
        tabView.setText(titleId);
        tabView.setTextSize(15);
        tabView.setGravity(Gravity.CENTER);
        return tabView;
    }

    /**
     * Returns null on the category tab and on any page from the adapter that is not a wallpaper
     * list, such as the ring page at index 3.
     */
    public BaseWallpaperListFragment getCurrentListFragment()
    {
        int currentIndex = viewPager.getCurrentItem();
        // Tab 1 shows the wallpaper categories, not a wallpaper list
        if (currentIndex == 1)
            return null;
        else
        {
            Fragment f = pagerAdapter.getFragment(currentIndex);
            if (f instanceof BaseWallpaperListFragment)
                return (BaseWallpaperListFragment) f;
            else
                return null;
        }
    }

    /**
     * Returns false until the ring page has been created; after that, the ring page decides
     * whether it consumed the back press.
     */
    public boolean hasActiveRingFragment()
    {
        if (ringFragment != null)
            return ringFragment.handleBackPressed();
        else
            return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i("WallpaperFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("WallpaperFragment", "onCreateView");
        // The view tree is built only on the first call, so the pager, adapter and tabs kept in
        // rootView survive onDestroyView and are returned unchanged.
        if (rootView == null)
        {
            final boolean examineSwitch = ConfigManager.getInstance().getExamineSwitch();
            final int count;
            // With count 3 the pager never asks for index 3, so the ring page exists only when the
            // switch is on.
            if (ConfigManager.getInstance().isRingSwitch())
                count = 4;
            else
                count = 3;
            rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            if (examineSwitch)
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.titlebar_color_examine));
            else
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.highlight));
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            pagerAdapter = new FragmentPagerAdapterEx(getChildFragmentManager())
            {

                @Override
                public int getCount()
                {
                    return count;
                }

                @Override
                public Fragment getItem(int index)
                {
                    switch (index)
                    {
                        case 3:
                            // The ring page is created once and kept so hasActiveRingFragment can
                            // reach it.
                            if (ringFragment == null)
                            {
                                ringFragment = new RingFragment();
                            }
                            return ringFragment;
                        case 2:
                            return new TopWallpaperListFragment();
                        case 1:
                            return new WallpaperTypeListFragment();
                        case 0:
                            Fragment recommendWallpaperFragment = new RecommendWallpaperListFragment();
                            // Only the recommended page receives this fragment's own arguments.
                            recommendWallpaperFragment.setArguments(getArguments());
                            return recommendWallpaperFragment;
                        default:
                            return null;
                    }
                }
            };
            viewPager.setAdapter(pagerAdapter);
            // A limit equal to the page count keeps every page alive, so no page is rebuilt when
            // the user switches tabs.
            viewPager.setOffscreenPageLimit(count);
            tabLayout.setupWithViewPager(viewPager);
            int[] titles =
                    {R.string.tab_title_recommend, R.string.tab_title_category, R.string.tab_title_hot,
                            R.string.tab_title_ring};
            // getTabAt gives null for an index with no tab, so titles is read only for tabs that
            // exist; with count 3, i = 3 is skipped.
            for (int i = 0; i <= count; i++)
            {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                {
                    TextView tabView = createTabView(titles[i], examineSwitch);
                    // Marks the first tab as selected so its label starts in the selected colour.
                    tabView.setSelected(i == 0);
                    tab.setCustomView(tabView);
                }
            }

        }
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        Log.i("WallpaperFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        Log.i("WallpaperFragment", "onDestroyView");
        super.onDestroyView();
    }

}
