/*
 * Theme grid that inflates its GridView once, keeps it across view recreation, and turns ads on.
 */
package com.yy.only.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.yy.only.base.R;

public class DefaultThemeGridListFragment extends BaseThemeGridListFragment {
	public GridView rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first inflation is kept, so initGridView runs only once for the fragment's lifetime.
		if (rootView == null) {
			rootView = (GridView) inflater.inflate(R.layout.default_theme_list_grid_view, container, false);
			initGridView(rootView);
		}
		return rootView;
	}

	@Override
	public boolean isAdEnabled() {
		return true;
	}
}
