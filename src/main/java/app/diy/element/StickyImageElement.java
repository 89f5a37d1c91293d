/*
 * Shows a sticker bitmap inside a padded ImageView as a movable, rotatable and scalable element in
 * one of three modes: masked (a shape with mask path, border and multi-color), plain mono
 * (tintable through colorShader) or plain colored. setMaskedImage and setPlainImage pick the mode,
 * size the image by the stage-to-screen scale and install a fresh StickerDrawable. Later setters
 * push border, color and opacity changes into that drawable, but only in the mode that uses them,
 * and mark the element modified. setSize keeps the image within the drawing-cache limit and at
 * least 10 pixels per side. restore and save convert to and from a StickyElementModel, and debug
 * mode adds a dialog for typing in position and width.
 */
package app.diy.element;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.diy.ElementView;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.StickyElementModel;

import app.install.ToastHelper;
import app.diy.element.BitmapCache;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.BitmapUtils;
import app.util.FilePaths;
import app.util.ScreenUtils;
import app.util.StickerDrawable;

import java.util.Map;
import java.util.Set;

public class StickyImageElement extends BaseElement {
    public ImageView imageView;
    public Bitmap bitmap;
    /**
     * Tint for mono plain images; setPlainImage resets it to 0 when the new image is not mono.
     */
    public int colorShader = 0;
    /**
     * Content size in stage pixels, without padding; the ImageView is this plus padding on each
     * side.
     */
    public float imageWidth;
    public float imageHeight;
    /**
     * Mode flags: setMaskedImage sets masked and clears mono, and setPlainImage clears masked.
     */
    public boolean mono = false;
    public boolean masked = false;
    public float borderWidth = 0;
    public int borderColor = Color.WHITE;
    public int multiColor;
    /**
     * setPlainImage sets this to an empty string, so getImageType then reports a non-shape type.
     */
    public String maskPath;
    /**
     * Pixels added on every side of the ImageView, so its layout size is the image size plus twice
     * this value.
     */
    public int padding = 15;
    /**
     * Percentage that is divided by 100 before it is passed to the drawable.
     */
    public int opacity = 100;

    public StickyImageElement(Context context) {
        super(context, 16);
        imageView = new ImageView(context);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setDrawingCacheEnabled(false);
        setContentView(imageView);
        BitmapUtils.configureElementView(true, false, getElementView());
        setRemovable(true);
        setSelectable(true);
        setHorizontalTranslatable(true);
        setVerticalTranslatable(true);
        setRotatable(true);
        setScalable(true);
        // The position dialog button exists only in debug builds of the config.
        if (ConfigManager.getInstance().isDebugMode())
            getElementView().addConfigButton(R.drawable.delete, Gravity.TOP | Gravity.CENTER_HORIZONTAL, createPositionDialog(context));
    }

    /**
     * Switches to masked mode and keeps the mask path even when the bitmap is null; in that case
     * size and drawable are left unchanged.
     */
    public void setMaskedImage(Bitmap bitmap, String maskPath) {
        this.bitmap = bitmap;
        masked = true;
        mono = false;
        this.maskPath = maskPath;
        if (bitmap != null) {
            // Uses the larger of the two stage/screen ratios on its own axis and derives the other
            // side from the bitmap's aspect ratio. Example: a 540x960 stage on a 1080x1920 screen
            // gives 0.5 for both, so a 200x100 bitmap becomes 100x50.
            float scaleX = ((float) getStage().getWidth()) / ScreenUtils.getScreenWidth();
            float scaleY = ((float) getStage().getHeight()) / ScreenUtils.getScreenHeight();
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            float ratio = imageWidth / imageHeight;

            if (scaleX >= scaleY) {
                imageWidth = imageWidth * scaleX;
                imageHeight = imageWidth / ratio;
            } else {
                imageHeight = imageHeight * scaleY;
                imageWidth = imageHeight * ratio;
            }

            // setSize may shrink the result further to fit the cache limit or raise it to the
            // 10-pixel minimum.
            setSize(imageWidth, imageHeight);
            imageView.setImageDrawable(new StickerDrawable(this.bitmap, 0, multiColor, maskPath, borderWidth, borderColor, true, 1, opacity / 100f));
        }

        setModified(true);
    }

    /**
     * The mask path is checked first, so a mask path wins over the mono flag.
     */
    public int getImageType() {
        if (!TextUtils.isEmpty(maskPath))
            return 2;// shape
        else if (isMono())
            return 0;// mono
        else
            return 1;// no-mono
    }

