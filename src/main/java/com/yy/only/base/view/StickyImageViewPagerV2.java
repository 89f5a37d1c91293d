/*
 * Shows the stickers of one server sticker type. setStickyType must come before the pager is
 * shown: no adapter exists until then, and every count and lookup reads StickyManager2's model
 * list for stickyType.getType(). Each page is a grid of up to PAGE_SIZE stickers in COLUMNS
 * columns. The grid adapter turns a position into the global index page*PAGE_SIZE+position and
 * returns it as the item id, and the click handler uses that id to pick the sticker. The bitmap is
 * decoded from the sticker's file, falling back to the displayed image, and goes to the listener
 * with the type's recolour flag.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.yy.only.diy.model.StickyTypeModel;

import app.util.StickyManager2;

/**
 * Pages of the stickers of one server sticker type, ten to a page in two rows. A tap hands the
 * sticker's image to the listener, recolourable when the type says so.
 */
public class StickyImageViewPagerV2 extends ViewPager {
    public interface OnImageSelectedListener {
        void onImageSelected(Bitmap bitmap, boolean recolor);
    }

    public static final int COLUMNS = 5;
    /**
     * Ten stickers in five columns make two rows per page.
     */
    public static final int PAGE_SIZE = 10;

    public StickyTypeModel stickyType;
    public OnImageSelectedListener imageSelectedListener;

    public StickyImageViewPagerV2(Context context) {
        super(context);
    }

    public void setOnImageSelectedListener(OnImageSelectedListener listener) {
        imageSelectedListener = listener;
    }

    public void setStickyType(StickyTypeModel model) {
        stickyType = model;
        // A new adapter on each call rebuilds every page for the new type.
        setAdapter(new StickyPagerAdapter());
    }

    public final int getStickerCount() {
        // stickyType must already be set, or this throws.
        return StickyManager2.getInstance().getModels(stickyType.getType()).size();
    }

    public final void selectSticker(int index, ImageView view) {
        // If decoding the file yields null, the bitmap shown in the tapped cell is used instead.
        Bitmap bitmap = BitmapFactory.decodeFile(StickyManager2.getInstance().getImagePath(stickyType.getType(), index));
        if (bitmap == null) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        if (bitmap != null && imageSelectedListener != null) {
            // The recolour flag comes from the type, not from the sticker.
            imageSelectedListener.onImageSelected(bitmap, stickyType.isCanChangeColor());
        }
    }

    public class StickyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Ceiling division: 23 stickers give (23 + 9) / 10 = 3 pages.
            return (getStickerCount() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int page) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // The last page holds the remainder: with 23 stickers, page 2 holds min(10, 23
                    // - 20) = 3.
                    return Math.min(PAGE_SIZE, getStickerCount() - page * PAGE_SIZE);
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    // The id is the global sticker index, and the click handler relies on it.
                    return page * PAGE_SIZE + position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView imageView = (ImageView) convertView;
                    if (imageView == null) {
                        imageView = new ImageView(getContext());
                        // Half the pager's height, so two rows fill it. Before layout the height
                        // is 0, and cells fall back to WRAP_CONTENT.
                        int size = StickyImageViewPagerV2.this.getHeight() / 2;
                        imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                                size > 0 ? size : GridView.LayoutParams.WRAP_CONTENT));
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    StickyManager2.getInstance().displaySticker(stickyType, page * PAGE_SIZE + position, imageView);
                    return imageView;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id is the global index narrowed back to an int.
                    selectSticker((int) id, (ImageView) view);
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Grids are removed rather than recycled; instantiateItem always builds a new one.
            container.removeView((View) object);
        }
    }
}
