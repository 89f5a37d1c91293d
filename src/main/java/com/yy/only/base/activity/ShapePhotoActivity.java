/*
 * Lets the user crop a picture inside a shape mask and hands the result back to the calling
 * screen. onCreate uses post to wait until the crop view has been measured, then sets the crop
 * area, loads the input image and applies either a fixed SVG path from the intent or a default
 * one. The apply button stores the cropped bitmap in BitmapCache under a new random id and returns
 * that id, the theme id and the mask path string in the result. A failed decode or an empty crop
 * ends with RESULT_CANCELED.
 */
package com.yy.only.base.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.yy.only.base.R;
import com.yy.only.base.view.ShapeImageCropView;

import app.diy.element.BitmapCache;
import app.util.BitmapUtils;
import app.util.PathParser;
import app.util.SvgLoader;

import java.util.UUID;

public class ShapePhotoActivity extends BasicActivity {

    public ShapeImageCropView cropView;
    /**
     * The path string currently shaping the crop; it is returned to the caller as
     * EXTRA_MASK_PATH_STRING.
     */
    public String maskPath;

    /**
     * If the image cannot be decoded, the screen closes at once as cancelled instead of showing an
     * empty crop view.
     */
    public final void applyImageUri(Uri resultUri) {
        Bitmap bitmap = decodeUri(getContentResolver(), resultUri);
        if (bitmap != null) {
            cropView.setSourceBitmap(bitmap);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public final Bitmap cropBitmap() {
        return cropView.getCroppedBitmap(true);
    }

    /**
     * A null URI yields null without any decode attempt, which applyImageUri treats as failure.
     */
    public static Bitmap decodeUri(ContentResolver mContentResolver, Uri resultUri) {
        Bitmap bitmap = null;
        if (resultUri != null) {
            bitmap = BitmapUtils.decodeBitmap(mContentResolver, resultUri, false, true);
        }
        return bitmap;
    }

    public final void applyShapePath(String shapePath) {
        // Stored before parsing, so the string returned on apply is the same one that built the
        // crop path.
        this.maskPath = shapePath;
        RectF rectF = new RectF();
        Path path = PathParser.parse(maskPath, rectF);
        cropView.setShapePath(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 swaps in a newly picked image; other codes and cancelled results leave
        // the current image as it is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                applyImageUri(data.getData());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_template_generator);
        Intent data = getIntent();
        if (!data.getBooleanExtra("KEY_ALLOW_SELECT_SHAPE", true)) {
            // 隐藏剪形的底部按钮
            findViewById(R.id.choose_shape_view).setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(data.getStringExtra("KEY_FIX_SHAPE_SVG_STRING"))) {
            // 隐藏底部按钮
            findViewById(R.id.choose_shape_view).setVisibility(View.INVISIBLE);
        }
        View back = findViewById(R.id.back);
        View apply = findViewById(R.id.apply);
        cropView = (ShapeImageCropView) findViewById(R.id.image);

        // Posted so that it runs after layout; before that, getWidth and getHeight return 0 and
        // the crop area would be empty.
        cropView.post(new Runnable() {
            @Override
            public void run() {
                int width = cropView.getWidth();
                int height = cropView.getHeight();
                int titleHeight = getResources().getDimensionPixelSize(
                        R.dimen.shape_selector_top_bar_height);
                int bottomHeight = getResources().getDimensionPixelSize(
                        R.dimen.shape_selector_bottom_bar_height);
                // Crop area is the view minus both bars; for example, a 1080x1920 view with bars
                // of 144 and 240 gives Rect(0, 144, 1080, 1680).
                Rect rect = new Rect(0, titleHeight, width, height - bottomHeight);
                cropView.setCropArea(rect);
                String inputImageUri = getIntent().getStringExtra("input_image_uri");
                // The image is applied after the crop area is set, so it is placed within the
                // final bounds.
                applyImageUri(Uri.parse(inputImageUri));
                String shapeSvgString = getIntent().getStringExtra("KEY_FIX_SHAPE_SVG_STRING");
                // The default shape is loaded on every run, even when a fixed shape string is
                // provided.
                String defaultShapeSvgString = SvgLoader.load(getResources(), R.raw.svg_for_test00).getPathString();
                applyShapePath(TextUtils.isEmpty(shapeSvgString) ? defaultShapeSvgString : shapeSvgString);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = cropBitmap();
                if (bitmap != null) {
                    Intent intent = getIntent();

                    // The theme id is passed back unchanged, so the caller can match the result to
                    // its request.
                    String themeId = intent.getExtras().getString("KEY_THEME_ID");
                    String imageId = UUID.randomUUID().toString();

                    // Only the generated id travels in the result intent; the caller looks up the
                    // bitmap in BitmapCache using that id.
                    BitmapCache.getInstance().put(imageId, bitmap);

                    Bundle b = new Bundle();
                    b.putString("KEY_THEME_ID", themeId);
                    b.putString("KEY_IMAGE_ID", imageId);
                    b.putString("EXTRA_MASK_PATH_STRING", maskPath);
                    // The extras are added to the launching intent, so its original extras come
                    // back alongside the new keys.
                    intent.putExtras(b);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }

                finish();
            }
        });
    }

}
