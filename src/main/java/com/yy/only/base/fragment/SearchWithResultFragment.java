/*
 * Runs a theme search for one keyword or tag, shows the results in a paged grid, and swaps itself
 * for the no-result screen when loading returns nothing. The arguments choose the request: an
 * all-digit keyword of three or more characters is looked up as a share code, a positive tag id
 * lists that tag, and anything else is a paged keyword search. The host must be a SearchActivity,
 * held from attach to detach, which this fragment uses to toggle the loading view, hide the
 * keyboard on touch and show the replacement fragment.
 */
package com.yy.only.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.activity.SearchActivity;
import com.yy.only.diy.model.ThemePackageModel;

import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import app.remote.api.ApiRequests;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SearchWithResultFragment extends BaseThemeGridListFragment {
	public TextView titleView;
	public SearchActivity activity;
	public String keyword;
	/**
	 * The -100 value lasts only until onCreate reads the argument; getInt returns 0 for a missing
	 * key, and 0 also selects the keyword search.
	 */
	public int tagId = -100;
	public boolean isIdQuery;

	@Override
	public void onMoreThemesLoaded(boolean async, ArrayList<ThemePackageModel> pageThemes, long totalSize) {
		super.onMoreThemesLoaded(async, pageThemes, totalSize);
		if (activity != null) {
			activity.setLoadViewVisible(false);
			// The empty screen replaces this one only when nothing is held and the new page added
			// nothing, so an empty later page leaves earlier results in place.
			if (themes.isEmpty() && (pageThemes == null || pageThemes.isEmpty())) {
				Fragment fragment = new SearchWithNoResultFragment();
				Bundle args = new Bundle();
				// The keyword is passed under "key", the name SearchWithNoResultFragment reads in
				// its onCreate.
				args.putString("key", keyword);
				fragment.setArguments(args);
				activity.showFragment(fragment);
			}
		}
	}

	@Override
	public JsonObjectRequest requestThemes(int offset, int pageSize, JsonCallback<JSONObject> callback) {
		// round the loaded item count up to a page index; the server counts pages from 1
		int page = (offset + pageSize - 1) / pageSize + 1;
		// pageSize must be positive. With pageSize 10, offset 0 gives 1, offset 20 gives 3 and
		// offset 21 gives 4. A share-code lookup does not use it.
		if (isIdQuery) {
			return ApiRequests.searchThemeByShareCode(keyword, callback);
		} else if (tagId <= 0) {
			return ApiRequests.searchThemes(keyword, page, pageSize, callback);
		} else {
			return ApiRequests.requestThemesByTag(tagId, page, pageSize, callback);
		}
	}

	/**
	 * A share-code lookup answers one page whatever is asked, so it is loaded only once.
	 */
	@Override
	public boolean canLoadMore() {
		return !isIdQuery || themes.isEmpty();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a SearchActivity.
		this.activity = (SearchActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyword = getArguments().getString("EXTRA_KEY_KEYWORD");
		tagId = getArguments().getInt("EXTRA_KEY_TAG_ID");
		// "1234" matches and becomes a share-code lookup, while "12" and "12a" do not; a null
		// keyword throws here.
		isIdQuery = Pattern.compile("^[0-9]{3,}$").matcher(keyword).matches();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_with_result_layout, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.result_gridview);
		titleView = (TextView) view.findViewById(R.id.hot_seach_title);
		initGridView(gridView);
		if (activity != null) {
			activity.setLoadViewVisible(true);
		}
		titleView.setText(String.format(this.getString(R.string.text_of_search_replace), keyword));
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				// Returning false lets the grid still scroll and handle clicks after the keyboard
				// is hidden.
				activity.hideKeyboard();
				return false;
			}
		});
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// onMoreThemesLoaded checks for null, so it stops touching the host after detach.
		activity = null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
