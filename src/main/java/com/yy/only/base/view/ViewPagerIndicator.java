/*
 * Keeps one ImageView dot per pager page and swaps their images whenever the bound ViewPager
 * reports a selected page. bindViewPager detaches from any earlier pager, rebuilds the dots for
 * the new count, registers as listener and paints the current page at once; onPageSelected then
 * maps each position onto a dot. Set the drawables before binding, because a dot only gets an
 * image when a page is selected.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of the bound pager; the current page's dot shows the selected
 * drawable. Pager positions wrap by the page count, so an endless pager works too.
 */
public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    public int normalDrawable;
    public int selectedDrawable;
    public int pageCount;
    public ViewPager viewPager;

    public ViewPagerIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorDrawables(int normal, int selected) {
        normalDrawable = normal;
        selectedDrawable = selected;
    }

    public void bindViewPager(ViewPager pager, int count) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pageCount = count;
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            // Each dot gets 3dp on both sides, so neighbouring dots are 6dp apart; at density 2
            // that is 6px per side.
            int margin = (int) (3 * getResources().getDisplayMetrics().density);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        pager.addOnPageChangeListener(this);
        // Paints the starting state now, since the listener only fires on later page changes.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // With zero pages there are no dots and the modulo below would divide by zero, so nothing
        // is done.
        if (pageCount <= 0) {
            return;
        }
        // Wraps the position by the page count: with 4 pages, position 9 selects dot 1.
        int selected = position % pageCount;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == selected ? selectedDrawable : normalDrawable);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
