/*
 * Lets the user crop, and optionally filter, a photo given by URI, then returns the result to the
 * caller through a bitmap cache key. onCreate inflates the layout and calls initCropView, which
 * decodes the photo into originalBitmap, sizes the crop view after its first layout, and wires the
 * apply, back and six filter buttons. Every filter reads originalBitmap on a background task and
 * swaps only the displayed source, so filters never stack. The apply button stores the cropped
 * bitmap in BitmapCache under a fresh UUID and puts only that id in the result intent.
 */
package com.yy.only.base.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.view.BackgroundImageCropView;

import app.install.ToastHelper;
import app.ui.settings.LoadingDialog2;
import app.util.AppNavigator;
import app.diy.element.BitmapCache;
import app.util.BitmapUtils;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;

import java.util.UUID;

public class AdjustPhotoActivity extends BasicActivity {

    /**
     * Created in initCropView and added to the layout container; every filter result and the final
     * crop go through it.
     */
    public BackgroundImageCropView cropView;
    /**
     * Unfiltered decode of the incoming photo; each filter reads this bitmap and deselecting a
     * filter restores it.
     */
    public Bitmap originalBitmap;

    /**
     * Non-null only while a filter task is running; set by showLoadingDialog and cleared by
     * dismissLoadingDialog.
     */
    public LoadingDialog2 loadingDialog;

    /**
     * uri 为空或无法解码出图片时返回 null
     */
    public Bitmap loadBitmap(ContentResolver contentResolver, String uriString) {
        Bitmap bitmap = null;
        // Both failure paths show a long toast before returning null, so callers only need to
        // check for null.
        if (!TextUtils.isEmpty(uriString)) {
            bitmap = BitmapUtils.decodeBitmap(contentResolver, Uri.parse(uriString), true, true);
            if (bitmap == null) {
                ToastHelper.getInstance().showToast(this, "no image for uri: " + uriString, Toast.LENGTH_LONG);
            }
        } else {
            ToastHelper.getInstance().showToast(this, "uri string is empty", Toast.LENGTH_LONG);
        }
        return bitmap;
    }

