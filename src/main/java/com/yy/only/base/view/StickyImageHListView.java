/*
 * Shows the sticker category chosen by imageType. The adapter keeps no copy of the stickers: each
 * call reads StickyManager's model list for imageType. When StickyManager reports a change for
 * that category through onModelsChanged, the adapter is just told to refresh. setImageType must be
 * called before the list works, because it registers this listener, attaches the adapter and
 * starts the first load when nothing is cached. Binding the last cell asks for another load, so
 * scrolling to the end keeps fetching.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.yy.only.base.view.hlistview.widget.AbsHListView;
import com.yy.only.base.view.hlistview.widget.AdapterView;
import com.yy.only.base.view.hlistview.widget.HListView;
import com.yy.only.diy.model.StickyModel;

import java.util.ArrayList;

import app.util.StickyManager;

/**
 * A row of the stickers of one StickyManager category (the image type: 0 the recolourable
 * stickers, 1 the cartoons). It asks for more when it is empty and when the last one is shown, and
 * hands the tapped sticker's image to its listener.
 */
public class StickyImageHListView extends HListView implements StickyManager.ModelsListener {
    public interface OnImageClickListener {
        void onImageClick(Bitmap bmp);
    }

    public int imageType = 0;
    public OnImageClickListener imageClickListener;
    public StickyAdapter adapter = new StickyAdapter();

    public StickyImageHListView(Context context) {
        super(context);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Decodes the sticker's file at full size. If that yields null, the bitmap already
                // shown in the cell is used instead.
                Bitmap bitmap = BitmapFactory.decodeFile(StickyManager.getInstance().getModelImagePath(imageType, position));
                if (bitmap == null) {
                    Drawable drawable = ((ImageView) view).getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                }
                // No bitmap, or no listener, means the tap does nothing.
                if (bitmap != null && imageClickListener != null) {
                    imageClickListener.onImageClick(bitmap);
                }
            }
        });
    }

    public void setImageType(int type) {
        imageType = type;
        // Registering comes before the load below, so when that load finishes it is reported here.
        StickyManager.getInstance().addListener(this);
        setAdapter(adapter);
        // A category with no list yet counts as empty, which starts the first load.
        if (adapter.getCount() == 0) {
            loadMore();
        }
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }

    public final void loadMore() {
        StickyManager.getInstance().loadMore(imageType, null);
    }

    @Override
    public void onModelsChanged(int catIndex, ArrayList<StickyModel> models) {
        // All lists share one manager, so updates for other categories are ignored.
        if (catIndex == imageType) {
            adapter.notifyDataSetChanged();
        }
    }

    public class StickyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            ArrayList<StickyModel> models = StickyManager.getInstance().getModels(imageType);
            // A null list, meaning the category has not loaded yet, counts as zero.
            return models == null ? 0 : models.size();
        }

        @Override
        public Object getItem(int position) {
            return StickyManager.getInstance().getModels(imageType).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getContext());
                // Cells are square to the list's height. Before layout, when the height is 0, they
                // fall back to 75 dp.
                int size = parent.getHeight() > 0 ? parent.getHeight() : (int) (75 * getResources().getDisplayMetrics().density);
                imageView.setLayoutParams(new AbsHListView.LayoutParams(size, AbsHListView.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // For example, 160 px cells get 20 px of padding.
                int padding = size / 8;
                imageView.setPadding(padding, padding, padding, padding);
            }
            // The manager fills the view itself, so a recycled view gets the image for its new
            // position.
            StickyManager.getInstance().loadImageInto(imageType, position, imageView);
            // Binding position 19 of 20 asks for the next batch, and the new models arrive through
            // onModelsChanged.
            if (position == getCount() - 1) {
                loadMore();
            }
            return imageView;
        }
    }
}
