/*
 * Builds the news feed activity through its full lifecycle and checks its title and the first
 * child of the fragment container, which must show the news library's no-news text.
 */
package com.yy.only.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.only.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedActivityTest {

    /** The news feed opens under its title and shows the news service's empty feed. */
    @Test
    public void newsFeedOpensOnTheEmptyFeed() {
        NewsFeedActivity activity = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.title_bar_title);
        assertEquals(activity.getString(R.string.top_news_today), title.getText().toString());
        ViewGroup feed = (ViewGroup) activity.findViewById(R.id.fragment_container);
        // The first child is cast to TextView, so the test fails here if the feed puts any other
        // view first.
        TextView empty = (TextView) feed.getChildAt(0);
        assertEquals(activity.getString(com.netease.youliao.newsfeeds.ui.R.string.nnf_no_news), empty.getText().toString());
    }
}
