/*
 * Shows up to ten popular tags, picked at random, in a colored grid, and passes a tapped tag to
 * the host activity. The host must be a SearchActivity that also implements OnTagClickListener.
 * Tags are requested again on each resume. The request callbacks check fields that onDestroy and
 * onDetach set to null, so late responses after teardown do nothing. A failed load shows a retry
 * layout whose button repeats the request.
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
import com.yy.only.base.activity.SearchActivity;
import com.yy.only.base.view.ColoredTextView;
import com.yy.only.diy.model.ThemeTagModel;

import app.remote.api.ApiRequests;

import app.net.http.client.JsonCallback;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class SearchWithDefaultTagFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public SearchActivity activity;
    public OnTagClickListener tagClickListener;
    public GridView tagGridView;
    public TagAdapter tagAdapter;
    public View retryReloadButton;
    public View retryLayout;
    /**
     * Tag colors are taken by position modulo the array length.
     */
    public String[] tagColors = new String[] {
            "#F279AC", "#74B3F1", "#FF794D", "#65CC5C", "#FFAF40", "#F76874", "#98CD60", "#36CFC2", "#608EE8",
            "#837BD8"
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host activity is a SearchActivity that
        // implements OnTagClickListener.
        this.activity = (SearchActivity) activity;
        tagClickListener = (OnTagClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_with_default_tag_layout, container, false);
        tagGridView = (GridView) view.findViewById(R.id.hot_tag_gridview);
        // The adapter is only attached to the grid after the first successful load.
        tagAdapter = new TagAdapter();
        retryReloadButton = view.findViewById(R.id.retry_reload);
        retryLayout = view.findViewById(R.id.retry_reload_layout);
        retryReloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadHotTags();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callbacks check for these nulls, so a response arriving after destroy is ignored.
        tagGridView.setAdapter(null);
        tagGridView = null;
        tagAdapter = null;
        activity = null;
        tagClickListener = null;
        retryReloadButton = null;
        retryLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tagClickListener = null;
        activity = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only reached after onSuccess has set tags and this listener, so the list holds the
        // tapped position.
        ThemeTagModel model = tagAdapter.getItem(position);
        if (tagClickListener != null) {
            tagClickListener.onTagSelected(model);
        }
    }

    public class TagAdapter extends BaseAdapter {
        public ArrayList<ThemeTagModel> tags;

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.size();
        }

        @Override
        public ThemeTagModel getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColoredTextView textView = null;

            if (convertView == null) {
                // The text view is kept in the row's tag so recycled rows skip findViewById.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_hot_tag_layout, null);
                textView = (ColoredTextView) convertView.findViewById(R.id.colored_text_view);
                convertView.setTag(textView);
            } else {
                textView = (ColoredTextView) convertView.getTag();
            }

            textView.setText(getItem(position).getTagName());
            // Colors cycle through the ten entries: position 12 uses index 2.
            textView.setColor(tagColors[position % tagColors.length]);

            return convertView;
        }

        public void setTags(ArrayList<ThemeTagModel> tags) {
            // Passing null clears and drops the old list; getCount then reports 0.
            if (tags == null && this.tags != null) {
                this.tags.clear();
                this.tags = null;
            }
            this.tags = tags;
            this.notifyDataSetChanged();
        }
    }

    public interface OnTagClickListener {
        void onTagSelected(ThemeTagModel model);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tags are fetched, and a new random subset picked, every time the fragment resumes.
        loadHotTags();
    }

    public void loadHotTags() {
        int pageIndex = 0;
        int pageSize = 50;
        ApiRequests.requestHotThemeTags(pageIndex, pageSize, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The retry layout being null means the fragment was destroyed, so the response is
                // dropped.
                if (retryLayout == null) {
                    return;
                }
                retryLayout.setVisibility(View.GONE);
                tagGridView.setVisibility(View.VISIBLE);
                ArrayList<ThemeTagModel> list = ApiRequests.parseThemeTags(response);
                // Up to 50 tags are fetched and at most 10 kept.
                list = pickRandomTags(list, 10);
                tagAdapter.setTags(list);
                tagGridView.setAdapter(tagAdapter);
                tagGridView.setOnItemClickListener(SearchWithDefaultTagFragment.this);
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                if (retryLayout == null) {
                    return;
                }
                retryLayout.setVisibility(View.VISIBLE);
                tagGridView.setVisibility(View.GONE);
            }
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The activity's loading view is shown for the request and hidden in onFinish,
                // both skipped once detached.
                if (activity == null) {
                    return;
                }
                activity.setLoadViewVisible(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (activity == null) {
                    return;
                }
                activity.setLoadViewVisible(false);
            }
        });
    }

    public final ArrayList<ThemeTagModel> pickRandomTags(ArrayList<ThemeTagModel> tags, int count) {
        if (tags == null) {
            return null;
        }
        // With 10 or fewer tags the same list is returned as is.
        if (tags.size() <= count) {
            return tags;
        }
        LinkedList<ThemeTagModel> linkedList = new LinkedList<ThemeTagModel>();
        linkedList.addAll(tags);
        ArrayList<ThemeTagModel> result = new ArrayList<ThemeTagModel>();
        for (int i = 0; i < count; i++) {
            // Each pick is removed from the linked list, so no tag repeats. With 50 left the
            // product lies in [0, 500000), and the modulo maps it to 0..49.
            int index = (int) (Math.random() * linkedList.size() * 10000) % linkedList.size();
            ThemeTagModel tag = linkedList.remove(index);
            result.add(tag);
        }
        return result;
    }
}
