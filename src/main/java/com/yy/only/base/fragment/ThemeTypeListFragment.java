/*
 * Lists theme categories in a grid of square tiles and opens a category screen when one is tapped.
 * Loading starts in onCreate: categories saved as JSON in preferences are shown at once. A network
 * request then replaces them with the server's visible categories and saves that list back. The
 * types list is shared by the adapter, the click handler and both loaders. The view fields are
 * cleared in onDestroyView, so they exist only between view creation and destruction.
 */
package com.yy.only.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.yy.only.base.R;
import com.yy.only.base.activity.ThemeTypeActivity;
import com.yy.only.base.view.FitScaleFrameLayout;
import com.yy.only.diy.model.ThemeTypeModel;

import app.net.http.client.JsonCallback;
import app.remote.api.ApiRequests;
import app.theme.PreferenceHelper;
import app.util.FilePaths;
import app.util.ImageLoader;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class ThemeTypeListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public View rootView;
	public GridView gridView;
	/**
	 * Never null, because the adapter and the click handler index into it by position.
	 */
	public ArrayList<ThemeTypeModel> types = new ArrayList<>();
	public ImageLoader imageLoader;
	public TypeAdapter adapter;

	public final void loadThemeTypes() {
		types = new ArrayList<>();
		loadTypesFromHistory();
		// During onCreate the adapter is still null, so this refresh only has an effect on later
		// calls.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		ApiRequests.requestThemeTypes(new JsonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The cached entries are dropped only inside this success handler, so they stay on
				// screen until a reply has been parsed.
				types.clear();
				ArrayList<ThemeTypeModel> pageTypes = ApiRequests.parseThemeTypes(jsonObject);
				for (ThemeTypeModel type : pageTypes) {
					// Hidden categories are neither shown nor saved to the history.
					if (type.isVisible()) {
						types.add(type);
					}
				}
				// The list is saved before the redraw, so the next start shows this filtered list
				// from preferences.
				saveHistory();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public final void loadTypesFromHistory() {
		types.clear();
		// The empty default means a first run finds no history and shows nothing until the request
		// returns.
		String json = PreferenceHelper.getString2("HISTORY_THEME_TYPE_LIST", "");
		if (!TextUtils.isEmpty(json)) {
			try {
				Gson gson = new Gson();
				ArrayList<ThemeTypeModel> pageTypes = gson.fromJson(json, new TypeToken<ArrayList<ThemeTypeModel>>() {
				}.getType());
				if (pageTypes != null) {
					types.addAll(pageTypes);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void saveHistory() {
		Gson gson = new Gson();
		String json = gson.toJson(types);
		// This is the same key loadTypesFromHistory reads.
		PreferenceHelper.putString("HISTORY_THEME_TYPE_LIST", json);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Logger.log("ThemeTypeListFragment::onCreate");
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		loadThemeTypes();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_theme_type_list, container, false);
		gridView = (GridView) rootView.findViewById(R.id.grid_view);
		adapter = new TypeAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		gridView.setAdapter(null);
		gridView.setOnItemClickListener(null);
		// These are cleared together, so a network reply that arrives later finds adapter null and
		// only updates types.
		rootView = null;
		gridView = null;
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ThemeTypeActivity.class);
		intent.putExtra("EXTRA_KEY_TYPE", 2);
		// The position indexes types directly, so the grid order must match the list order.
		intent.putExtra("EXTRA_KEY_CATEGORY_TITLE", types.get(position).getTypeName());
		intent.putExtra("EXTRA_KEY_CATEGORY_TAG_ID", types.get(position).getTypeCode());
		startActivityForResult(intent, 7);
	}

	public class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the model; the click handler reads types
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated once and tagged with a holder, and recycled rows reuse that
			// holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.theme_type_list_item, null);
				FitScaleFrameLayout frameLayout = (FitScaleFrameLayout) convertView;
				frameLayout.setScaleMode(1);
				// The tile's 1:1 ratio is set on the frame layout, and its width comes from the
				// MATCH_PARENT params below.
				frameLayout.setAspectRatio(1, 1);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				frameLayout.setLayoutParams(lp);
				TypeViewHolder vh = new TypeViewHolder();
				vh.logo = (ImageView) frameLayout.findViewById(R.id.theme_type_logo);
				vh.title = (TextView) frameLayout.findViewById(R.id.theme_type_title);
				convertView.setTag(vh);
			}
			TypeViewHolder vh = (TypeViewHolder) convertView.getTag();
			ThemeTypeModel type = types.get(position);
			String url = type.getTypeIconUrl();
			String cacheDir = FilePaths.getImageCacheDir();
			// The cache file is named by the URL's hashCode, so the same URL always maps to the
			// same file in the cache directory; a null icon URL throws here.
			String path = cacheDir + url.hashCode();
			imageLoader.loadImage(vh.logo, null, url, path, true);
			vh.title.setText(type.getTypeName());
			return convertView;
		}
	}

	public static class TypeViewHolder {
		public ImageView logo;
		public TextView title;
	}
}
