/*
 * Shows a grid of up to ten hot wallpaper tags, picked at random from the first fifty the server
 * returns, and forwards a tapped tag to the host activity. loadDefaultTags runs on every onResume
 * and from the retry button. Its callback toggles the activity's loading view, shows the retry
 * layout on error, and on success samples the tags into TagAdapter and binds it to the grid. The
 * host must be a WallpaperSearchActivity that also implements OnTagSelectedListener, because
 * onAttach casts it to both. The callbacks check the fields that onDestroy and onDetach clear, so
 * a response that arrives after them is dropped.
 */
package com.yy.only.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.R;
import com.yy.only.base.activity.WallpaperSearchActivity;
import com.yy.only.base.view.ColoredTextView;
import com.yy.only.diy.model.WallpaperTagModel;

import app.net.http.client.JsonCallback;
import app.remote.api.ApiRequests;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class WallpaperSearchWithDefaultTagFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Receives the tag the user tapped in the grid.
     */
    public static interface OnTagSelectedListener
    {
        public void onTagSelected(WallpaperTagModel tag);
    }

    /**
     * Adapter over the sampled tag list; a null list shows an empty grid.
     */
    public class TagAdapter extends BaseAdapter
    {
        public ArrayList<WallpaperTagModel> tags;

        @Override
        public int getCount()
        {
            return tags == null ? 0 : tags.size();
        }

        @Override
        public WallpaperTagModel getItem(int position)
        {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every item has id 0; clicks are resolved by position through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ColoredTextView tagView;
            if (convertView == null)
            {
                // A new cell keeps its ColoredTextView in the view tag, so a recycled cell skips
                // findViewById.
                convertView = LayoutInflater.from(searchActivity).inflate(R.layout.item_hot_tag_layout, null);
                tagView = (ColoredTextView) convertView.findViewById(R.id.colored_text_view);
                convertView.setTag(tagView);
            }
            else
            {
                tagView = (ColoredTextView) convertView.getTag();
            }
            tagView.setText(getItem(position).getTagName());
            // Colours cycle through the ten entries by position; for example, position 12 uses
            // tagColors[2].
            tagView.setColor(tagColors[position % tagColors.length]);
            return convertView;
        }

        public void updateTags(ArrayList<WallpaperTagModel> tags)
        {
            // When null is passed, the old list is emptied before it is dropped.
            if (tags == null && this.tags != null)
            {
                this.tags.clear();
                this.tags = null;
            }
            this.tags = tags;
            notifyDataSetChanged();
        }

    }

    public GridView tagGridView;
    public TagAdapter tagAdapter;
    public OnTagSelectedListener tagClickListener;
    public WallpaperSearchActivity searchActivity;
    public View retryButton;
    public View retryLayout;
    public String[] tagColors;

    public WallpaperSearchWithDefaultTagFragment()
    {
        tagColors =
                new String[] {"#F279AC", "#74B3F1", "#FF794D", "#65CC5C", "#FFAF40", "#F76874", "#98CD60",
                        "#36CFC2", "#608EE8", "#837BD8"};
    }

    // Picks count tags at random, or returns the list itself when it is not longer than count
    public final ArrayList<WallpaperTagModel> sampleTags(ArrayList<WallpaperTagModel> tags, int count)
    {
        if (tags == null)
            return null;
        else if (tags.size() <= count)
            return tags;
        else
        {
            // Draws from a LinkedList copy and removes each pick, so no tag repeats and the
            // caller's list is left unchanged.
            LinkedList<WallpaperTagModel> inputList = new LinkedList<>();
            inputList.addAll(tags);
            ArrayList<WallpaperTagModel> outputList = new ArrayList<>();
            for (int i = 0; i < count; i++)
            {
                // The index always falls in [0, size): with 50 tags left and Math.random() giving
                // 0.123456, 0.123456 * 50 * 10000 = 61728, and 61728 % 50 = 28.
                outputList.add(inputList.remove((int) (Math.random() * inputList.size() * 10000.0) % inputList.size()));
            }
            return outputList;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host activity is a
        // WallpaperSearchActivity that implements OnTagSelectedListener.
        searchActivity = (WallpaperSearchActivity) activity;
        tagClickListener = (OnTagSelectedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.search_with_default_tag_layout, container, false);
        tagGridView = (GridView) rootView.findViewById(R.id.hot_tag_gridview);
        // The adapter is created empty here and is attached to the grid only after the first
        // successful load.
        tagAdapter = new TagAdapter();
        retryButton = rootView.findViewById(R.id.retry_reload);
        retryLayout = rootView.findViewById(R.id.retry_reload_layout);
        retryButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Retry reruns the same request, which shows the loading view again.
                loadDefaultTags();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Fields are cleared so that late network callbacks see null and return early.
        tagGridView.setAdapter(null);
        tagGridView = null;
        tagAdapter = null;
        searchActivity = null;
        tagClickListener = null;
        retryButton = null;
        retryLayout = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        tagClickListener = null;
        searchActivity = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        WallpaperTagModel model = tagAdapter.getItem(position);
        // The listener is null after onDetach, so a late click is ignored.
        if (tagClickListener != null)
            tagClickListener.onTagSelected(model);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Tags are requested on each resume, so a new random sample appears each time the screen
        // comes back.
        loadDefaultTags();
    }

    public void loadDefaultTags()
    {
        // Requests 50 tags starting at 0; onPreExecute and onFinish show and hide the activity's
        // loading view around the request.
        ApiRequests.requestHotWallpaperTags(0, 50, new JsonCallback<JSONObject>()
        {
            @Override
            public void onError(NetroidError error)
            {
                super.onError(error);
                // retryLayout is null after onDestroy, and the error then leaves the views alone.
                if (retryLayout == null)
                    return;
                retryLayout.setVisibility(View.VISIBLE);
                tagGridView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                if (searchActivity == null)
                    return;
                searchActivity.setLoadViewVisible(false);
            }

            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                if (searchActivity == null)
                    return;
                searchActivity.setLoadViewVisible(true);
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                // Ignores a response that arrives after onDestroy.
                if (retryLayout == null)
                    return;
                retryLayout.setVisibility(View.GONE);
                tagGridView.setVisibility(View.VISIBLE);
                ArrayList<WallpaperTagModel> tags = ApiRequests.parseWallpaperTags(response);
                // Keeps at most 10 of the parsed tags; a list of 10 or fewer is shown whole, in
                // parsed order.
                ArrayList<WallpaperTagModel> sampledTags = sampleTags(tags, 10);
                tagAdapter.updateTags(sampledTags);
                // Rebinding the adapter and the click listener on each success is what wires
                // clicks up after the first load.
                tagGridView.setAdapter(tagAdapter);
                tagGridView.setOnItemClickListener(WallpaperSearchWithDefaultTagFragment.this);
            }
        });

    }
}
