/*
 * Each page is a row of PAGE_SIZE equal-width cells, built fresh in instantiateItem for indexes
 * page*5 up to the SvgResourceList count. A short last page is padded with blank views so its
 * cells keep the same width. Cell images come from createShapeDrawable, which the horizontal list
 * also uses. SvgResourceList.getInstance() is read at bind time and again at tap time, so its
 * count, ids and type at those moments decide what a cell shows and what it reports.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.PathParser;
import app.util.SvgLoader;
import app.util.SvgResourceList;

/**
 * Pages of the shapes a photo can be cut to, five to a page. A tap reports the shape as
 * "pick_svg_tag" followed by its SVG path; with the list's type 1 the first cell is the plain
 * photo and reports "pick_photo_tag".
 */
public class ShearImageViewPager extends ViewPager {
    public interface OnPageSelectListener {
        void onSelected(String text);
    }

    /**
     * Height of the pager in dp.
     */
    public static int pagerHeight = 80;
    public static final int PAGE_SIZE = 5;

    public OnPageSelectListener pageSelectListener;

    public ShearImageViewPager(Context context) {
        super(context);
        setAdapter(new ShapePagerAdapter());
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        pageSelectListener = listener;
    }

    public final boolean isPhotoCell(int index) {
        // Only with type 1 is index 0 the photo cell; with any other type, index 0 is an ordinary
        // shape.
        return index == 0 && SvgResourceList.getInstance().getType() == 1;
    }

    public final String getSvgPath(int index) {
        return SvgLoader.load(getResources(), SvgResourceList.getInstance().getIds()[index]).getPathString();
    }

    /**
     * The shape drawn in white at the cell's size, or null for the plain photo cell.
     */
    public static ShapeDrawable createShapeDrawable(String svgPath, int size) {
        RectF bounds = new RectF();
        Path path = PathParser.parse(svgPath, bounds);
        // Moves the shape's top-left corner to the origin, so the PathShape's standard area, which
        // starts at 0,0, covers it.
        path.offset(-bounds.left, -bounds.top);
        // PathShape scales from this standard size to the drawable's bounds. The floor of 1 avoids
        // a zero size for a flat shape.
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, Math.max(1f, bounds.width()), Math.max(1f, bounds.height())));
        drawable.getPaint().setColor(Color.WHITE);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }

    public class ShapePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Ceiling division: 12 shapes give (12 + 4) / 5 = 3 pages, and 0 shapes give 0 pages.
            return (SvgResourceList.getInstance().getCount() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            LinearLayout row = new LinearLayout(getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            int count = SvgResourceList.getInstance().getCount();
            // For example, page 2 of 12 shapes covers indexes 10 and 11.
            for (int i = page * PAGE_SIZE; i < Math.min(count, (page + 1) * PAGE_SIZE); i++) {
                final int index = i;
                ImageView cell = new ImageView(getContext());
                cell.setPadding(padding, padding, padding, padding);
                cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (isPhotoCell(index)) {
                    cell.setImageResource(android.R.drawable.ic_menu_gallery);
                } else {
                    // The intrinsic size is four paddings: 96 px at density 2. FIT_CENTER scales
                    // the drawable into the cell.
                    cell.setImageDrawable(createShapeDrawable(getSvgPath(index), padding * 4));
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageSelectListener != null) {
                            // The path follows the tag directly with no separator, so the receiver
                            // must strip the "pick_svg_tag" prefix to get the path.
                            pageSelectListener.onSelected(isPhotoCell(index) ? "pick_photo_tag"
                                    : "pick_svg_tag" + getSvgPath(index));
                        }
                    }
                });
                row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            // Blank views fill the row up to five, so weight 1 gives each cell a fifth of the
            // width. Two shapes get three blanks.
            for (int i = row.getChildCount(); i < PAGE_SIZE; i++) {
                row.addView(new View(getContext()), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            container.addView(row);
            return row;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused; the row itself is the key that isViewFromObject compares.
            container.removeView((View) object);
        }
    }
}