    /**
     * Must run after setContentView, because every view here is found by id in the inflated
     * layout.
     */
    public final void initCropView() {
        cropView = new BackgroundImageCropView(this);
        FrameLayout container = (FrameLayout) findViewById(R.id.background_crop_view_container);
        container.addView(cropView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String uri = getIntent().getExtras().getString("KEY_PHOTO_URI");

        // On a failed decode the activity ends as cancelled and returns before any listener is
        // attached, so the handlers below can rely on originalBitmap having been loaded.
        originalBitmap = loadBitmap(getContentResolver(), uri);
        if (originalBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // 输出尺寸按屏幕宽高比计算
        cropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes this run once; measured sizes are zero until the
                // first layout pass, which is why sizing waits for this callback.
                cropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                cropView.getMeasuredWidth();
                // The crop box height is the view height minus a 15 dp margin on top and bottom.
                // If the view is 1000 px tall and dpToPx(15) gives 45, the box is 1000 - 90 = 910
                // px. On a 1080 x 1920 screen the width is then 910 * 0.5625 = 511.875, truncated
                // to 511.
                int cropboxHeight = cropView.getMeasuredHeight() - ScreenUtils.dpToPx(15.0F) * 2;
                int width = (int) (cropboxHeight * ((float) ScreenUtils.getScreenWidth() / (float) ScreenUtils.getScreenHeight()));
                cropView.setSourceBitmap(originalBitmap);
                cropView.setOutputSize(width, cropboxHeight);
            }
        });

        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null crop falls through to RESULT_CANCELED below, so the caller never receives
                // a key without a cached bitmap.
                Bitmap bitmap = cropView.getCroppedBitmap(true);
                if (bitmap != null) {
                    int height = bitmap.getHeight();
                    // The cap is the smaller of the screen height and 1920. For example, on a 2340
                    // px screen a 2500 px result is scaled down to 1920. The width argument is
                    // Integer.MAX_VALUE, which leaves maxHeight as the only finite limit passed.
                    int maxHeight = Math.min(ScreenUtils.getScreenHeight(), 1920);
                    if (height > maxHeight) {
                        Log.v(AdjustPhotoActivity.class.getSimpleName(), "scale the result image to max limit size(1920): height(" + height + ")");
                        bitmap = BitmapUtils.scaleBitmap(bitmap, Integer.MAX_VALUE, maxHeight);
                    }
                    // A random UUID keys the bitmap in BitmapCache, and only this string travels
                    // in the intent; the caller must look the id up in the same cache.
                    String imageId = UUID.randomUUID().toString();
                    BitmapCache.getInstance().put(imageId, bitmap);
                    // The incoming intent is reused, so the result carries the caller's original
                    // extras, such as KEY_PHOTO_URI, plus KEY_IMAGE_ID.
                    Intent data = getIntent();
                    Bundle extras = new Bundle();
                    extras.putString("KEY_IMAGE_ID", imageId);
                    data.putExtras(extras);
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The six buttons form a toggle group. Tapping the selected one shows the unfiltered photo
        // again. Tapping another runs its filter on originalBitmap, and when the task finishes
        // only that button is selected.
        final View blurButton = findViewById(R.id.blur);
        final View saturateButton = findViewById(R.id.saturate);
        final View lomoButton = findViewById(R.id.lomo);
        final View skinButton = findViewById(R.id.skin);
        final View enhanceButton = findViewById(R.id.enhance);
        final View warmAutumnButton = findViewById(R.id.warm_autumn);

        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deselect path runs synchronously on the UI thread and needs no loading
                // dialog.
                if (blurButton.isSelected()) {
                    cropView.setSourceBitmap(originalBitmap);
                    blurButton.setSelected(false);
                } else {
                    if (originalBitmap != null) {
                        new AsyncTask<Bitmap, Void, Bitmap>() {
                            @Override
                            public Bitmap doInBackground(Bitmap... params) {
                                Bitmap src = params[0];
                                // The arguments 16 and 1 are passed as they stand; the
                                // application's base context is used rather than the activity.
                                return BitmapUtils.blur(BaseApplication
                                        .getInstance().getBaseContext(), src, 16, 1);
                            }

                            @Override
                            public void onPostExecute(Bitmap bitmap) {
                                // Selection state changes only once the task completes, so a
                                // button is never shown selected while its filtered image is still
                                // being computed.
                                cropView.setSourceBitmap(bitmap);
                                blurButton.setSelected(true);
                                saturateButton.setSelected(false);
                                lomoButton.setSelected(false);
                                skinButton.setSelected(false);
                                enhanceButton.setSelected(false);
                                warmAutumnButton.setSelected(false);

                                dismissLoadingDialog();
                            }
                        }.execute(originalBitmap);
                        // This is called after execute(), but onPostExecute is posted to the same
                        // UI thread that is running this click handler. It cannot dismiss the
                        // dialog before this call has set loadingDialog.
                        showLoadingDialog();
                    }
                }
            }
        });
        saturateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as blur: on deselect the original photo is restored and only this
                // button is cleared.
                if (saturateButton.isSelected()) {
                    cropView.setSourceBitmap(originalBitmap);
                    saturateButton.setSelected(false);
                } else {
                    if (originalBitmap != null) {
                        new AsyncTask<Bitmap, Void, Bitmap>() {
                            @Override
                            public Bitmap doInBackground(Bitmap... params) {
                                // The filter gets originalBitmap, not whatever the crop view
                                // currently shows, so switching from another filter starts from
                                // the unfiltered photo.
                                return BitmapUtils.saturate(params[0]);
                            }

                            @Override
                            public void onPostExecute(Bitmap bitmap) {
                                cropView.setSourceBitmap(bitmap);
                                blurButton.setSelected(false);
                                saturateButton.setSelected(true);
                                lomoButton.setSelected(false);
                                skinButton.setSelected(false);
                                enhanceButton.setSelected(false);
                                warmAutumnButton.setSelected(false);

                                dismissLoadingDialog();
                            }
                        }.execute(originalBitmap);
                        showLoadingDialog();
                    }
                }
            }
        });
        lomoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as blur, applying the lomo filter to originalBitmap.
                if (lomoButton.isSelected()) {
                    cropView.setSourceBitmap(originalBitmap);
                    lomoButton.setSelected(false);
                } else {
                    if (originalBitmap != null) {
                        new AsyncTask<Bitmap, Void, Bitmap>() {
                            @Override
                            public Bitmap doInBackground(Bitmap... params) {
                                return BitmapUtils.lomo(params[0]);
                            }

                            @Override
                            public void onPostExecute(Bitmap bitmap) {
                                cropView.setSourceBitmap(bitmap);
                                blurButton.setSelected(false);
                                saturateButton.setSelected(false);
                                lomoButton.setSelected(true);
                                skinButton.setSelected(false);
                                enhanceButton.setSelected(false);
                                warmAutumnButton.setSelected(false);

                                // Dismissing here also closes the dialog opened by the click that
                                // started this task.
                                dismissLoadingDialog();
                            }
                        }.execute(originalBitmap);
                        showLoadingDialog();
                    }
                }
            }
        });
        skinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern, applying the skin smoothing filter to originalBitmap.
                if (skinButton.isSelected()) {
                    cropView.setSourceBitmap(originalBitmap);
                    skinButton.setSelected(false);
                } else {
                    if (originalBitmap != null) {
                        new AsyncTask<Bitmap, Void, Bitmap>() {
                            @Override
                            public Bitmap doInBackground(Bitmap... params) {
                                return BitmapUtils.smoothSkin(params[0]);
                            }

                            @Override
                            public void onPostExecute(Bitmap bitmap) {
                                cropView.setSourceBitmap(bitmap);
                                blurButton.setSelected(false);
                                saturateButton.setSelected(false);
                                lomoButton.setSelected(false);
                                skinButton.setSelected(true);
                                enhanceButton.setSelected(false);
                                warmAutumnButton.setSelected(false);

                                dismissLoadingDialog();
                            }
                        }.execute(originalBitmap);
                        showLoadingDialog();
                    }
                }
            }
        });
        enhanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern, applying the enhance filter to originalBitmap.
                if (enhanceButton.isSelected()) {
                    cropView.setSourceBitmap(originalBitmap);
                    enhanceButton.setSelected(false);
                } else {
                    if (originalBitmap != null) {
                        new AsyncTask<Bitmap, Void, Bitmap>() {
                            @Override
                            public Bitmap doInBackground(Bitmap... params) {
                                return BitmapUtils.enhance(params[0]);
                            }

                            @Override
                            public void onPostExecute(Bitmap bitmap) {
                                cropView.setSourceBitmap(bitmap);
                                blurButton.setSelected(false);
                                saturateButton.setSelected(false);
                                lomoButton.setSelected(false);
                                skinButton.setSelected(false);
                                enhanceButton.setSelected(true);
                                warmAutumnButton.setSelected(false);

                                dismissLoadingDialog();
                            }
                        }.execute(originalBitmap);
                        showLoadingDialog();
                    }
                }
            }
        });
        warmAutumnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern, applying the warm autumn filter to originalBitmap.
                if (warmAutumnButton.isSelected()) {
                    cropView.setSourceBitmap(originalBitmap);
                    warmAutumnButton.setSelected(false);
                } else {
                    if (originalBitmap != null) {
                        new AsyncTask<Bitmap, Void, Bitmap>() {

                            @Override
                            public Bitmap doInBackground(Bitmap... params) {
                                return BitmapUtils.warmAutumn(params[0]);
                            }

                            @Override
                            public void onPostExecute(Bitmap bitmap) {
                                cropView.setSourceBitmap(bitmap);
                                blurButton.setSelected(false);
                                saturateButton.setSelected(false);
                                lomoButton.setSelected(false);
                                skinButton.setSelected(false);
                                enhanceButton.setSelected(false);
                                warmAutumnButton.setSelected(true);
                                dismissLoadingDialog();
                            }
                        }.execute(originalBitmap);
                        showLoadingDialog();
                    }
                }
            }
        });

        // The extra defaults to true, so filters show unless the caller passes false. INVISIBLE
        // hides the button zone but keeps its layout space, so the crop view's size does not
        // change.
        if (!getIntent().getBooleanExtra("KEY_ALLOW_IMAGE_FILTER", true)) {
            findViewById(R.id.adjust_photo_button_zone).setVisibility(View.INVISIBLE);
        }
    }

    public final void dismissLoadingDialog() {
        // Clearing the field makes repeated calls no-ops, so every task completion can call this
        // unconditionally.
        if (loadingDialog != null) {
            AppNavigator.dismissSafely(loadingDialog);
            loadingDialog = null;
        }
    }

    public final void showLoadingDialog() {
        loadingDialog = new LoadingDialog2(this);
        // Taps outside the dialog do not dismiss it while a filter is being computed.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initCropView looks up the container and buttons.
        setContentView(R.layout.adjust_photo_view);
        initCropView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void applyStatusBarColor() {
        // Overrides the base class method so this screen's status bar uses the adjust-photo color
        // resource.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.adjust_photo_statusbar_color));
    }
}
