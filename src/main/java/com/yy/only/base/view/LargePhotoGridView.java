/*
 * Shows a grid of photo thumbnails and loads them through an ImageLoader that is set up to request
 * square images one third of the screen wide. The view registers itself both as the loader's
 * completion listener and as its own scroll listener. When a loaded bitmap arrives it is shown in
 * its image view, with an animation only when that view carries a tag. When scrolling comes to
 * rest, the view asks the shared StickyManager to load more from firstVisibleItem and resumes the
 * loader.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.yy.only.base.R;

import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.StickyManager;

import java.util.ArrayList;

public class LargePhotoGridView extends GridView implements AbsListView.OnScrollListener, ImageLoader.OnImageLoadedListener {
    public StickyManager cache;
    public int scrollState;
    public int firstVisibleItem;
    public StickyManager.LoadMoreListener listener;
    public ImageLoader loader;

    public LargePhotoGridView(Context context) {
        super(context);
        new ArrayList<>();
        init();
    }

    public LargePhotoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new ArrayList<>();
        init();
    }

    public LargePhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
        init();
    }

    @Override
    public void onImageLoaded(ImageView imageView, String imageUrl, Bitmap loadedImage) {
        // A null view or bitmap, or a recycled bitmap that can no longer be drawn, is ignored and
        // nothing is shown.
        if (imageView != null && loadedImage != null && !loadedImage.isRecycled()) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(loadedImage);
            bitmapDrawable.setFilterBitmap(true);
            imageView.setImageDrawable(bitmapDrawable);
            // The tag is cast to Integer, so any other tag type would throw here; an untagged view
            // gets the image without the show animation.
            Integer tag = (Integer) imageView.getTag();
            if (tag == null) {
                return;
            }
            imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), R.anim.theme_thumb_show_normal));
        }

    }

    public final void init() {
        loader = new ImageLoader();
        // Integer division, so a 1080 px wide screen asks for 360 x 360 images.
        int columnWidth = ScreenUtils.getScreenWidth() / 3;
        loader.setImageSize(columnWidth, columnWidth);
        loader.setOnImageLoadedListener(this);
        cache = StickyManager.getInstance();
        // Without this registration onScrollStateChanged would never run, and the loader would
        // never be resumed from here.
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (cache == null) {
            return;
        }
        // Only the idle state triggers work; while scrolling, the state is just recorded.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            cache.loadMore(firstVisibleItem, listener);
            loader.resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
