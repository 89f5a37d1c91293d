/*
 * Shows a horizontal list of recommended wallpapers under a title built from the searched keyword,
 * for a search that found nothing. The keyword comes from the "key" argument in onCreate, so the
 * fragment must be created with arguments that hold it. The inherited loadInitial runs on every
 * resume, and requestPage ignores page and size and always asks for the interest list. A tap on an
 * item hands its position to dispatchLoad, and notifyDataChanged refreshes the adapter only once
 * the view exists.
 */
package com.yy.only.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.view.hlistview.widget.AdapterView;
import com.yy.only.base.view.hlistview.widget.HListView;

import app.net.http.client.JsonCallback;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import ads.adapter.AdHelper;
import app.remote.api.ApiRequests;
import app.util.ScreenUtils;

import org.json.JSONObject;

public class WallpaperSearchWithNoResultFragment extends BaseWallpaperListFragment implements AdapterView.OnItemClickListener
{
    public HListView resultListView;
    public BaseAdapter listAdapter;
    public TextView titleView;
    public String keyword;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Types 0 and 1 both open the item through dispatchLoad; any other view type is ignored.
        int type = listAdapter.getItemViewType(position);
        if (type == 0)
        {
            AdHelper.getAdSlot(position, wallpapers.size(), ads.size());
            Object tag = view.getTag();
            // For type 0, the cell's image is first set back to locked when its tag holds a
            // ViewHolder.
            if (tag instanceof ViewHolder)
            {
                ((ViewHolder) tag).imageView.setUnlocked(false);
            }
            dispatchLoad(position);
        }
        else if (type == 1)
        {
            dispatchLoad(position);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        keyword = getArguments().getString("key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.search_with_nors_layout, container, false);
        resultListView = (HListView) rootView.findViewById(R.id.interested_hlist_view);
        // Leaves a 6 dp gap between items.
        resultListView.setDividerWidth(ScreenUtils.dpToPx(6.0F));
        resultListView.setOnItemClickListener(this);
        listAdapter = new WallpaperGridAdapter();
        resultListView.setAdapter(listAdapter);
        titleView = (TextView) rootView.findViewById(R.id.search_title_replace);
        titleView.setText(String.format(getString(R.string.text_of_search_replace), keyword));
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadInitial();
    }

    @Override
    public void notifyDataChanged()
    {
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    public JsonObjectRequest requestPage(int page, int size, JsonCallback<JSONObject> callback)
    {
        return ApiRequests.requestInterestWallpapers(callback);
    }
}
