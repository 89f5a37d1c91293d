/*
 * An ImageView that draws a font thumbnail with state overlays: a dark dim while not finished, a
 * cleared ring and pie sector for download progress once selectable, a round pause icon when
 * checked, and a bottom highlight bar when activated. Everything is drawn into an offscreen layer,
 * where SRC with a transparent color punches holes in the dim. The image is then composited behind
 * the dim with DST_OVER. The setters keep a state order: selectable changes only while not
 * finished, and checked and progress only while selectable too.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.yy.only.base.R;

public class TypefaceListItemView extends ImageView {
    /**
     * Implemented by the owner of the item; which callback fires for a click is decided by the
     * handler installed in setItemActionListener.
     */
    public static interface ItemActionListener {
        void onItemChecked(TypefaceListItemView view);

        void onItemSelectStart(TypefaceListItemView view);

        void onItemClicked(TypefaceListItemView view);

        void onItemUnchecked(TypefaceListItemView view);
    }

    public Bitmap image;
    public Paint paint;
    public Paint layerPaint;
    public PorterDuffXfermode srcXfermode;
    public PorterDuffXfermode srcOverXfermode;
    public boolean finished;
    public boolean selectable;
    public boolean checked;
    public Bitmap iconBitmap;
    public int progress;
    public Path clipPath;
    public ItemActionListener listener;

    /**
     * Called from every constructor. Software layer type is set before any drawing happens, so the
     * xfermode compositing in onDraw runs on the software renderer.
     */
    public final void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        layerPaint = new Paint();

        srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        srcOverXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

        // Decoded once per view; drawPausedIcon skips drawing entirely if this returned null.
        iconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.typeface_item_icon_pause);
    }

    public TypefaceListItemView(Context context) {
        super(context);
        initPaints();
    }

    public TypefaceListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public TypefaceListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Alpha 76 of 255 is roughly 30 percent black over the whole view. Alpha goes back to 255
     * afterwards because the same paint is shared by every draw step.
     */
    public final void drawDimOverlay(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        paint.setColor(Color.BLACK);
        paint.setAlpha(76);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        paint.setAlpha(255);
    }

    /**
     * SRC with a transparent color replaces pixels instead of blending them, so both the ring and
     * the sector erase the dim inside the layer rather than drawing over it.
     */
    public final void drawProgress(Canvas canvas) {
        canvas.save();
        // Radius is 60 percent of the larger half-dimension, using integer halves. For a 150 by
        // 150 px view this gives 75 * 0.6 = 45 px.
        float radius = Math.max(getWidth() / 2, getHeight() / 2) * 0.6f;
        paint.setXfermode(srcXfermode);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);
        // A 10 px stroke centred on the radius clears a band from radius minus 5 to radius plus 5;
        // for the 45 px example that is 40 to 50 px.
        paint.setStrokeWidth(10.0f);
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.drawCircle(0, 0, radius, paint);

        // clears a pie-shaped sector proportional to the progress (0..100)
        paint.setStyle(Paint.Style.FILL);
        // Starting at -90 degrees puts the sector's first edge at twelve o'clock. Progress 25
        // sweeps 90 degrees clockwise, and 100 clears a full disc.
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), -90.0f, 3.6f * progress, true,
                paint);
        // The mode goes back to SRC_OVER so later draws that do not set their own mode blend
        // normally.
        paint.setAlpha(255);
        paint.setXfermode(srcOverXfermode);
        canvas.restore();
    }

    /**
     * A 5 px bar in the highlight color along the bottom edge. It runs after the image in onDraw
     * so it sits on top.
     */
    public final void drawHighlight(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.highlight));
        canvas.drawRect(0, getHeight() - 5, getWidth(), getHeight(), paint);
    }

    /**
     * Stretches the whole bitmap to the view bounds, ignoring aspect ratio. The image must be
     * non-null, which onDraw checks before calling.
     */
    public final void drawImage(Canvas canvas) {
        canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new RectF(0,
                0, getWidth(), getHeight()), paint);
    }

    /**
     * The icon radius is the progress radius minus 15, capped at half the icon's smaller side so
     * it is never drawn larger than its native size. For example, a 150 px view gives 45 - 15 =
     * 30, and a 48 px icon caps this at 24.
     */
    public final void drawPausedIcon(Canvas canvas) {
        if (iconBitmap != null) {
            float radius = Math.max(getWidth() / 2, getHeight() / 2) * 0.6f;
            radius = radius - 15.0f;
            radius = Math.min(radius, Math.min(iconBitmap.getWidth() / 2, iconBitmap.getHeight() / 2));

            canvas.save();
            canvas.translate(getWidth() / 2, getHeight() / 2);

            paint.setXfermode(srcXfermode);
            paint.setAlpha(255);

            // The clip path is built on the first call and reused after that, so its radius stays
            // the one computed on that first draw.
            if (clipPath == null) {
                clipPath = new Path();
                clipPath.addCircle(0, 0, radius - 2, Path.Direction.CCW);
            }

            // Clipping to a circle 2 px inside the icon bounds gives the icon a round edge. With
            // SRC, the icon's pixels, transparent ones included, replace the dim within that
            // circle.
            canvas.clipPath(clipPath);
            canvas.drawBitmap(iconBitmap,
                    new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()), new RectF(-radius,
                            -radius, radius, radius), paint);

            paint.setXfermode(srcOverXfermode);
            canvas.restore();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (image != null) {
            // Draws into an offscreen layer the size of the view, so the SRC clears and the
            // DST_OVER image act only on this view's own pixels and not on what lies beneath it.
            canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);

            // Overlays are drawn in order: dim, then progress holes, then pause icon. Finished
            // items skip all three and show the plain image.
            if (!finished) {
                drawDimOverlay(canvas);

                if (selectable) {
                    drawProgress(canvas);
                    if (checked) {
                        drawPausedIcon(canvas);
                    }
                }
            }

            // DST_OVER puts the image behind the dim, so it shows through the cleared holes.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            drawImage(canvas);
            paint.setXfermode(srcOverXfermode);

            // Drawn after the image so the highlight bar is not hidden behind it.
            if (isActivated()) {
                drawHighlight(canvas);
            }

            // Restoring composites the finished layer back onto the view's canvas.
            canvas.restore();
        }
    }

    /**
     * Keeps the bitmap in the image field, which onDraw reads, instead of passing it to ImageView.
     * It redraws only when the reference changes; passing null blanks the view, since onDraw then
     * draws nothing.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (image != bm) {
            image = bm;
            invalidate();
        }
    }

    /**
     * Redraws only on a real change, because the highlight bar is drawn by onDraw and not by a
     * drawable state.
     */
    @Override
    public void setActivated(boolean activated) {
        boolean oldActivated = isActivated();
        if (oldActivated != activated) {
            super.setActivated(activated);
            invalidate();
        }
    }

    /**
     * While finished is true, setSelectable, setChecked and setProgress are all ignored.
     */
    public void setFinished(boolean finished) {
        if (this.finished != finished) {
            this.finished = finished;
            invalidate();
        }
    }

    public void setSelectable(boolean selectable) {
        if (!this.finished) {
            if (this.selectable != selectable) {
                this.selectable = selectable;
                invalidate();
            }
        }
    }

    /**
     * Ignored unless the item is selectable and not finished, so call order matters. On a fresh
     * view, setChecked(true) before setSelectable(true) has no effect.
     */
    public void setChecked(boolean checked) {
        if (!this.finished && this.selectable) {
            if (this.checked != checked) {
                this.checked = checked;
                invalidate();
            }
        }
    }

    /**
     * Same gate as setChecked. The value is stored as given and later turned into a sweep of 3.6
     * degrees per point.
     */
    public void setProgress(int progress) {
        if (!this.finished && this.selectable) {
            if (this.progress != progress) {
                this.progress = progress;
                invalidate();
            }
        }
    }

    /**
     * The click handler reads the listener field at click time. Finished items report
     * onItemClicked. Items that are not selectable report onItemSelectStart. Selectable items
     * report onItemUnchecked when checked and onItemChecked otherwise.
     */
    public void setItemActionListener(ItemActionListener l) {
        this.listener = l;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (!finished) {
                        if (!selectable) {
                            listener.onItemSelectStart(TypefaceListItemView.this);
                        } else if (checked) {
                            listener.onItemUnchecked(TypefaceListItemView.this);
                        } else {
                            listener.onItemChecked(TypefaceListItemView.this);
                        }
                    } else {
                        listener.onItemClicked(TypefaceListItemView.this);
                    }
                }
            }
        });
    }
}
