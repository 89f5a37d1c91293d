/*
 * Shows wallpaper catalogs as a grid of tiles, each with a cover image and a name, and opens a
 * catalog screen when a tile is tapped. The wallpaperTypes list is filled in onCreate from a JSON
 * copy kept in preferences, then replaced by the server's catalog list, which is saved back as the
 * new copy. The adapter and the click handler both read that same list, so every change to it ends
 * with notifyDataSetChanged when a view exists. Views are built in onCreateView and dropped in
 * onDestroyView, while the list lives as long as the fragment.
 */
package com.yy.only.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yy.only.base.R;
import com.yy.only.base.activity.OnlineWallpaperActivity;
import com.yy.only.base.activity.WallpaperTypeActivity;
import com.yy.only.base.view.FitScaleFrameLayout;
import com.yy.only.diy.model.WallpaperTypeModel;

import app.remote.api.ApiRequests;
import app.theme.PreferenceHelper;
import app.util.Logger;
import app.net.http.client.JsonCallback;

import java.util.ArrayList;

import android.text.TextUtils;
import org.json.JSONObject;

public class WallpaperTypeListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public GridView gridView;
    public View rootView;
    public WallpaperTypeAdapter adapter;

    /**
     * Shared by the adapter and the click handler; grid position n is always index n of this list.
     */
    public ArrayList<WallpaperTypeModel> wallpaperTypes = new ArrayList<WallpaperTypeModel>();

    public WallpaperTypeListFragment() {

    }

    /**
     * Shows the cached catalog list first, then replaces it with the server's list.
     */
    public final void loadWallpaperTypes() {
        // A new list object, which loadHistory fills from the cached JSON, so the grid can show
        // cached catalogs before the network answers.
        wallpaperTypes = new ArrayList<WallpaperTypeModel>();
        loadHistory();
        // The adapter is null until onCreateView runs, and onCreate calls this first, so on the
        // first call only the data is loaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        ApiRequests.requestWallpaperCatalogs(new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                // The server's list replaces the cached one wholly rather than merging, so
                // catalogs the server no longer returns disappear.
                wallpaperTypes.clear();
                for (WallpaperTypeModel wallpaperTypeModel : ApiRequests
                        .parseWallpaperTypes(response)) {
                    wallpaperTypes.add(wallpaperTypeModel);
                }
                // Saved under the key loadHistory reads, so the next load starts from this list.
                saveHistory();
                // The response can arrive after onDestroyView has nulled the adapter; then only
                // the data and the cache change.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void loadHistory() {
        wallpaperTypes.clear();
        // The empty default means there is no cache yet, and the list stays empty.
        String json = PreferenceHelper.getString2("HISTORY_WALLPAPER_TYPE_LIST", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                ArrayList<WallpaperTypeModel> histories = new Gson().fromJson(json,
                        new TypeToken<ArrayList<WallpaperTypeModel>>() {
                        }.getType());
                // Gson can return null here, for example for JSON text that is just null, so that
                // case adds nothing.
                if (histories != null) {
                    wallpaperTypes.addAll(histories);
                }
            } catch (Exception ex) {
                // Malformed JSON is only printed; since the list was cleared first, it stays
                // empty.
                ex.printStackTrace();
            }
        }
    }

    public final void saveHistory() {
        PreferenceHelper.putString("HISTORY_WALLPAPER_TYPE_LIST", new Gson().toJson(wallpaperTypes));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("WallpaperTypeListFragment::onCreate");
        super.onCreate(savedInstanceState);
        // Loading here rather than in onCreateView fetches the list once per fragment instance,
        // not each time the view is rebuilt.
        loadWallpaperTypes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallpaper_type_list, container, false);
        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        adapter = new WallpaperTypeAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Unhooking and nulling these makes later network callbacks skip the notify, since they
        // check the adapter for null.
        gridView.setAdapter(null);
        gridView.setOnItemClickListener(null);
        rootView = null;
        gridView = null;
        adapter = null;
    }

    public class WallpaperTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wallpaperTypes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the model, so callers index wallpaperTypes themselves, as
            // onItemClick does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so it gets no layout params from the XML; AbsListView
                // params are set below because GridView children need them.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_type_list_item, null);
                FitScaleFrameLayout fitScaleFrameLayout = (FitScaleFrameLayout) convertView;
                fitScaleFrameLayout.setScaleMode(1);
                fitScaleFrameLayout.setAspectRatio(1, 1);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                fitScaleFrameLayout.setLayoutParams(layoutParams);
                // Caching the two child views in the tag lets recycled tiles skip findViewById.
                ViewHolder holder = new ViewHolder();
                holder.logo = (ImageView) fitScaleFrameLayout.findViewById(R.id.theme_type_logo);
                holder.title = (TextView) fitScaleFrameLayout.findViewById(R.id.theme_type_title);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            WallpaperTypeModel wallpaperTypeModel = wallpaperTypes.get(position);

            String imgUrl = wallpaperTypeModel.getImgUrl();
            // Picasso shows the placeholder until the image arrives; on a recycled ImageView it
            // drops the earlier request for that view, so an old image does not land on a reused
            // tile.
            RequestCreator creator = Picasso.with(getActivity()).load(imgUrl);
            creator.placeholder(R.drawable.small_thumbnail_placeholder);
            creator.into(holder.logo);
            holder.title.setText(wallpaperTypeModel.getCatalogName());

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), WallpaperTypeActivity.class);
        intent.putExtra("EXTRA_KEY_TYPE", 0);
        // Name and id come from the same list entry that the tapped tile shows.
        intent.putExtra("EXTRA_KEY_CATALOG_NAME", wallpaperTypes.get(position).getCatalogName());
        intent.putExtra("EXTRA_KEY_CATALOG_ID", wallpaperTypes.get(position).getCatalogId());
        // The flag is 2 when the host is OnlineWallpaperActivity and 1 for any other host.
        intent.putExtra("EXTRA_KEY_FROM_FLAG", (getActivity() instanceof OnlineWallpaperActivity) ? 2 : 1);
        startActivityForResult(intent, 8);
    }

    /**
     * Holds one tile's child views, stored as that tile's tag.
     */
    public static class ViewHolder {
        public ImageView logo;
        public TextView title;
    }
}
