/*
 * Static helpers that decode images from files and content URIs, scale, tint and draw them into a
 * canvas with optional shape clipping and a border. They also run colour and blur filters, save
 * images, and read or set the wallpaper. The decode path reads the size first and subsamples in
 * power-of-two steps before the real decode. The filters draw into new ARGB_8888 bitmaps. One
 * shared stage picture is kept through cacheStageBitmap, getCachedStageBitmap and
 * clearStageBitmapCache, and the two configureElementView overloads are chosen by the view's type.
 */
package app.util;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.diy.ElementView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling, drawing, filters and saving of images.
 */
public class BitmapUtils {

    /**
     * The last stage picture made (the lock screen's or the applied theme's), kept for reuse.
     */
    public static Bitmap stageBitmap;

    /**
     * A recycled or zero-sized bitmap counts as invalid, so callers can test before drawing.
     */
    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Defaults to subsampling to the screen size and turning upright by EXIF.
     */
    public static Bitmap decodeBitmap(ContentResolver resolver, Uri uri) {
        return decodeBitmap(resolver, uri, true, true);
    }

    /**
     * With limitToScreen the image is subsampled to about the screen size; with rotate it is
     * turned upright by its EXIF orientation (files only). Null when it cannot be read.
     */
    public static Bitmap decodeBitmap(ContentResolver resolver, Uri uri, boolean limitToScreen, boolean rotate) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // A bounds-only first pass reads the size; the loop then doubles the sample while one
            // more halving still leaves both sides at least screen size. Example: 4000x3000 on a
            // 1080x1920 screen: 4000/2 and 3000/2 pass, 4000/4=1000 is below 1080, so the sample
            // is 2 and the image decodes at 2000x1500.
            if (limitToScreen) {
                options.inJustDecodeBounds = true;
                // Each pass opens and closes its own stream, since the bounds pass consumes the
                // first one.
                decodeStream(resolver, uri, options);
                int maxW = ScreenUtils.getScreenWidth();
                int maxH = ScreenUtils.getScreenHeight();
                int sample = 1;
                while (options.outWidth / (sample * 2) >= maxW && options.outHeight / (sample * 2) >= maxH) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
            }
            Bitmap bitmap = decodeStream(resolver, uri, options);
            // Only file URIs give a path that ExifInterface can open; content URIs keep their
            // stored orientation.
            if (bitmap != null && rotate && "file".equals(uri.getScheme())) {
                int degrees = 0;
                // Any other orientation value, mirrored ones included, leaves degrees at 0 and the
                // bitmap as decoded.
                switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                    case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                    case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                }
                if (degrees != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degrees);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static Bitmap decodeStream(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closing in finally releases the stream even when decoding throws.
            FileUtils.close(in);
        }
    }

    /**
     * Shrinks to fit inside maxWidth x maxHeight, keeping the ratio; a smaller image is returned
     * as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio keeps the whole image inside both limits: 2000x1000 into 1000x1000
        // gives min(0.5, 1.0) = 0.5, so 1000x500.
        float ratio = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        return ratio >= 1f ? bitmap : scaleBitmap(bitmap, ratio);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        if (bitmap == null || ratio == 1f) {
            return bitmap;
        }
        // Sizes are rounded and kept at least 1 pixel, since createScaledBitmap rejects zero: 3x3
        // at 0.1 rounds to 0 and becomes 1x1.
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * True when every visible pixel has one colour (a silhouette that a colour can tint).
     */
    public static boolean isMono(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Reads every pixel into one array, so memory grows with the image area.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int first = 0;
        boolean found = false;
        for (int p : pixels) {
            // Pixels with alpha below 16 are skipped, so soft edges and transparent background do
            // not count.
            if (Color.alpha(p) < 16) {
                continue;
            }
            // Alpha is dropped, and each channel is compared with the first visible pixel; a
            // difference above 16 in any one channel ends the check as not mono.
            int rgb = p & 0xFFFFFF;
            if (!found) {
                first = rgb;
                found = true;
            } else if (Math.abs(Color.red(rgb) - Color.red(first)) > 16
                    || Math.abs(Color.green(rgb) - Color.green(first)) > 16
                    || Math.abs(Color.blue(rgb) - Color.blue(first)) > 16) {
                return false;
            }
        }
        // An image with no visible pixel at all gives false.
        return found;
    }

    /**
     * A copy of the image in the colour, keeping its alpha.
     */
    public static Bitmap applyColorShader(Bitmap bitmap, int color) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps each pixel's alpha and replaces its colour, turning the image into a
        // silhouette of that colour.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * Draws the image into dst: stretched over it with fillBounds, else centred at sizeRatio of
     * the largest fit. A shape (in shapeBounds units, stretched to the image) cuts it, and
     * borderWidth px of borderColor outline it. A colour tints a mono image (no shape) or is
     * multiplied into a shaped one; 0 is none. alpha is 0-255.
     */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, RectF dst, float sizeRatio, int color, Path shape,
                                  RectF shapeBounds, float borderWidth, int borderColor, boolean fillBounds, int alpha) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        RectF rect = dst;
        if (!fillBounds) {
            // The largest fit is the smaller ratio of dst to image, times sizeRatio: a 200x100
            // image in a 400x400 dst at 0.5 gives min(2, 4) * 0.5 = 1, a 200x100 rect centred in
            // dst.
            float scale = Math.min(dst.width() / bitmap.getWidth(), dst.height() / bitmap.getHeight()) * sizeRatio;
            float w = bitmap.getWidth() * scale / 2;
            float h = bitmap.getHeight() * scale / 2;
            rect = new RectF(dst.centerX() - w, dst.centerY() - h, dst.centerX() + w, dst.centerY() + h);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        if (color != 0) {
            // Without a shape, SRC_IN paints the colour through the image's alpha; with a shape,
            // MULTIPLY darkens the image toward the colour and keeps its detail.
            paint.setColorFilter(new PorterDuffColorFilter(color, shape == null ? PorterDuff.Mode.SRC_IN : PorterDuff.Mode.MULTIPLY));
        }
        // A missing or empty shapeBounds falls back to the plain draw, since an empty source rect
        // cannot be mapped onto rect.
        if (shape == null || shapeBounds == null || shapeBounds.isEmpty()) {
            canvas.drawBitmap(bitmap, null, rect, paint);
            return;
        }
        Matrix toRect = new Matrix();
        // Maps the shape from its own units onto the image rect, stretching each axis separately,
        // so the outline covers exactly where the image lands.
        toRect.setRectToRect(shapeBounds, rect, Matrix.ScaleToFit.FILL);
        Path outline = new Path(shape);
        outline.transform(toRect);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix image = new Matrix();
        // The shader is mapped onto the same rect, so the image fills the path just as the plain
        // draw fills rect.
        image.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(image);
        paint.setShader(shader);
        canvas.drawPath(outline, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            // The border fades with the image: its own alpha times alpha/255, e.g. a border alpha
            // of 255 at alpha 128 gives 128.
            border.setAlpha(Color.alpha(borderColor) * alpha / 255);
            border.setStrokeWidth(borderWidth);
            canvas.drawPath(outline, border);
        }
    }

    public static Bitmap blur(Context context, Bitmap bitmap) {
        return blur(context, bitmap, 8, 1);
    }

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return blur(context, bitmap, radius, 1);
    }

    /**
     * Shrinks by 1/scale first (so the ratio is kept) and blurs the copy with the radius.
     */
    public static Bitmap blur(Bitmap bitmap, float scale) {
        return blur(null, scaleBitmap(bitmap, scale), 8, 1);
    }

    /**
     * A box blur run three times (close to a gaussian) over a copy shrunk by sampleSize. The
     * context is not needed.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius, int sampleSize) {
        if (bitmap == null) {
            return null;
        }
        // Working on a shrunk copy cuts the pixel count by sampleSize squared; the result keeps
        // that reduced size.
        Bitmap src = sampleSize > 1 ? scaleBitmap(bitmap, 1f / sampleSize) : bitmap;
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The box spans 2r+1 pixels, so radius 8 gives r=4 and a 9-pixel box; any radius from 0 to
        // 3 gives r=1.
        int r = Math.max(1, radius / 2);
        for (int pass = 0; pass < 3; pass++) {
            // Each pass blurs rows from pixels into tmp, then columns from tmp back into pixels,
            // so after all three passes the result sits in pixels.
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Running-sum box blur along rows (horizontal) or columns: each output is the average of 2r+1
     * neighbours, with indices clamped to the edge, so the cost per pixel does not grow with r.
     */
    public static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                // The first window is centred on index 0; indices below 0 or past the end clamp,
                // repeating the edge pixel.
                int k = Math.min(Math.max(i, 0), len - 1);
                int p = in[horizontal ? line * w + k : k * w + line];
                // Channels are summed separately; the unsigned shift keeps alpha from turning
                // negative.
                a += p >>> 24; red += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                count++;
            }
            for (int i = 0; i < len; i++) {
                // Each output is written before the window slides, so position i gets the window
                // centred on i.
                out[horizontal ? line * w + i : i * w + line] =
                        (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                // Sliding one step adds the pixel entering at i+r+1 and drops the one leaving at
                // i-r, both clamped, so count stays 2r+1.
                int addK = Math.min(i + r + 1, len - 1);
                int subK = Math.max(i - r, 0);
                int add = in[horizontal ? line * w + addK : addK * w + line];
                int sub = in[horizontal ? line * w + subK : subK * w + line];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    public static Bitmap filter(Bitmap bitmap, ColorMatrix matrix) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    public static Bitmap saturate(Bitmap bitmap) {
        ColorMatrix m = new ColorMatrix();
        // Saturation 1.8 pushes colours well past the original; 1 would leave them unchanged.
        m.setSaturation(1.8f);
        return filter(bitmap, m);
    }

    /**
     * Strong contrast and saturation with a dark vignette.
     */
    public static Bitmap lomo(Bitmap bitmap) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(1.4f);
        // postConcat applies the contrast after the saturation.
        m.postConcat(contrast(1.3f));
        Bitmap out = filter(bitmap, m);
        int w = out.getWidth();
        int h = out.getHeight();
        Paint vignette = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient stays clear out to 55% of the half-diagonal and darkens fully at the
        // corners, which lie exactly at the radius.
        vignette.setShader(new RadialGradient(w / 2f, h / 2f, (float) Math.hypot(w, h) / 2f,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, 0xC0000000}, new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        new Canvas(out).drawRect(0, 0, w, h, vignette);
        return out;
    }

    /**
     * A light blur blended back over the photo, which softens skin, then a little brightening.
     */
    public static Bitmap smoothSkin(Bitmap bitmap) {
        // This blur runs on the full-size image, since sampleSize is 1.
        Bitmap soft = blur(null, bitmap, 6, 1);
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Alpha 140 of 255 lays a little more than half of the blurred copy over the photo's copy.
        paint.setAlpha(140);
        new Canvas(out).drawBitmap(soft, 0, 0, paint);
        ColorMatrix m = new ColorMatrix();
        // Scales red by 8% and green and blue by 6%; alpha is unchanged.
        m.setScale(1.08f, 1.06f, 1.06f, 1f);
        return filter(out, m);
    }

    public static Bitmap enhance(Bitmap bitmap) {
        ColorMatrix m = contrast(1.25f);
        ColorMatrix s = new ColorMatrix();
        s.setSaturation(1.2f);
        // Contrast is applied first, then saturation 1.2.
        m.postConcat(s);
        return filter(bitmap, m);
    }

    /**
     * Warm tones: more red and yellow, less blue.
     */
    public static Bitmap warmAutumn(Bitmap bitmap) {
        // Each row gives one output channel as a scale of the input plus an offset on the 0-255
        // scale: red times 1.2 plus 20, green times 1.05 plus 10, blue times 0.8 minus 10.
        ColorMatrix m = new ColorMatrix(new float[]{
                1.2f, 0, 0, 0, 20,
                0, 1.05f, 0, 0, 10,
                0, 0, 0.8f, 0, -10,
                0, 0, 0, 1, 0});
        return filter(bitmap, m);
    }

    public static ColorMatrix contrast(float c) {
        // The offset keeps mid-grey fixed: for c=1.25, t=-32, so 128 maps to 128*1.25-32 = 128,
        // while 200 becomes 218.
        float t = 128f * (1 - c);
        return new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0});
    }

    /**
     * Writes PNG when the image has alpha, else JPEG. An existing file is kept unless rewrite.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean rewrite) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && !rewrite) {
            // An existing file counts as saved without its contents being checked.
            return true;
        }
        if (file.getParentFile() != null) {
            // Creates any missing folders so the stream can open.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 95 applies to JPEG only; PNG is lossless and ignores it.
            return bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils.close(out);
        }
    }

    /**
     * Saves into the Pictures folder and adds it to the gallery.
     */
    public static boolean saveBitmap(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FilePaths.rootDirName);
        // The name comes from the current time in milliseconds, so each call writes a new file.
        String path = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
        // The gallery step runs only when the file was written.
        return saveBitmap(bitmap, path, true)
                && DeviceUtils.saveImageToGallery(path, BaseApplication.getInstance());
    }

    public static boolean setAsWallpaper(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            // I/O and runtime failures from the system wallpaper call both become false.
            WallpaperManager.getInstance(BaseApplication.getInstance()).setBitmap(bitmap);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The system (desktop) wallpaper, or, when the system gives none, the app's default wallpaper
     * (the BitmapFileUtils getDefaultWallpaper/getWallpaperBitmap names).
     */
    public static Bitmap getWallpaperBitmap() {
        Drawable drawable;
        try {
            drawable = WallpaperManager.getInstance(BaseApplication.getInstance()).getDrawable();
        } catch (RuntimeException | LinkageError e) {
            // A host without the platform's wallpaper classes has no wallpaper to give.
            drawable = null;
        }
        if (drawable == null) {
            return BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.default_wallpaper);
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is returned, so the caller shares it with the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are rendered into a new bitmap at their intrinsic size, or the screen
        // size when they report none.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : ScreenUtils.getScreenWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : ScreenUtils.getScreenHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void cacheStageBitmap(Bitmap bitmap) {
        // The slot holds a reference, not a copy; each call replaces it, and clearStageBitmapCache
        // drops it.
        stageBitmap = bitmap;
    }

    public static Bitmap getCachedStageBitmap() {
        return stageBitmap;
    }

    public static void clearStageBitmapCache() {
        stageBitmap = null;
    }

    /**
     * Whether the element shows its border when selected, and whether it starts focused.
     */
    public static void configureElementView(boolean neededSelectBorder, boolean focus, ElementView view) {
        view.setNeededSelectBorder(neededSelectBorder);
        view.setFocus(focus);
    }

    public static Intent createImagePickerIntent(String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser lets the user pick which app supplies the image, titled with title.
        return Intent.createChooser(intent, title);
    }

    /**
     * How an element view draws: on a hardware layer or not, and from its drawing cache or not.
     */
    public static void configureElementView(boolean hardwareLayer, boolean drawingCache, View view) {
        // A hardware layer renders the view offscreen on the GPU; NONE removes any layer.
        view.setLayerType(hardwareLayer ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        view.setDrawingCacheEnabled(drawingCache);
    }
}
