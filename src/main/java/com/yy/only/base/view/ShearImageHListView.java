/*
 * A horizontal list with one cell per entry of SvgResourceList.svgResIds. Each cell shows its
 * shape through ShearImageViewPager.createShapeDrawable, and a tap loads the same SVG again and
 * passes its path string to the listener. SvgLoader is called on every bind and on every tap;
 * nothing is cached here. The transparent selector and divider draw no highlight and no visible
 * line between cells.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.yy.only.base.view.hlistview.widget.AbsHListView;
import com.yy.only.base.view.hlistview.widget.AdapterView;
import com.yy.only.base.view.hlistview.widget.HListView;

import app.util.SvgLoader;
import app.util.SvgResourceList;

/**
 * A row of the shapes an image can be cut to; a tap tells the listener the shape's SVG path.
 */
public class ShearImageHListView extends HListView {
    /**
     * The default body does nothing, so a listener only overrides what it needs.
     */
    public interface OnShearImageListener {
        default void onShearImageSelected(String svgPath) {
        }
    }

    public OnShearImageListener shearImageListener;

    public ShearImageHListView(Context context) {
        super(context);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return SvgResourceList.svgResIds.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is always one this adapter created, so only new views get their
                // size and padding.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    // Cells are 75 dp wide and full height. At density 2 that is 150 px, with a
                    // padding of 25 px on each side.
                    int size = (int) (75 * getResources().getDisplayMetrics().density);
                    imageView.setLayoutParams(new AbsHListView.LayoutParams(size, AbsHListView.LayoutParams.MATCH_PARENT));
                    int padding = size / 6;
                    imageView.setPadding(padding, padding, padding, padding);
                }
                // A new drawable is built on each bind, with an intrinsic size of 48 px.
                imageView.setImageDrawable(ShearImageViewPager.createShapeDrawable(getSvgPath(position), 48));
                return imageView;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, taps are ignored.
                if (shearImageListener != null) {
                    shearImageListener.onShearImageSelected(getSvgPath(position));
                }
            }
        });
    }

    /**
     * The index must lie within svgResIds, or the array access throws.
     */
    public final String getSvgPath(int index) {
        return SvgLoader.load(getResources(), SvgResourceList.svgResIds[index]).getPathString();
    }

    public void setOnShearImageListener(OnShearImageListener listener) {
        shearImageListener = listener;
    }
}