    public boolean isMasked() {
        return masked;
    }

    /**
     * Ignored unless masked; the stored value and the live drawable are updated together so that
     * save sees what is drawn.
     */
    public void setBorderWidth(float borderWidth) {
        if (masked) {
            this.borderWidth = borderWidth;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof StickerDrawable) {
                ((StickerDrawable) drawable).setBorderWidth(borderWidth);
            }
            setModified(true);
        }
    }

    public void setBorderColor(int borderColor) {
        if (masked) {
            this.borderColor = borderColor;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof StickerDrawable) {
                ((StickerDrawable) drawable).setBorderColor(borderColor);
            }
            setModified(true);
        }
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Only takes effect in mono mode; it uses the same drawable setColor channel that
     * setMultiColor uses for masked images.
     */
    public void setColorShader(int colorShader) {
        if (mono) {
            this.colorShader = colorShader;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof StickerDrawable) {
                ((StickerDrawable) drawable).setColor(this.colorShader);
            }
            setModified(true);
        }
    }

    public int getColorShader() {
        return colorShader;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    /**
     * Switches to plain mode and drops the mask. Passing mono false also discards any earlier
     * tint.
     */
    public void setPlainImage(Bitmap bitmap, boolean mono) {
        this.bitmap = bitmap;
        masked = false;
        maskPath = "";
        this.mono = mono;
        if (!mono)
            colorShader = 0;
        if (bitmap != null) {
            float scaleX = ((float) getStage().getWidth()) / ScreenUtils.getScreenWidth();
            float scaleY = ((float) getStage().getHeight()) / ScreenUtils.getScreenHeight();
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            float ratio = imageWidth / imageHeight;

            if (scaleX >= scaleY) {
                imageWidth = imageWidth * scaleX;
                imageHeight = imageWidth / ratio;
            } else {
                imageHeight = imageHeight * scaleY;
                imageWidth = imageHeight * ratio;
            }

            setSize(imageWidth, imageHeight);
            // Plain images get no mask and zero border; the tint is passed only when mono is set.
            imageView.setImageDrawable(new StickerDrawable(this.bitmap, 0, mono ? colorShader : 0, null, null, 0, 0, true, 1, opacity / 100f));
        }
        setModified(true);
    }

    /**
     * Only takes effect in masked mode; it shares setColor on the drawable with the mono tint.
     */
    public void setMultiColor(int multiColor) {
        if (masked) {
            this.multiColor = multiColor;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof StickerDrawable) {
                ((StickerDrawable) drawable).setColor(this.multiColor);
            }
            setModified(true);
        }
    }

    public String getMaskPath() {
        return maskPath;
    }

    public boolean isMono() {
        return mono;
    }

    /**
     * Unlike the color setters, opacity applies in every mode.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof StickerDrawable) {
            ((StickerDrawable) drawable).setOpacity(opacity / 100f);
        }
        setModified(true);
    }

    public int getOpacity() {
        return opacity;
    }

    @Override
    public boolean doScale(float x, float y) {
        // Rejects a scale whose bitmap would need more bytes than the drawing cache allows. The
        // limit is scaled by the stage area over the screen area, for example a quarter of the
        // limit for a 540x960 stage on a 1080x1920 screen.
        float maxCacheSize = ViewConfiguration.get(getContext()).getScaledMaximumDrawingCacheSize();
        Stage stage = getStage();
        if (stage != null) {
            int stageScreenWidth = ScreenUtils.getScreenWidth();
            int stageScreenHeight = ScreenUtils.getScreenHeight();
            maxCacheSize = maxCacheSize * stage.getWidth() * stage.getHeight() / stageScreenWidth / stageScreenHeight;
        }
        // Four bytes per pixel; x and y are factors applied to the current image size. Returning
        // false leaves the size unchanged.
        if (maxCacheSize < imageWidth * x * imageHeight * y * 4)
            return false;
        setSize(imageWidth * x, imageHeight * y);
        setModified(true);
        return true;
    }

    /**
     * Sets the content size in stage pixels and resizes the ImageView to match.
     */
    public void setSize(float width, float height) {
        // Limit the size to what the drawing cache can hold, scaled to the stage.
        float maxCacheSize = ViewConfiguration.get(getContext()).getScaledMaximumDrawingCacheSize();
        Stage stage = getStage();
        if (stage != null) {
            int stageScreenWidth = ScreenUtils.getScreenWidth();
            int stageScreenHeight = ScreenUtils.getScreenHeight();
            maxCacheSize = maxCacheSize * stage.getWidth() * stage.getHeight() / stageScreenWidth / stageScreenHeight;
        }
        // Both sides are multiplied by one factor, which keeps the aspect ratio. Example: 1000x500
        // against a 1,000,000-byte limit needs 2,000,000 bytes, the factor is about 0.707, and the
        // result is 707x354.
        if (width * height * 4 > maxCacheSize) {
            float ratio = (float) Math.sqrt(maxCacheSize / (width * height * 4));
            width = (int) (width * ratio + 0.5f);
            height = (int) (height * ratio + 0.5f);
        } // Lower border.
        // The shorter side is raised to 10 and the longer one scaled to match, so 5x20 becomes
        // 10x40.
        if (width < 10 || height < 10) {
            if (width > height) {
                imageWidth = 10 * width / height;
                imageHeight = 10;
            } else {
                imageHeight = 10 * height / width;
                imageWidth = 10;
            }
        } else {
            imageWidth = width;
            imageHeight = height;
        }

        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        // Creates layout params when the view has none yet, otherwise changes them in place; both
        // are then applied by setLayoutParams.
        if (imageParams == null) {
            imageParams = new ViewGroup.LayoutParams((int) imageWidth + padding * 2, (int) imageHeight + padding * 2);
        } else {
            imageParams.width = (int) imageWidth + padding * 2;
            imageParams.height = (int) imageHeight + padding * 2;
        }
        imageView.setLayoutParams(imageParams);
    }

    @Override
    public void warmup(ElementModel model, Map<String, Bitmap> bitmaps) {
        if (bitmaps != null) {
            StickyElementModel sticker = (StickyElementModel) model;
            bitmaps.put(sticker.getImagePath(), bitmap);
        }
    }

    @Override
    public void restore(Model model, BitmapLoader loader, Stage stage) {
        StickyElementModel sticker = (StickyElementModel) model;
        ViewModelBinder.restoreViewFromModel(getElementView(), sticker, stage.getWidth(), stage.getHeight());
        String imagePath = sticker.getImagePath();
        boolean mono;
        // Uses the shared cache first and only decodes through the loader, at a size based on
        // screen dimensions, on a miss.
        Bitmap bitmap = BitmapCache.getInstance().get(imagePath);
        if (bitmap == null) {
            bitmap = loader.loadBitmap(imagePath, sticker.getStickyWidth(ScreenUtils.getScreenWidth()), sticker.getStickyHeight(ScreenUtils.getScreenHeight()));
        }
        // Bit 0 of the image flag marks a masked image, matching the 1 or 0 that save writes.
        masked = (sticker.getImageFlag() & 1) != 0;
        // Models with version 1 or higher store the mono flag; older ones derive it by inspecting
        // the bitmap.
        if (sticker.getVersion() >= 1) {
            mono = sticker.isMono();
        } else {
            mono = BitmapUtils.isMono(bitmap);
        }
        // The border and multi-color setters run after setMaskedImage has set masked, and
        // setColorShader runs after setPlainImage has set mono. Without that order they would be
        // ignored.
        if (masked) {
            setMaskedImage(bitmap, sticker.getMaskPathString());
            setBorderWidth(sticker.getBorderWidth());
            setBorderColor(sticker.getBorderColor());
            setMultiColor(sticker.getMultiColor());
        } else {
            setPlainImage(bitmap, mono);
            setColorShader(sticker.getColorShader());
        }
        // The stored size overrides the one computed from the bitmap by the image setters.
        int stickerWidth = sticker.getStickyWidth(getStage().getWidth());
        int stickerHeight = sticker.getStickyHeight(getStage().getHeight());
        setOpacity(sticker.getOpacity());
        setSize(stickerWidth, stickerHeight);
        // Shared element state is restored last.
        baseRestore(model);
    }

    @Override
    public Model save(BitmapCache2 cache, Set<Integer> typefaceIds) {
        StickyElementModel sticker = new StickyElementModel();
        ViewModelBinder.saveViewToModel(getElementView(), sticker, getStage().getWidth(), getStage().getHeight());
        sticker.setStickyWidth(imageWidth, getStage().getWidth());
        sticker.setStickyHeight(imageHeight, getStage().getHeight());
        // Converts the on-stage size to a 1080x1920 reference. Example: 270 pixels on a
        // 540-pixel-wide stage gives 540.
        int stickyWidth = (int) (imageWidth / (float) getStage().getWidth() * 1080);
        int stickyHeight = (int) (imageHeight / (float) getStage().getHeight() * 1920);
        Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, stickyWidth, stickyHeight);
        // The bitmap is stored at that reference size under a new path, with a flag taken from
        // whether it has alpha.
        String path = cache.addBitmapWithFlag(scaled, FilePaths.newShapedImagePath(), scaled.hasAlpha());
        sticker.setImagePath(path);
        sticker.setOpacity(getOpacity());
        sticker.setMono(mono);
        sticker.setColorShader(colorShader);
        sticker.setImageFlag(masked ? 1 : 0);
        sticker.setBorderWidth(borderWidth);
        sticker.setBorderColor(borderColor);
        sticker.setMultiColor(multiColor);
        sticker.setMaskPathString(maskPath);
        baseSave(sticker);
        return sticker;
    }

    /**
     * Static accessor used by the dialog's inner classes.
     */
    public static int getPadding(StickyImageElement element){
        return element.padding;
    }

    // Debug dialog for entering the element's position and width by hand.
    public Runnable createPositionDialog(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                // Shows left and top of the image content (view edge plus stroke and padding) and
                // the width in screen units, and applies any edits.
                final ElementView elementView = getElementView();
                int strokeFix = elementView.getStrokeWidth();
                View view = elementView.getChildAt(0);
                // Captured now so that a changed width keeps the current aspect ratio.
                final float heightWidthRatio = view.getHeight() / (float) view.getWidth();
                final float ratio = (float) getStage().getWidth() / (float) ScreenUtils.getScreenWidth();
                ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.general_position_dialog_layout, null);
                final EditText leftEdit = (EditText) layout.findViewById(R.id.left_edit);
                final EditText topEdit = (EditText) layout.findViewById(R.id.top_edit);
                final EditText widthEdit = (EditText) layout.findViewById(R.id.width_edit);
                leftEdit.setText("" + (elementView.getLeft() + strokeFix + getPadding(StickyImageElement.this)));
                topEdit.setText("" + (elementView.getTop() + strokeFix + getPadding(StickyImageElement.this)));
                // Example: a 540-pixel stage on a 1080-pixel screen gives a ratio of 0.5, so a
                // 200-pixel view is shown as 400.
                int width = (int) (view.getWidth() / ratio);
                widthEdit.setText("" + width);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(layout);
                builder.setMessage("时间插件位置调整");
                builder.setView(layout);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String leftStr = leftEdit.getText().toString();
                        String topStr = topEdit.getText().toString();
                        String widthStr = widthEdit.getText().toString();
                        // If any field fails the number check, a toast is shown and nothing is
                        // changed.
                        if (!isNumber(leftStr) || !isNumber(topStr) || !isNumber(widthStr)) {
                            ToastHelper.getInstance().showToast(context, "请输入正确数字！！！", Toast.LENGTH_SHORT);
                            return;
                        }
                        // Padding is removed so the typed value refers to the view edge again.
                        final int newLeft = Integer.valueOf(leftStr) - getPadding(StickyImageElement.this);
                        final int newTop = Integer.valueOf(topStr) - getPadding(StickyImageElement.this);
                        final int halfHeight = getStage().getHeight() / 2;
                        final int halfWidth = getStage().getWidth() / 2;
                        final int newWidth = Integer.parseInt(widthStr);

                        boolean widthChanged = false;
                        // A resize happens only when the width was edited. The width is converted
                        // back to stage pixels, and padding is subtracted on both sides because
                        // setSize takes the content size; the height comes from the captured
                        // ratio.
                        if (width != newWidth) {
                            widthChanged = true;
                            int w = (int) (newWidth * ratio);
                            setSize(w - padding * 2, (int) (w * heightWidthRatio) - padding * 2);
                        }

                        // Offsets are measured from the stage center. The typed left minus the
                        // left edge of a centered view gives the shift. The 500 ms delay after a
                        // resize gives the new size time to be laid out before the half-sizes are
                        // read.
                        elementView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                elementView.setOffsetX(newLeft - (halfWidth - elementView.getHalfWidth()) - strokeFix);
                                elementView.setOffsetY(newTop - (halfHeight - elementView.getHalfHeight()) - strokeFix);
                            }
                        }, widthChanged ? 500 : 0);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        };
    }
}
