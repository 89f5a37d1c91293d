/*
 * Shows a fallback screen for a search that found nothing: a title built from the searched keyword
 * above a horizontal list of themes. The list uses the inherited theme-list loading, fed by the
 * interest-themes request. The keyword comes from the "key" argument, the list is refreshed on
 * every resume, and tapping an item opens that theme.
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
import app.report.ThemeEventReporter;
import app.util.ScreenUtils;
import app.util.ThemeShareHistory;

import org.json.JSONObject;

public class SearchWithNoResultFragment extends BaseThemeListFragment implements AdapterView.OnItemClickListener {
	public TextView titleView;
	public String keyword;
	public HListView interestedList;
	public BaseAdapter adapter;

	@Override
	public JsonObjectRequest requestThemes(int offset, int pageSize, JsonCallback<JSONObject> callback) {
		// The offset and page size are ignored, so the same interest list is requested whatever
		// page is asked for.
		return ApiRequests.requestInterestThemes(callback);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Type 0 rows are reported, deselected and removed from share history around opening, type
		// 1 rows only open, and any other type is ignored.
		int itemViewType = adapter.getItemViewType(position);
		if (itemViewType == 0) {
			// The theme index is not the raw position but comes from the position and the current
			// theme and ad counts, so it must use the same lists the adapter draws from.
			int adSlot = AdHelper.getAdSlot(position, themes.size(), ads.size());
			ThemeEventReporter.getInstance().reportView(getActivity(), themes.get(adSlot).getThemeID());
			Object tag = view.getTag();
			if (tag instanceof ThemeViewHolder) {
				((ThemeViewHolder) tag).itemView.setSelected(false);
			}
			openTheme(position);
			ThemeShareHistory.getInstance().removeRecentShare(themes.get(adSlot).getThemeID());
		} else if (itemViewType == 1) {
			openTheme(position);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so a Bundle has to be set on the fragment before it is
		// created.
		keyword = getArguments().getString("key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_with_nors_layout, container, false);
		interestedList = (HListView) view.findViewById(R.id.interested_hlist_view);
		interestedList.setDividerWidth(ScreenUtils.dpToPx(6.0f));
		interestedList.setOnItemClickListener(this);
		adapter = new ThemeListAdapter();
		interestedList.setAdapter(adapter);
		titleView = (TextView) view.findViewById(R.id.search_title_replace);
		titleView.setText(String.format(this.getString(R.string.text_of_search_replace), keyword));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshThemes();
	}

	@Override
	public void onThemesChanged() {
		// The adapter only exists after onCreateView, so change notices that arrive before the
		// view is built redraw nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
