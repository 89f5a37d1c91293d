/*
 * Draws a three-by-three grid of image dots and turns a finger drag across them into a string of
 * dot indices. onMeasure places the dot centres from the width. onDraw paints the dot images and,
 * when enabled, the connector lines. onTouchEvent builds the ordered selectedDots list and inserts
 * any dot that a straight move jumps over. On release, four or more dots are reported through
 * OnPatternCompleteListener and touch stays off until resetPattern; shorter runs are dropped or
 * marked and cleared. Simple mode instead reports one tapped dot through OnPatternChangeListener.
 */
package com.yy.only.base.diy.element.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.diy.model.PatternLockItemModel;

import app.theme.PreferenceHelper;
import app.diy.element.BitmapCache;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.BitmapUtils;
import app.util.FilePaths;
import app.util.Logger;
import app.util.PathParser;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PatternLockView extends View
{

    /**
     * Radius in dp of the filled circle drawn on each selected dot; the constructor converts it to
     * pixels once, into mCenterRadius.
     */
    private static final int SAMLL_DOT_RADIUS_DP = 10;
    public static final int DOT_COUNT = 9;

    /**
     * When true, drawSelectedLines adds a connector from the last selected dot to (lastX, lastY);
     * onTouchEvent clears it at the start of every non-simple event.
     */
    public boolean       showTail = false;
    public boolean  simpleMode;
    /**
     * Set from a preference in onAttachedToWindow; lines are also drawn whenever showDots is
     * false.
     */
    public boolean  showLines;
    public boolean  showDots;
    /**
     * Drawn behind each dot, sized by the full radius, only while showHighlight is on.
     */
    public Drawable      selectedBackground;
    /**
     * Dots in the order they were entered, including inserted midpoints; getPassword reads this
     * order.
     */
    public List<PatternDot> selectedDots;
    public Paint            linePaint;
    public Paint            dotPaint;
    /**
     * Used as the shade colour only when drawing masked dots.
     */
    public int         shadeColor;

    // for dot
    public float radius;
    /**
     * Number of dots filled by initDots and the model methods; the dots array is sized by
     * DOT_COUNT, so this cannot exceed it.
     */
    public int   dotCount = DOT_COUNT;
    /**
     * Indexed row by row, so index = row * 3 + col; addSelectedDot and getPassword rely on this
     * numbering.
     */
    public PatternDot[] dots   = new PatternDot[DOT_COUNT];
    /**
     * Set by layoutDots from the view width.
     */
    public float paddingX;
    public float gapX, gapY;
    public OnPatternCompleteListener listener;

    /**
     * Stroke width of the frame around masked dots; connector lines do not use it.
     */
    public float lineWidth = 1.5f;

    /**
     * Last touch point away from any dot, the free end of the tail line.
     */
    public float lastX;
    public float lastY;
    public int    highlightColor = Color.WHITE;

    /**
     * Dot under the finger in simple mode; cleared on up or cancel.
     */
    public PatternDot  touchedDot;
    /**
     * Becomes true once a touch reaches a dot; until then moves select nothing, and up resets it.
     */
    public boolean touchActive = false;

    /**
     * layoutMode must be assigned before initDots, because loadDefaultImages chooses the default
     * image and mask by it. initDots also has to create the dots before setImage or setMaskImage
     * walk the array.
     */
    public PatternLockView(Context context, int layoutMode)
    {
        super(context);
        this.layoutMode = layoutMode;
        selectedDots = new ArrayList<PatternLockView.PatternDot>();

        selectedBackground = getResources().getDrawable(R.drawable.image_lock_item_bg_selected);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        simpleMode = false;
        showLines = false;
        showDots = true;
        showHighlight = false;
        mCenterRadius = ScreenUtils.dpToPx(SAMLL_DOT_RADIUS_DP);

        initDots();
        linePaint.setStyle(Paint.Style.STROKE);
        // drawConnector replaces this width with 10 before every line it draws.
        linePaint.setStrokeWidth(4);
        linePaint.setStrokeJoin(Paint.Join.BEVEL);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public float getScale()
    {
        return scale;
    }

    /**
     * Resets scale, highlight colour and line width. It then gives every dot a default image: with
     * layoutMode 64, a resource drawn through a path mask; otherwise a plain image, and any mask
     * is cleared.
     */
    public final void loadDefaultImages()
    {
        Bitmap image;

        scale = .8f;
        highlightColor = Color.WHITE;
        lineWidth = 1.5f;

        int imageId;

        if (layoutMode == 64)
        {
            imageId = R.drawable.pattern_image_default;
        }
        else
        {
            imageId = R.drawable.pattern_lock_default;
        }
        image = BitmapFactory.decodeResource(getResources(), imageId);
        final boolean mask = layoutMode == 64;
        if (mask)
        {
            // The path string goes to PathParser.parse, which also fills the bounds used when
            // drawing.
            setMaskImage(image, "0 0 200 200\n\tR100,100,100z");
        }
        else
        {
            setImage(image, false);
        }
    }

    /**
     * Chooses the default images in loadDefaultImages and the save path passed to FilePaths in
     * toItemModels.
     */
    public int  layoutMode;

    /**
     * One grid cell: its centre, its selection state, and the image and shading used to draw it.
     * The view's setters apply the same image, mask and shader fields to all dots, so dot 0 is
     * read as representative.
     */
    public static class PatternDot
    {
        public int   index      = 0;
        /**
         * NORMAL, SELECTED or SELECTED_ER; SELECTED_ER turns connectors that start at this dot
         * red.
         */
        public int   state      = NORMAL;
        public float centerX;
        public float centerY;
        public Bitmap  image;
        public boolean mono       = false;
        /**
         * colorShader and shaderBitmap are filled only for mono images, and drawDots passes
         * colorShader rather than shaderBitmap.
         */
        public int     colorShader = 0;
        public Bitmap  shaderBitmap;

        /**
         * maskPath is the string form kept for saving; maskShape and maskBounds are its parsed
         * form used by drawDots.
         */
        public boolean maskFlag;
        public String  maskPath;
        public Path    maskShape;
        public RectF   maskBounds;

        public void setPosition(float x, float y)
        {
            this.centerX = x;
            this.centerY = y;
        }

        public void setState(int state)
        {
            this.state = state;
        }
    }

    /**
     * Derives all sizes from the width alone; height is not read. With width 1080: paddingX is
     * 130, dotRadius is round(112.48) = 112, gapX is 72 and gapY is round(35.84) = 36. Centres
     * then fall at x 242, 538, 834 and y 112, 372, 632, and the right edge of the last column
     * reaches 946, leaving about 130 on the right as well.
     */
    public final void layoutDots(int width, int height)
    {
        // get bounds
        int w = width;
        // calculate parameters
        paddingX = Math.round(w * 0.12f);
        int dotRadius = Math.round((w * 0.2083f) / 2);

        if (radius != dotRadius)
        {
            radius = dotRadius;
        }
        // halfRadius is the small end of the range that getRingRadius blends over.
        halfRadius = radius / 2;

        gapX = Math.round((w * 0.067f));
        // gapY scales with the dot size, not with the width.
        gapY = Math.round((dotRadius * 2) * 0.16f);

        int x = Math.round(paddingX + dotRadius);
        // Rows start at the top edge with no padding, so the top of row 0 touches y = 0.
        int y = dotRadius;
        int rowIndex = 0, colIndex = 0;
        // draw for each dot
        for (int i = 0; i < DOT_COUNT; ++i)
        {
            // get cols and rows
            rowIndex = i / 3;
            colIndex = i % 3;
            // calculate the center
            float centerX = x + colIndex * (gapX + dotRadius * 2);
            float centerY = y + rowIndex * (gapY + dotRadius * 2);
            dots[i].setPosition(centerX, centerY);
            dots[i].index = i;
        }
    }

    /**
     * Called from the constructor; replacing the dots drops any images and states already set on
     * them.
     */
    public final void initDots()
    {
        for (int i = 0; i < dotCount; ++i)
        {
            dots[i] = new PatternDot();
        }
        loadDefaultImages();
    }

    /**
     * Tests the point (on screen) against the box spanned by the first and last dot, padded by
     * radius and shifted by the view's place on screen.
     */
    public boolean isInsideGrid(int x, int y)
    {
        int[] gridLoc = new int[2];
        getLocationOnScreen(gridLoc);
        Rect mGridRect = new Rect((int)dots[0].centerX - (int)radius + gridLoc[0],
                                  (int)dots[0].centerY - (int) radius + gridLoc[1],
                                  (int)dots[DOT_COUNT - 1].centerX + (int)radius + gridLoc[0],
                                  (int)dots[DOT_COUNT - 1].centerY + (int)radius + gridLoc[1]);
        return mGridRect.contains(x, y);
    }
    /**
     * Reads dot 0 only; the image setters give every dot the same flag.
     */
    public boolean isMonoImage()
    {
        return dots[0].mono;
    }

    public boolean hasSelection()
    {
        return selectedDots.size() > 0;
    }

    public boolean isMaskImage()
    {
        return dots[0].maskFlag;
    }

    /**
     * Pending delayed reset. It is cancelled when another is scheduled or when a new touch goes
     * down.
     */
    public TimerTask clearTask = null;
    /**
     * Static helper run by the delayed clear task; it only resets the pattern and does not change
     * view visibility.
     */
    public static void setVisibility(PatternLockView v) {
        v.resetPattern();
	}

    /**
     * Blend factor between the small and large ring radius in getRingRadius; loadDefaultImages
     * resets it to 0.8.
     */
    public float scale = .8f;
    public boolean showHighlight = false;
    /**
     * Pixel radius of the dot drawn over each selected dot.
     */
    public float  mCenterRadius   = 0;

    /**
     * Returns each selected dot to NORMAL, empties the selection and re-enables touch, which is
     * turned off after a complete pattern. Through clearTask this runs on the timer thread.
     */
    public final void resetPattern()
    {
        for (PatternDot dot : selectedDots)
        {
            dot.setState(NORMAL);
        }
        selectedDots.clear();
        enable();
    }

    public void restoreDefaultImages()
    {
        loadDefaultImages();
    }

    /**
     * Only the mask fields are cleared; the dot images stay until the caller replaces them, as
     * setImage does right after.
     */
    public final void clearDotImages()
    {
        for (int i = 0; i < dots.length; ++i)
        {
            dots[i].maskFlag = false;
            dots[i].maskPath = ""; // for save unlock item model
            dots[i].maskShape = null; // for draw
        }
    }

    /**
     * Takes the image, mask and mono settings from the first model only and applies them to every
     * dot. Only the per-dot state is read from each model, so an unmasked list needs at least
     * dotCount entries. A null list leaves the view unchanged.
     */
    public void setPatternImages(ArrayList<PatternLockItemModel> images, BitmapLoader loader)
    {
        if (images != null)
        {
            Bitmap image;
            // The cached bitmap is used first; otherwise the loader is asked for it with 0, 0 as
            // the size arguments.
            image = BitmapCache.getInstance().get(images.get(0).getResPath());
            if (image == null)
            {
                image = loader.loadBitmap(images.get(0).getResPath(), 0, 0);
            }
            image = scaleBitmap(image);

            // The lowest bit of the image flag marks a masked image; toItemModels writes the same
            // bit.
            final boolean mask = ((images.get(0).getImageFlag() & 1) != 0);

            for (int i = 0; i < dotCount; ++i)
            {
                if (dots[i] == null)
                {
                    dots[i] = new PatternDot();
                }
                dots[i].image = image;
                dots[i].maskFlag = mask;
            }

            if (!mask)
            {
                // Models of version 1 or later carry the mono flag; older ones are checked by
                // examining the bitmap itself.
                final boolean mono = images.get(0).getVersion() >= 1 ? images
                        .get(0).isMono() : BitmapUtils.isMono(image);
                        Bitmap shader = null;
                        int colorShader = 0;
                        // A mono image gets one tinted bitmap, shared by all dots.
                        if (mono)
                        {
                            colorShader = images.get(0).getColorShader();
                            shader = BitmapUtils.applyColorShader(image, colorShader);
                        }
                        for (int i = 0; i < dotCount; ++i)
                        {
                            dots[i].image = image;
                            dots[i].state = images.get(i).getState();
                            dots[i].mono = mono;
                            dots[i].colorShader = colorShader;
                            dots[i].shaderBitmap = shader;
                        }
            }
            else
            {
                final String maskPath = images.get(0).getMaskPathString();
                RectF bounds = new RectF();
                // Parsed once; every dot shares the same Path and bounds objects. In this branch
                // the dots keep their states and colour shader.
                Path maskShape = PathParser.parse(maskPath, bounds);
                for (PatternDot dot : dots)
                {
                    dot.mono = false;
                    dot.maskPath = maskPath; // for save unlock item model
                    dot.maskShape = maskShape; // for draw
                    dot.maskBounds = bounds;
                }
            }
            // postInvalidate can be called from any thread.
            postInvalidate();
        }
    }

    /**
     * Inverse of setPatternImages: one model per dot, holding its state, mono flag, shader, mask
     * string and mask bit. Each dot's image is handed to the cache with a fresh path from
     * FilePaths, and the value returned is stored as the resource path.
     */
    public PatternLockItemModel[] toItemModels(BitmapCache2 cache)
    {
        PatternLockItemModel[] models = new PatternLockItemModel[dotCount];
        for (int i = 0; i < dotCount; ++i)
        {
            models[i] = new PatternLockItemModel();
            models[i].setResPath(cache.addBitmap(dots[i].image,
                                                 FilePaths.newShapedImagePathFor(layoutMode)));
            models[i].setState(dots[i].state);
            models[i].setMono(dots[i].mono);
            models[i].setColorShader(dots[i].colorShader);
            models[i].setMaskPathString(dots[i].maskPath);
            int imageFlag = 0;
            imageFlag |= dots[i].maskFlag ? 1 : 0;
            models[i].setImageFlag(imageFlag);
        }
        return models;
    }

    public void setHighlightColor(int color)
    {
        highlightColor = color;
        postInvalidate();
    }

    public void setLineWidth(float width)
    {
        lineWidth = width;
        postInvalidate();
    }

    /**
     * Has no effect unless the dots hold a mono image. The tint is built once from dot 0's image
     * and shared by every dot.
     */
    public void setColorShader(int colorShader)
    {
        Bitmap shader;
        if (dots[0].mono)
        {
            shader = BitmapUtils.applyColorShader(dots[0].image, colorShader);
            for (PatternDot dot : dots)
            {
                dot.colorShader = colorShader;
                dot.shaderBitmap = shader;
            }
            postInvalidate();
        }
    }

    /**
     * @param simple in simple mode a touch only picks a single dot and reports it to the change listener
     */
    public void setSimpleMode(boolean simple)
    {
        simpleMode = simple;
        // Leaving simple mode forgets the touched dot and reports -1 through the change listener.
        if (!simple)
        {
            cancelSelection();
        }
    }

    public void setShadeColor(int color)
    {
        shadeColor = color;
        postInvalidate();
    }

    public void setListener(OnPatternCompleteListener listener)
    {
        this.listener = listener;
    }

    /**
     * @param bm
     * @param pathString Parsed by PathParser.parse
     */
    public void setMaskImage(Bitmap bm, String pathString)
    {
        // Shrunk to fit the dot size first. Mono and shader settings are cleared because drawDots
        // draws masked dots with shadeColor instead.
        bm = scaleBitmap(bm);
        RectF bounds = new RectF();
        Path maskShape = PathParser.parse(pathString, bounds);
        for (PatternDot dot : dots)
        {
            dot.image = bm;
            dot.mono = false;
            dot.maskFlag = true;
            dot.maskPath = pathString; // for save unlock item model
            dot.colorShader = 0;
            dot.shaderBitmap = null;
            dot.maskShape = maskShape; // for draw
            dot.maskBounds = bounds;
        }
        postInvalidate();
    }

    public void setScale(float scale)
    {
        this.scale = scale;
        invalidate();
    }
    
    /**
     * No redraw is requested; the new value applies on the next draw.
     */
    public void setShowDots(boolean b)
    {
        showDots = b;
    }
    /**
     * Redraws only when the value actually changes.
     */
    public void setShowHighlight(boolean b)
    {
    	if (showHighlight != b)
    	{
    		showHighlight = b;
    		invalidate();
    	}
    }

    /**
     * onPatternComplete receives the string from getPassword once four or more dots are entered;
     * onCountChanged receives the size of a selection of 2 or 3 dots.
     */
    public static interface OnPatternCompleteListener
    {
        void onPatternComplete(String password);
        void onCountChanged(int count);
    }

    /**
     * Joins the dot indices in entry order, so dots 0, 4, 8, 5 give "0485"; fewer than four dots
     * give an empty string.
     */
    public final String getPassword()
    {
        if (selectedDots.size() < 4)
            return "";
        StringBuilder sb = new StringBuilder();
        for (PatternDot dot : selectedDots)
        {
            sb.append(dot.index);
        }
        return sb.toString();
    }

    /**
     * Only shrinks, keeping the aspect ratio, to fit a square of round(screen width * 0.2083), the
     * factor layoutDots uses for the dot diameter. On a 1080-wide screen the square is 225, so a
     * 450 x 300 bitmap gets ratios 0.5 and 0.75 and is scaled by 0.5 to 225 x 150. A null bitmap
     * is returned unchanged.
     */
    public final Bitmap scaleBitmap(Bitmap bmp)
    {
        float width = ScreenUtils.getScreenWidth();
        float dotWidth = Math.round(width * 0.2083f);

        float dotHeight = dotWidth;

        if (bmp != null)
        {
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            if (bmpWidth > dotWidth || bmpHeight > dotHeight)
            {
                float widthRatio = dotWidth / bmpWidth;
                float heightRatio = dotHeight / bmpHeight;
                float scale = Math.min(widthRatio, heightRatio);
                bmp = BitmapUtils.scaleBitmap(bmp, scale);
            }
        }
        return bmp;
    }

    /**
     * Appends the dot, first inserting the dot it skipped if the move from the last selected dot
     * jumps two cells along a row, column or diagonal. For 0 to 8, the row and column tests fail
     * and 0 + 0 differs from 2 + 2. But col - row is 0 for both and the offset 8 is not 4, so
     * dots[8 - 4] = dots[4] goes in first. The midpoint is added without a state change. An
     * exception in the check is printed, and the dot is still appended.
     */
    public final void addSelectedDot(PatternDot dot)
    {
        try
        {
            if (selectedDots.size() > 0)
            {
                PatternDot lastOne = selectedDots.get(selectedDots.size() - 1);
                PatternDot checkOne = null;
                int preIndex = lastOne.index;
                int currentIndex = dot.index;
                int offset = currentIndex - preIndex;
                int preRow = (preIndex / 3);
                int currentRow = (currentIndex / 3);
                int preCol = (preIndex % 3);
                int currentCol = (currentIndex % 3);

                // Same row with a gap means an offset of ±2, so the skipped dot is one index back
                // toward the last dot. An offset of 0 matches here but sets nothing.
                if ((preRow == currentRow) && (Math.abs(offset) != 1))
                {
                    // same row. |1, 2, 3|
                    if (offset > 0)
                    {
                        checkOne = dots[dot.index - 1];
                    }
                    if (offset < 0)
                    {
                        checkOne = dots[dot.index + 1];
                    }
                }
                // Same column with an offset of ±6; the skipped dot lies three indices back.
                if ((currentCol == preCol) && (Math.abs(offset) != 3))
                {
                    // same col. |1, 0, 0| |4, 0, 0| |7, 0, 0|
                    if (offset > 0)
                    {
                        checkOne = dots[dot.index - 3];
                    }
                    if (offset < 0)
                    {
                        checkOne = dots[dot.index + 3];
                    }
                }
                // Anti-diagonal: only 2 and 6 share row + col with an offset other than 2 (or 0),
                // which gives dot 4.
                if ((preCol + preRow == currentCol + currentRow) && (Math.abs(offset) != 2))
                {
                    // |0, 0, 3|
                    // |0, 2, 0|
                    // |1, 0, 0|
                    if (offset > 0)
                    {
                        checkOne = dots[dot.index - 2];
                    }
                    if (offset < 0)
                    {
                        checkOne = dots[dot.index + 2];
                    }
                }
                // Main diagonal: only 0 and 8 share col - row with an offset other than 4 (or 0),
                // which gives dot 4.
                if ((preCol - preRow == currentCol - currentRow) && (Math.abs(offset) != 4))
                {
                    // |1, 0, 0|
                    // |0, 2, 0|
                    // |0, 0, 3|
                    if (offset > 0)
                    {
                        checkOne = dots[dot.index - 4];
                    }
                    if (offset < 0)
                    {
                        checkOne = dots[dot.index + 4];
                    }
                }

                if (checkOne != null)
                {
                    selectedDots.add(checkOne);
                    Logger.log("pattern insert " + checkOne.index + " between " + lastOne.index
                            + ", " + dot.index);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        selectedDots.add(dot);
    }

    /**
     * Reports -1 as "no dot" to the change listener, the same value handleSimpleTouch sends for a
     * release away from every dot.
     */
    public void cancelSelection()
    {
        touchedDot = null;
        if (changeListener != null)
        {
            changeListener.onPatternChanged(-1);
        }
        postInvalidate();
    }

    /**
     * While false, onTouchEvent ignores all events.
     */
    public boolean enabled = true;

    /**
     * Clears any mask first so that drawDots takes the plain-image branch. Every dot shares the
     * image, and any earlier tint is dropped.
     */
    public void setImage(Bitmap bitmap, boolean mono)
    {
        clearDotImages();
        bitmap = scaleBitmap(bitmap);
        for (PatternDot dot : dots)
        {
            dot.image = bitmap;
            dot.mono = mono;
            dot.colorShader = 0;
            dot.shaderBitmap = null;
        }
        postInvalidate();
    }

    /**
     * Euclidean distance test that includes the edge; swapping the two points gives the same
     * result.
     */
    public final boolean isWithinRadius(float x, float y, float radius, float cx, float cy)
    {
        float deltaX = x - cx;
        float deltaY = y - cy;
        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        return distance <= radius;
    }
    /**
     * The hit area is the ring radius, which shrinks with scale, not the full layout radius.
     * Returns the first matching dot in index order.
     */
    public final PatternDot findDotAt(float x, float y)
    {
        float dotRadius = getRingRadius();
        for (PatternDot dot : dots)
        {
            if (isWithinRadius(dot.centerX, dot.centerY, dotRadius, x, y))
            {
                return dot;
            }
        }
        return null;
    }

    /**
     * Same test as findDotAt; used by simple mode.
     */
    public final PatternDot findDotAtPoint(float x, float y)
    {
        float dotRadius = getRingRadius();
        for (PatternDot dot : dots)
        {
            if (isWithinRadius(dot.centerX, dot.centerY, dotRadius, x, y))
            {
            	return dot;
            }
        }
        return null;
    }

    /**
     * 清空密码
     */

    public void clearPassword()
    {
        clearPasswordDelayed(0);
    }

    /**
     * Delays above 1 ms replace any pending task and schedule a reset on the view's Timer. That
     * task runs on the timer thread, resets through setVisibility, then calls postInvalidate. A
     * delay of 0 or 1 resets at once on the calling thread.
     */
    public void clearPasswordDelayed(long delayMills)
    {
        if (delayMills > 1)
        {
            if (clearTask != null)
            {
                clearTask.cancel();
                Log.d("task", "clearPassword cancel()");
            }
            postInvalidate();
            clearTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    setVisibility(PatternLockView.this);
                    PatternLockView.this.postInvalidate();
                }
            };
            Log.d("task", "clearPassword schedule(" + delayMills + ")");
            timer.schedule(clearTask, delayMills);
        }
        else
        {
            resetPattern();
            postInvalidate();
        }
    }

    // dot states
    public static final int NORMAL      = 0;
    /**
     * Used both for dots marked after a 2- or 3-dot pattern and, by getDotState, for an already
     * selected dot that is touched again.
     */
    public static final int SELECTED    = 1;
    public static final int SELECTED_ER = 2;
    /**
     * One Timer per view; its thread runs clearTask.
     */
    public Timer           timer       = new Timer();;

    /**
     * Works from selectedDots, not dot.state. A selected dot counts as SELECTED_ER once more than
     * two dots are selected and it is not the last one. With 0, 1, 2 selected, touching 0 gives
     * SELECTED_ER and touching 2 gives SELECTED. onTouchEvent then draws a tail instead of
     * selecting the dot again.
     */
    public final int getDotState(PatternDot dot)
    {
        if (selectedDots.contains(dot))
        {
            if ((selectedDots.size() > 2)
                    && (selectedDots.get(selectedDots.size() - 1).index != dot.index))
            {
                return SELECTED_ER;
            }
            else
            {
                return SELECTED;
            }
        }
        else
        {
            return NORMAL;
        }
    }

    public void disable()
    {
        enabled = false;
    }

    /**
     * Draws every dot in a square of the ring radius, so dot size follows scale, with the
     * highlight drawn underneath at full radius. Masked dots get a frame in highlightColor at
     * alpha 78 with lineWidth; other dots are tinted only when mono.
     */
    public final void drawDots(Canvas canvas)
    {
        for (PatternDot dot : dots)
        {
            if (showHighlight)
            {
                drawHighlight(canvas, dot);
            }

            float dotRadius = getRingRadius();
            RectF rect = new RectF((int)dot.centerX - dotRadius, (int)dot.centerY - dotRadius,
                                   (int)dot.centerX + dotRadius, (int)dot.centerY + dotRadius);
            if (dot.image != null)
            {
                if (dot.maskFlag)
                {
                    int frameColor = Color.argb(78, Color.red(highlightColor),
                                                Color.green(highlightColor),
                                                Color.blue(highlightColor));
                    BitmapUtils.drawBitmap(canvas, dot.image, rect, 1f, shadeColor,
                                           dot.maskShape, dot.maskBounds, lineWidth, frameColor,
                                           false, 0xFF);
                }
                else
                {
                    int shader = dot.mono ? dot.colorShader : 0;
                    BitmapUtils.drawBitmap(canvas, dot.image, rect, 1f, shader, null, null, 0, 0,
                                           false, 0xFF);
                }
            }
        }

    }

    /**
     * The colour follows the starting dot: red when it is SELECTED_ER, otherwise the line colour
     * resource.
     */
    public final void drawConnector(Canvas canvas, PatternDot dot0, PatternDot dot1)
    {
        if (dot0.state == SELECTED_ER)
        {
            linePaint.setColor(Color.RED);
        }
        else
        {
            linePaint.setColor(getResources().getColor(R.color.pattern_password_line));
        }
        linePaint.setStrokeWidth(10);
        canvas.drawLine(dot0.centerX, dot0.centerY, dot1.centerX, dot1.centerY, linePaint);
    }
    public final void drawHighlight(Canvas canvas, PatternDot dot)
    {
    	if (dot != null)
	    {
	        Drawable b = selectedBackground;
	        // set bounds
	        b.setBounds((int)(dot.centerX - radius), (int)(dot.centerY - radius),
	                    (int)(dot.centerX + radius), (int)(dot.centerY + radius));
	        b.draw(canvas);
	    }
    }
    /**
     * Draws the lines first, then the optional tail to the finger, then the centre dots so they
     * sit on top. The loop starts with dotPrev equal to the first dot, so its first connector has
     * zero length.
     */
    public final void drawSelectedLines(Canvas canvas)
    {
        if (selectedDots.size() > 0)
        {
            PatternDot dotPrev = selectedDots.get(0);
            PatternDot dot;
            // draw connector
            for (Iterator<PatternDot> i = selectedDots.iterator(); i.hasNext();)
            {
                dot = i.next();
                drawConnector(canvas, dotPrev, dot);
                dotPrev = dot;
            }
            if (showTail)
            {
                // A throwaway dot carries the finger position; drawConnector reads only its centre
                // and the start dot's state.
                dot = new PatternDot();

                dot.centerX = lastX;
                dot.centerY = lastY;
                drawConnector(canvas, dotPrev, dot);
            }
            for (Iterator<PatternDot> i = selectedDots.iterator(); i.hasNext();)
            {
                drawSelectedDot(canvas, i.next());
            }
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A true preference hides the lines; it is read each time the view is attached.
        String key = getContext().getString(R.string.hide_unlock_line);
        showLines = !PreferenceHelper.getBoolean2(key, false);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        drawPattern(canvas);
    }

    public static interface OnPatternChangeListener
    {
        void onPatternChanged(int state);
    }

    public OnPatternChangeListener changeListener;

    /**
     * Passes the measured width for both layout arguments, then sets the height to just cover the
     * grid. With width 1080 this is 632 - 112 + 224 = 744.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();

        layoutDots(width, width);
        int height = (int)(dots[DOT_COUNT - 1].centerY - dots[0].centerY + radius * 2);
        setMeasuredDimension(width, height);
    }

    /**
     * Returns false while disabled; otherwise it consumes every event. Down cancels any pending
     * clear and starts a new pattern. Down and move select a dot under the finger once touchActive
     * is set, and up decides the result.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!enabled)
            return false;

	    if (simpleMode)
	    {
	        return handleSimpleTouch(event);
	    }

        showTail = false;
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        boolean raise = false;
        PatternDot dot = null;

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from intercepting the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (clearTask != null)
                {
                    clearTask.cancel();
                    clearTask = null;
                    Log.d("task", "touch cancel()");
                }
                resetPattern();
                dot = findDotAt(x, y);
                if (dot != null)
                {
                    touchActive = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dot = findDotAt(x, y);
                if (touchActive)
                {
                    if (dot == null)
                    {
                        showTail = true;
                        lastX = x;
                        lastY = y;
                    }
                }
                else
                {
                    if (dot != null)
                    {
                        touchActive = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                dot = findDotAt(x, y);
                raise = true;
                touchActive = false;
                break;
            default:
        }

        // Up never selects a dot, even though it looks one up.
        if (!raise && touchActive && dot != null)
        {
            int state = getDotState(dot);
            // Touching a dot that is already chosen draws the tail to it instead of adding it
            // again.
            if (state == SELECTED_ER)
            {
                showTail = true;
                lastX = x;
                lastY = y;
            }
            else if (state == NORMAL)
            {
                dot.setState(SELECTED);
                addSelectedDot(dot);
            }
        }

        if (raise)
        {
            // A single dot is dropped silently. 2 or 3 dots are marked as errors, reported by count
            // and cleared at once. 4 or more disable touch until resetPattern.
            if (selectedDots.size() == 1)
            {
            	resetPattern();
            }
            else if (selectedDots.size() < 4 && selectedDots.size() > 0)
            {
                markSelectedError();
                listener.onCountChanged(selectedDots.size());
                clearPassword();
            }
            else
            {
                if (listener != null && selectedDots.size() >= 4)
                {
                    disable();
                    listener.onPatternComplete(getPassword());
                }
            }
        }
        postInvalidate();
        return true;
    }

	/**
	 * Down remembers the dot under the finger. Up reports its index, or -1 when there is none.
	 * Cancel forgets the dot without reporting. Moves are ignored, so the dot found at down is the
	 * one reported.
	 */
	public final boolean handleSimpleTouch(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        int action = event.getAction();
        int changeState = -1;
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                PatternDot dot = findDotAtPoint(x, y);
                if (touchedDot != dot)
                {
                    touchedDot = dot;
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchedDot != null)
                {
                    changeState = touchedDot.index;
                    touchedDot = null;
                }
                // change state
                if (changeListener != null)
                {
                    changeListener.onPatternChanged(changeState);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchedDot = null;
                break;
            default:
        }
        return true;
    }
    /**
     * Fills a circle of mCenterRadius at the dot centre in the line colour.
     */
    public final void drawSelectedDot(Canvas canvas, PatternDot dot)
    {
        if (dot != null)
        {
            dotPaint.setColor(getResources().getColor(R.color.pattern_password_line));
            // draw center
            canvas.drawCircle(dot.centerX, dot.centerY, mCenterRadius, dotPaint);
        }
    }

    /**
     * Connector lines and centre dots are drawn only when lines are on or dots are hidden.
     */
    public final void drawPattern(Canvas canvas)
    {
        drawDots(canvas);
        if (showLines || !showDots)
        {
            drawSelectedLines(canvas);
        }

    }

    public void enable()
    {
        enabled = true;
    }

    /**
     * Makes drawConnector draw red from every selected dot until resetPattern sets them back to
     * NORMAL.
     */
    public final void markSelectedError()
    {
        for (PatternDot dot : selectedDots)
        {
            dot.setState(SELECTED_ER);
        }
    }
    public Bitmap getFirstImage()
    {
        return dots[0].image;
    }

    public int getHighlightColor()
    {
        return highlightColor;
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    /**
     * Returns null when that dot has not been created.
     */
    public Bitmap getDotImage(int index)
    {
        if (dots == null || dots[index] == null)
        {
            return null;
        }
        return dots[index].image;
    }

    public String getMaskPath()
    {
        return dots[0].maskPath;
    }

    public int getShadeColor()
    {
        return shadeColor;
    }

    /**
     * A linear blend by scale between a small ring based on halfRadius and a large one based on
     * radius, each reduced by both paddings and the border width. With radius 112, halfRadius 56
     * and border B px, max is 99.5 - B and min is 43.5 - B. Scale 0.8 then gives 43.5 + 56 * 0.8 =
     * 88.3 - B.
     */
    public final float getRingRadius()
    {
        float maxRadius = ((radius - MASK_VIEW_PADDING) - HIGHLIGHT_VIEW_PADDING) - getResources().getDimensionPixelSize(R.dimen.selected_lock_item_border_width);
        float minRadius = (((halfRadius - MASK_VIEW_PADDING) - HIGHLIGHT_VIEW_PADDING) - getResources().getDimensionPixelSize(R.dimen.selected_lock_item_border_width));
        return minRadius + (maxRadius - minRadius) * scale;
    }

    /**
     * Pixel insets subtracted from both ends of the ring radius range.
     */
    private static final float MASK_VIEW_PADDING = 7.5f;
    private static final float HIGHLIGHT_VIEW_PADDING = 5f;
    public float halfRadius;
}
