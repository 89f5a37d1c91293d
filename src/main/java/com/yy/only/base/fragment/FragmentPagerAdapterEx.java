/*
 * Keeps a map from page position to the fragment the pager currently holds there, so callers can
 * reach a live page through getFragment; instantiateItem records the fragment the base class
 * returns, and destroyItem clears that position.
 */
package com.yy.only.base.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class FragmentPagerAdapterEx extends FragmentPagerAdapter {
    public final HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    public FragmentPagerAdapterEx(FragmentManager fm) {
        super(fm);
    }

    public Fragment getFragment(int pagePosition) {
        return fragments.get(pagePosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Stores null rather than removing the key; getFragment returns null in both cases.
        fragments.put(position, null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }
}
