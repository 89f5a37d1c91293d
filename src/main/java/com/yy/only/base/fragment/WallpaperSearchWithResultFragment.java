/*
 * Shows paged search results for a keyword in a grid, using the paging of
 * BaseWallpaperGridListFragment. The keyword is read from the "EXTRA_KEY_KEYWORD" argument and
 * sent with each page request. The host WallpaperSearchActivity shows its loading view when the
 * grid is created and hides it when a page arrives. When nothing is found, the fragment replaces
 * itself in the activity with WallpaperSearchWithNoResultFragment and passes the keyword under
 * "key". Touching the grid hides the soft keyboard.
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
import com.yy.only.base.activity.WallpaperSearchActivity;
import com.yy.only.diy.model.WallpaperModel;

import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import app.remote.api.ApiRequests;

import java.util.ArrayList;

import org.json.JSONObject;

public class WallpaperSearchWithResultFragment extends BaseWallpaperGridListFragment
{
    public String keyword;
    public WallpaperSearchActivity searchActivity;
    public TextView titleView;

    @Override
    public JsonObjectRequest requestPage(int start, int limit, JsonCallback<JSONObject> callback)
    {
        // Turns the item offset into a 1-based page number: start 0 gives page 1, start 40 with
        // limit 20 gives ceil(2.0) + 1 = 3, and start 30 gives ceil(1.5) + 1 = 3.
        return ApiRequests.searchWallpapers(keyword, (int) Math.ceil((float) start / limit) + 1, limit, callback);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a WallpaperSearchActivity;
        // onDetach clears the field again.
        searchActivity = (WallpaperSearchActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        keyword = getArguments().getString("EXTRA_KEY_KEYWORD");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.search_with_result_layout, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.result_gridview);
        titleView = (TextView) rootView.findViewById(R.id.hot_seach_title);
        // Hands the grid to the base class, which keeps it in gridView for the touch listener
        // below.
        super.setGridView(gridView);

        if (searchActivity != null)
        {
            searchActivity.setLoadViewVisible(true);
        }
        titleView.setText(String.format(getString(R.string.text_of_search_replace), keyword));
        this.gridView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                searchActivity.hideSoftInput();
                // Returning false lets the grid still scroll and handle taps.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        searchActivity = null;
    }

    @Override
    public void onPageLoaded(boolean isFirstPage, ArrayList<WallpaperModel> wallpapers, long totalCount)
    {
        super.onPageLoaded(isFirstPage, wallpapers, totalCount);
        if (searchActivity != null)
        {
            searchActivity.setLoadViewVisible(false);
            // Falls back to the no-result screen only when the list held by the base and the page
            // just received are both empty.
            if (super.wallpapers.isEmpty() && (wallpapers == null || wallpapers.isEmpty()))
            {
                Fragment nResultFragment = new WallpaperSearchWithNoResultFragment();
                Bundle nResultBundle = new Bundle();
                nResultBundle.putString("key", keyword);
                nResultFragment.setArguments(nResultBundle);
                searchActivity.showFragment(nResultFragment);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Scroll state changes are ignored in the search results
    }

}
