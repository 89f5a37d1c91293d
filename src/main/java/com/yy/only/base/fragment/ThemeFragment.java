/*
 * Hosts the main theme screen: a tab strip tied to a view pager of three child pages (recommended,
 * categories, hot), plus a fourth ring page when the ring switch is on. The view tree is built
 * once and cached in rootView, so later onCreateView calls return the same tree, pager and pages.
 * Tab colours follow the examine switch in ConfigManager. The other methods let the host reach the
 * current list page and pass back presses to the ring page.
 */
package com.yy.only.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class ThemeFragment extends Fragment {

	public FragmentPagerAdapterEx pagerAdapter;
	public ViewPager viewPager;
	public RingFragment ringFragment;
	public View rootView;

	/**
	 * Id is a string resource, and isExamine picks between two colour state lists so the text
	 * colour can follow the tab's selected state.
	 */
	public TextView createTabView(int Id, boolean isExamine) {
		TextView textView = new TextView(getActivity());
		if (isExamine) {
			textView.setTextColor(getResources().getColorStateList(R.color.tab_text_color_examine));

		} else {
			textView.setTextColor(getResources().getColorStateList(R.color.menu_view_tab_indicator_text_color));
		}
		textView.setText(Id);
		textView.setTextSize(15f);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	public BaseThemeListFragment getCurrentListFragment() {
		int index = viewPager.getCurrentItem();
		// Page 1 is the category grid, not a theme list, so it is excluded before looking up the
		// fragment.
		if (index == 1) {
			return null;
		}
		Fragment fragment = pagerAdapter.getFragment(index);
		if (fragment instanceof BaseThemeListFragment) {
			return (BaseThemeListFragment) fragment;
		}
		return null;
	}

	/**
	 * Delegates to the ring page's back handling, so calling this also lets that page consume the
	 * back press; it returns false if the ring page was never created.
	 */
	public boolean isRingPlaying() {
		if (ringFragment != null) {
			return ringFragment.handleBackPressed();
		}
		return false;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Log.i("ThemeFragment", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("ThemeFragment", "onCreateView");
		// Reusing the cached view means the adapter and its child fragments are not rebuilt when
		// the fragment's view is recreated.
		if (rootView == null) {
			boolean isExamine = ConfigManager.getInstance().getExamineSwitch();
			// The switch is read once when the view is built, so a later change does not alter the
			// tab count of the cached view.
			final int tabCount = ConfigManager.getInstance().isRingSwitch() ? 4 : 3;
			rootView = inflater.inflate(R.layout.fragment_theme_main, container, false);
			TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
			if (isExamine) {
				tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.titlebar_color_examine));
			} else {
				tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.highlight));
			}

			viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

			pagerAdapter = new FragmentPagerAdapterEx(getChildFragmentManager()) {

				@Override
				public int getCount() {
					return tabCount;
				}

				@Override
				public Fragment getItem(int position) {
					switch (position) {
						case 0:
							return new RecommendThemeListFragment();
						case 1:
							return new ThemeTypeListFragment();
						case 2:
							return new TopThemeListFragment();
						case 3:
							// The ring page is kept in a field so isRingPlaying can reach it, and
							// the adapter gets the same instance if it asks again.
							if (ringFragment == null) {
								ringFragment = new RingFragment();
							}
							return ringFragment;
					}

					return null;
				}
			};

			viewPager.setAdapter(pagerAdapter);
			// Keeping every page alive means switching tabs does not destroy and reload the lists.
			viewPager.setOffscreenPageLimit(tabCount);
			tabLayout.setupWithViewPager(viewPager);

			// Entry i titles tab i, and the ring title is used only when there are four tabs.
			int[] tabTitleIds = new int[] { R.string.tab_title_recommend, R.string.tab_title_category, R.string.tab_title_hot, R.string.tab_title_ring };

			for (int i = 0; i <= tabCount; ++i) {
				TabLayout.Tab tabAt = tabLayout.getTabAt(i);
				// getTabAt returns null for an index at or past the tab count, so such indexes are
				// skipped.
				if (tabAt == null) {
					continue;
				}
				View tabView = createTabView(tabTitleIds[i], isExamine);
				// Only the first tab starts selected, matching the pager's starting page 0.
				tabView.setSelected(i == 0);
				tabAt.setCustomView(tabView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		Log.i("ThemeFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i("ThemeFragment", "onDestroyView");
		super.onDestroyView();
	}
}
