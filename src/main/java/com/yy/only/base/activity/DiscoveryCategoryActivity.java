/*
 * Base for paged category lists of ad entries. Subclasses supply the category id and title and map
 * a list position to a display model, while this class loads pages, binds cells and opens detail
 * pages. Scrolling to the bottom calls loadMore, which requests up to 10 entries starting at the
 * current count, appends them to the shared models list and refreshes the adapter. The loading
 * flag blocks overlapping requests, and reachedEnd stops further requests once a page comes back
 * empty. Tapping a row opens the entry's detail URL in a web view titled with the category title.
 */
package com.yy.only.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.R;
import com.yy.only.base.ad.model.AdModel;
import com.yy.only.base.view.TitleBar;
import com.yy.only.diy.model.Model;

import app.net.http.client.JsonCallback;
import app.remote.api.ApiRequests;
import app.util.FilePaths;
import app.util.ImageLoader;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class DiscoveryCategoryActivity extends BasicActivity implements OnScrollListener,
		OnItemClickListener {

	/**
	 * Holds the ads from every loaded page; its size is both the row count and the offset for the
	 * next request.
	 */
	public ArrayList<AdModel> models = new ArrayList<AdModel>();
	public ListView listView;
	public boolean reachedEnd = false;
	/**
	 * True while a request is in flight; it is cleared in the callback's onFinish, not in onError.
	 */
	public boolean loading = false;
	public DiscoveryAdapter adapter;

	// Fixed-size transparent placeholder shown until the cell image is loaded
	public class PlaceholderDrawable extends ColorDrawable {

		public PlaceholderDrawable(int color) {
			super(color);
		}

		@Override
		public int getIntrinsicHeight() {
			// The fixed 70 by 38 intrinsic size gives the ImageView dimensions to measure before
			// the real image arrives.
			return 38;
		}

		@Override
		public int getIntrinsicWidth() {
			return 70;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.discovery_list_view);
		TitleBar.setTitle(DiscoveryCategoryActivity.this, "");
		TitleBar.showBackButton(DiscoveryCategoryActivity.this);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		adapter = new DiscoveryAdapter(DiscoveryCategoryActivity.this);
		listView.setAdapter(adapter);
	}

	public abstract int getCategoryId();

	public abstract String getCategoryTitle();

	/**
	 * Called from both getView and onItemClick with the list position, so one model drives both
	 * the cell and the detail page opened on tap.
	 */
	public abstract AdapterModel getItemModel(int position);

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last visible row is the last row. An empty list also matches (0 + 0 == 0),
		// so the first page is requested through this path too.
		if (firstVisibleItem + visibleItemCount == totalItemCount && !reachedEnd) {
			loadMore();
		}
	}

	public final void loadMore() {
		if (!loading) {
			loading = true;
			// The offset is models.size(), so after two full pages of 10 the next request starts
			// at 20.
			ApiRequests.requestBannerAds(getCategoryId(), models.size(), 10, new JsonCallback<JSONObject>() {

				@Override
				public void onError(NetroidError error) {
					// Errors are only logged, and the list keeps its current rows.
					Logger.log("onError");
					Logger.log(error.toString());
				}

				@Override
				public void onFinish() {
					loading = false;
				}

				@Override
				public void onSuccess(JSONObject response) {
					ArrayList<AdModel> currModels = ApiRequests.parseAdList(response);
					// An empty page marks the end of the category; a non-empty one is appended and
					// the list redrawn.
					if (currModels.isEmpty()) {
						reachedEnd = true;
					} else {
						models.addAll(currModels);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	public class AdapterModel extends Model {
		public String mTitle;
		public String mDetailUrl;
		public String mImgUrl;
		public String mDate;
	}

	public class DiscoveryAdapter extends BaseAdapter {
		public ImageLoader imageLoader;
		public LayoutInflater inflater;

		public DiscoveryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader();
		}

		@Override
		public int getCount() {
			// The row count comes from models while cell content comes from getItemModel, so every
			// position below models.size() is passed to the subclass.
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public final class ViewHolder {
			public TextView title;
			public TextView info;
			public ImageView image;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in the view's tag instead of repeating the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.discovery_list_view_cell, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AdapterModel model = getItemModel(position);

			holder.title.setText(model.mTitle);
			holder.info.setText(model.mDate);
			// Setting the placeholder first clears any image left from the row's previous use
			// before the new one loads.
			holder.image.setImageDrawable(new PlaceholderDrawable(0));
			// The cache key is the image cache directory followed by the URL's hash code, so the
			// same URL maps to the same cache entry in every row.
			String id = FilePaths.getImageCacheDir() + model.mImgUrl.hashCode();
			imageLoader.loadImage(holder.image, null, model.mImgUrl, id, true);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AdapterModel model = getItemModel(position);
		String title = getCategoryTitle();
		Intent intent = new Intent(DiscoveryCategoryActivity.this, WebViewActivity.class);
		// Passes WebViewActivity a back-button flag, the category title and the entry's detail
		// URL.
		intent.putExtra("KEY_SHOW_BACK", true);
		intent.putExtra("KEY_TITLE", title);
		intent.putExtra("KEY_URL", model.mDetailUrl);
		startActivity(intent);
	}

}
