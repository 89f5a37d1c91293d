/*
 * Shows three theme lists as pages of a ViewPager linked to a TabLayout whose tabs use custom text
 * views. The page fragments are created by the pager adapter, and tab 0 starts selected.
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

public class CategoryFragment extends Fragment {
	public ViewPager viewPager;
	public FragmentPagerAdapterEx pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("CategoryFragment", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("CategoryFragment", "onCreateView");
		View v = inflater.inflate(R.layout.fragment_category, container, false);
		TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);
		viewPager = (ViewPager) v.findViewById(R.id.view_pager);
		pagerAdapter = new FragmentPagerAdapterEx(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new ThemeTypeListFragment();
				case 1:
					return new RecentHotThemeListFragment();
				case 2:
					return new TopThemeListFragment();
				default:
					return null;
				}
			}

			@Override
			public int getCount() {
				return 3;
			}
		};
		viewPager.setAdapter(pagerAdapter);
		// With three pages, a limit of 3 keeps every page fragment alive while the user switches
		// tabs.
		viewPager.setOffscreenPageLimit(3);
		tabLayout.setupWithViewPager(viewPager);
		// The custom views are set after setupWithViewPager, because that call rebuilds the tabs
		// from the adapter; tab 0 is marked selected by hand to match the pager's first page.
		TextView tab = createTabView(R.string.tab_title_category);
		tab.setSelected(true);
		tabLayout.getTabAt(0).setCustomView(tab);

		tabLayout.getTabAt(1).setCustomView(createTabView(R.string.tab_title_top));
		tabLayout.getTabAt(2).setCustomView(createTabView(R.string.tab_title_hot));
		return v;
	}

	@Override
	public void onDestroy() {
		Log.i("CategoryFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i("CategoryFragment", "onDestroyView");
		super.onDestroyView();
	}

	public TextView createTabView(int res) {
		TextView tabView = new TextView(getActivity());
		// A colour state list, so the text colour follows the tab's selected state.
		tabView.setTextColor(getResources().getColorStateList(R.color.menu_view_tab_indicator_text_color));
		tabView.setText(res);
		tabView.setGravity(Gravity.CENTER);
		return tabView;
	}
}
