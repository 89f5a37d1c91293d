/*
 * Serves the three fixed rows of a ScrollableToolView as ViewPager pages, reusing the same row
 * views instead of creating new ones.
 */
package com.yy.only.base.secondscreen.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The tool rows of a ScrollableToolView as its pages, in order.
 */
public class ToolPagerAdapter extends PagerAdapter {
    private final View[] lines;

    public ToolPagerAdapter(ScrollableToolView toolView) {
        lines = new View[]{toolView.lineOne, toolView.lineTwo, toolView.lineThree};
    }

    @Override
    public int getCount() {
        return lines.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is the row view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(lines[position]);
        return lines[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
