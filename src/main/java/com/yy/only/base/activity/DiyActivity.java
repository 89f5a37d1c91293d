/*
 * Runs the theme DIY editing screen. onCreate reads the theme and wallpaper ids from the launching
 * intent, pre-sets a cancelled result, and measures the decor view to screen size. It then builds
 * a Stage sized to the stage container, and restores either a saved theme (loaded on an IO thread)
 * or a wallpaper stage (loaded at once). When loading ends, an editor chosen from the intent is
 * installed, and it drives the menu panel through showMenuView and hideMenu. Saving writes the
 * stage under a fresh id, registers it, optionally applies it or sets the desktop wallpaper, and
 * finishes.
 */
package com.yy.only.base.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;

import app.ui.settings.LoadingDialog2;
import app.ui.OptionDialog;
import app.diy.menu2.DiyEditor;
import app.main.lib.base.editor.FreeModeEditor;
import app.diy.menu2.ToolbarController;
import app.diy.element.BackgroundElement;
import app.diy.element.Stage;
import app.install.ThemeManager;
import app.install.ToastHelper;
import app.report.EventReporter;
import app.report.ThemeEventReporter;
import app.share.WeChatShare;
import app.theme.install.ThemeInstaller;
import app.util.AlertDialogBuilder;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.BitmapUtils;
import app.util.DiskImageStorage;
import app.util.FilePaths;
import app.util.ScreenUtils;
import app.util.TypefaceManager;

import java.util.HashSet;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DiyActivity extends BaseDiyActivity {

    /**
     * Created by showSaveDialog, lazily from generateWallpaper; onDestroy cancels its pending
     * requests.
     */
    public WeChatShare imageSaver;

    /**
     * Blurred render of the background element. applyBackgroundColor sets it, and both the stage
     * backdrop and the panel's drawable paint it; it is kept as is when no background element
     * exists.
     */
    public Bitmap blurredBitmap;

    /**
     * Set true only after saveTheme's post-execute step; finishEditing and onBackPressed use it to
     * report a save made in this session.
     */
    public boolean themeModified = false;

    /**
     * Set in onCreate; finishEditing reports the elapsed time since it as KEY_DIY_DURATION.
     */
    public long startTime;

    public RelativeLayout stageBackgroundBlur;

    public FrameLayout stageContainer;

    public FrameLayout mainMenu;

    /**
     * Overlay that swallows all touches while a save runs; onBackPressed does nothing while it is
     * visible.
     */
    public FrameLayout savingProgress;

    public ImageView useButton;

    public View freeModeButton;

    public View backButton;

    /**
     * Menu container; getMenuContainer and getMenuLayout both return it, and the animators resize
     * it.
     */
    public FrameLayout panel;

    /**
     * expandAnimator and collapseAnimator each cancel and clear the other before starting, so two
     * animations never write the panel height at once; each clears its own field on end.
     */
    public ValueAnimator expandAnimator;

    public ValueAnimator collapseAnimator;

    public DiyEditor editor;

    public LoadingDialog2 blockingDialog;

    public LoadingDialog2 waitDialog;

    public Stage stageView;

    /**
     * Id the stage is saved under. A new theme gets a random UUID in initTheme, and every
     * saveTheme call replaces it with another.
     */
    public String themeId;

    /**
     * Id the caller passed in, returned unchanged as KEY_ORIGINAL_THEME_ID even after saves change
     * themeId.
     */
    public String originalThemeId;

    /**
     * Generated once by generateWallpaper and reused, so later case images use the same cache
     * path.
     */
    public String imageId;

    public boolean isNewTheme = false;

    @Override
    public FrameLayout getContentLayout() {
        return mainMenu;
    }

    /**
     * True only for a non-empty id equal to neither placeholder; e.g. "NEW_THEME_ID" gives false.
     * saveTheme uses it so it never removes files for a placeholder id.
     */
    public static boolean isValidThemeId(String themeId) {
        return !TextUtils.isEmpty(themeId) && themeId.compareTo("NO_THEME_ID") != 0 && themeId.compareTo("NEW_THEME_ID") != 0;
    }

    /**
     * Reports the event, then calls switchEditor(false), which installs a ToolbarController.
     */
    public final void switchToFreeEditMode() {
        EventReporter.reportEvent("switch_to_free_edit_mode");
        switchEditor(false);
    }

    @Override
    public String getThemeId() {
        return themeId;
    }

    @Override
    public void hideMenu() {
        // Starts from the panel's current height, so a collapse that interrupts an expand
        // continues from the partly expanded size.
        final int height = getMenuContainer().getHeight();
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
        if (collapseAnimator == null) {
            collapseAnimator = ValueAnimator.ofInt(height, 0);
            collapseAnimator.setInterpolator(new DecelerateInterpolator(2f));
            collapseAnimator.setDuration(300);
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated value into the layout height and requests
                    // layout, so the panel really resizes rather than being scaled.
                    getMenuContainer().getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    getMenuContainer().requestLayout();
                }
            });
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // Once at height 0 the menu views are dropped; the panel stays VISIBLE at zero
                    // height so the next showMenuView can grow it from there.
                    getMenuContainer().removeAllViews();
                    getMenuContainer().setVisibility(View.VISIBLE);

                    collapseAnimator = null;
                }

            });
        }
        collapseAnimator.start();
    }

    @Override
    public void setMenuContainer(FrameLayout panel) {
        // The touch listener returns true for every event, so touches on empty panel area are
        // consumed by the panel.
        this.panel = panel;
        if (this.panel != null) {
            this.panel.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void showMenuView(final View view, int viewHeight) {
        // The view is added with these params, which keep the requested height even when
        // WRAP_CONTENT is resolved below.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        // For WRAP_CONTENT the view is measured at the panel's exact width with an unbounded
        // height to get a pixel height the animation can target; (1 << 30) - 1 is the largest size
        // a MeasureSpec can carry.
        if (viewHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            view.measure(View.MeasureSpec.makeMeasureSpec(getMenuContainer().getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.UNSPECIFIED));
            viewHeight = view.getMeasuredHeight();
        }
        // Target panel height is the menu view plus the editor's main menu; e.g. a 400 px view
        // with a 120 px main menu expands the panel to 520 px.
        final int totalHeight = viewHeight + editor.getMainMenuHeight();

        final int height = getMenuContainer().getHeight();
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
            collapseAnimator = null;
        }
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofInt(height, totalHeight);
            expandAnimator.setInterpolator(new DecelerateInterpolator(2f));
            expandAnimator.setDuration(300);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    getMenuContainer().getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    getMenuContainer().requestLayout();
                }
            });
            expandAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    expandAnimator = null;
                }

            });
        }

        // Content is swapped before the animation starts, so the new menu grows into view as the
        // panel expands.
        getMenuContainer().removeAllViews();
        getMenuContainer().addView(view, params);
        getMenuContainer().setVisibility(View.VISIBLE);

        expandAnimator.start();
    }

    public final void dismissWaitDialog() {
        // Dismisses only a showing dialog, then clears the field so the next showWaitDialog builds
        // a new one.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Paints the background element into a bitmap the size of stageBackgroundBlur, blurs it with
     * BitmapUtils.blur, and uses it as the stage backdrop. The panel gets a custom drawable that
     * draws the same blur, the given color over it, and a shadow strip along its top. switchEditor
     * calls it with the new editor's menu color.
     */
    public void applyBackgroundColor(final int color) {
        if (getStage() == null) {
            return;
        }
        // Ratio between 320 and the stage container's measured height, which onCreate's decor
        // measure makes available. E.g. a 1280 px container gives 0.25, so a 320 px high blurred
        // bitmap is drawn 1280 px high.
        final float scale = 320f / stageContainer.getMeasuredHeight();

        BackgroundElement be = getStage().findBackgroundElement();
        if (be != null) {
            final int width = stageBackgroundBlur.getMeasuredWidth();
            final int height = stageBackgroundBlur.getMeasuredHeight();
            // RGB_565 has no alpha channel and uses half the memory of ARGB_8888.
            Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas();
            canvas.setBitmap(background);
            be.draw(canvas, width, height);
            // Detaches the bitmap so the canvas no longer draws into it before it is blurred.
            canvas.setBitmap(null);
            blurredBitmap = BitmapUtils.blur(this, background, 16);
        }

        stageBackgroundBlur.setBackgroundDrawable(new BitmapDrawable(getResources(), blurredBitmap));

        panel.setBackgroundDrawable(new Drawable() {
            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void draw(Canvas canvas) {
                // The shadow drawable is loaded on every draw; its intrinsic height is the height
                // of the top strip.
                BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.menu_view_shadow_top);
                int shadowHeight = bd.getIntrinsicHeight();

                Rect r = getBounds();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas.save();
                // Clipping below the shadow strip keeps the blurred image out of the strip's area.
                canvas.clipRect(new Rect(r.left, r.top + shadowHeight, r.right,
                        r.bottom));

                // bottom-align the blurred stage background below the shadow strip
                canvas.translate(0, r.height() - shadowHeight - (int)(blurredBitmap.getHeight() / scale));
                // Source is the whole bitmap and the destination spans the panel width. E.g. with
                // a 520 px panel, a 10 px shadow and a 1280 px drawn height, the translate is 520
                // - 10 - 1280 = -770, so only the bottom 510 px of the image show.
                canvas.drawBitmap(blurredBitmap, new Rect(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight()),
                        new Rect(0, 0, r.width(), (int)(blurredBitmap.getHeight() / scale)), paint);
                canvas.restore();

                // The menu color is painted over the blur below the strip; any alpha in the color
                // decides how much blur shows through.
                paint.setColor(color);
                canvas.drawRect(r.left, r.top + shadowHeight, r.right, r.bottom,
                        paint);

                // The shadow is tiled across the full width at its intrinsic height, above the
                // clipped area.
                bd.setTileModeX(Shader.TileMode.REPEAT);
                bd.setBounds(r.left, r.top, r.right,
                        r.top + shadowHeight);
                bd.draw(canvas);

            }
        });
    }

    public final void showWaitDialog() {
        // Reuses a live dialog; touching outside it does not cancel it.
        if (waitDialog == null) {
            waitDialog = new LoadingDialog2(this);
        }
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
    }

    public final void dismissBlockingDialog() {
        if (blockingDialog != null && blockingDialog.isShowing()) {
            blockingDialog.dismiss();
            blockingDialog = null;
        }
    }

    public final void hideSavingProgress() {
        savingProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reports an applied theme under the current themeId but does not finish; callers finish
     * themselves.
     */
    public final void setAppliedResult() {
        Intent intent = getIntent();
        intent.putExtra("KEY_THEME_MODIFIED", themeModified);
        intent.putExtra("KEY_THEME_APPLIED", true);
        intent.putExtra("KEY_THEME_ID", themeId);
        setResult(RESULT_OK, intent);
    }

    /**
     * The new theme id and the editing time are added only after a save in this session; the
     * activity then closes.
     */
    public final void finishEditing() {
        Intent intent = getIntent();
        intent.putExtra("KEY_THEME_MODIFIED", themeModified);
        intent.putExtra("KEY_THEME_APPLIED", false);
        if (themeModified) {
            intent.putExtra("KEY_THEME_ID", stageView.getThemeId());
            intent.putExtra("KEY_DIY_DURATION", System.currentTimeMillis() - startTime);
        }
        intent.putExtra("KEY_ORIGINAL_THEME_ID", originalThemeId);
        setResult(RESULT_OK, intent);
        finish();
    }

    public View getUseButton() {
        return useButton;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getFreeModeButton() {
        return freeModeButton;
    }

    /**
     * True installs a FreeModeEditor and false a ToolbarController; the old editor is detached
     * first so two editors are never attached at once.
     */
    public final void switchEditor(boolean simpleType) {
        if (editor != null) {
            editor.detachActivity();
        }
        if (simpleType) {
            editor = new FreeModeEditor(this);
        } else {
            editor = new ToolbarController(this);
        }
        editor.setUp();
        applyBackgroundColor(editor.getMenuBackgroundColor());

    }

    public final void showSaveDialog() {
        // Each call replaces the sharer. The listener shows the wait dialog before sharing,
        // dismisses it on launch or on any message, and toasts only non-empty messages.
        imageSaver = new WeChatShare(this);
        imageSaver.setListener(new WeChatShare.ShareListener() {

            @Override
            public void onBeforeShare() {
                showWaitDialog();
            }

            @Override
            public void onLaunch() {
                dismissWaitDialog();
            }

            @Override
            public void onMessage(String message) {
                dismissWaitDialog();
                if (!TextUtils.isEmpty(message)) {
                    ToastHelper.getInstance().showToast(DiyActivity.this, message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * An empty id or "NEW_THEME_ID" makes a new theme with a random UUID; any other id,
     * "NO_THEME_ID" included, goes to loadStage. The Stage takes the container's measured size, so
     * this must run after the decor measure in onCreate.
     */
    public final void initTheme(String wallpaperId) {
        if (TextUtils.isEmpty(themeId) || themeId.equals("NEW_THEME_ID")) {
            isNewTheme = true;
            this.themeId = UUID.randomUUID().toString();
        } else {
            isNewTheme = false;
        }
        stageView = new Stage(this, stageContainer.getMeasuredWidth(), stageContainer.getMeasuredHeight());
        if (isNewTheme) {
            ThemeEventReporter.getInstance().reportCreate(this, themeId);
        }
        stageView.setThemeId(this.themeId);
        stageView.setState(0);
        stageContainer.addView(stageView.getContainer());
        if (isNewTheme) {
            // New themes load a wallpaper stage, with "NO_THEME_ID" passed when the intent gave no
            // wallpaper id.
            if (wallpaperId != null) {
                loadWallpaperStage(wallpaperId);
            } else {
                loadWallpaperStage("NO_THEME_ID");
            }
        } else {
            loadStage();
        }
    }

    /**
     * Uses the view fields, so it must run after bindViews.
     */
    public void bindListeners() {
        stageBackgroundBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.cancelIdleAction();
                }
            }
        });
        // The empty listener makes the container clickable, so it consumes taps itself.
        stageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the examine switch on, the only option saves the stage without applying it
                // and sets the desktop wallpaper.
                boolean isExamine = ConfigManager.getInstance().getExamineSwitch();
                if (isExamine) {
                    OptionDialog.Builder builder = new OptionDialog.Builder(DiyActivity.this);
                    builder.addOption("应用为桌面壁纸");
                    builder.setOptionListener(new OptionDialog.OptionListener() {

                        @Override
                        public void onOptionSelected(String item, int position) {
                            if (position == 0) {
                                saveTheme(false, false, true);
                            }
                        }
                    });
                    builder.create().show();
                } else {
                    boolean phoneCaseApplyMenuSwitch = ConfigManager.getInstance().isPhoneCaseApplyMenuSwitch();

                    OptionDialog.Builder builder = new OptionDialog.Builder(DiyActivity.this);
                    builder.addOption(getString(R.string.apply_for_lock_wallpaper));
                    builder.addOption(getString(R.string.apply_for_lock_and_desktop_wallpaper));
                    // A null item (phone-case item disabled) is left out, so position 2 only
                    // exists, and means generating the case image, when the item is shown.
                    builder.addOption(phoneCaseApplyMenuSwitch ? getString(R.string.apply_for_custom_phone_case) : null);
                    builder.setOptionListener(new OptionDialog.OptionListener() {

                        @Override
                        public void onOptionSelected(String item, int position) {
                            // Option 1 asks exitDiy to also set the desktop wallpaper; for an
                            // unmodified existing theme exitDiy applies it without saving and
                            // ignores that flag.
                            if (position == 0) {
                                exitDiy(false);
                            } else if (position == 1) {
                                exitDiy(true);
                            } else if (position == 2) {
                                generateWallpaper();
                                EventReporter.reportDiyApplyMenuClick();
                            }
                        }
                    });
                    builder.create().show();
                }
            }
        });
        freeModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToFreeEditMode();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Looks up the layout's views; the saving overlay starts hidden and consumes every touch once
     * shown.
     */
    public final void bindViews() {
        stageBackgroundBlur = (RelativeLayout)findViewById(R.id.stage_background_blur);
        stageContainer = (FrameLayout)findViewById(R.id.stage_container);
        mainMenu = (FrameLayout)findViewById(R.id.main_menu);
        useButton = (ImageView)findViewById(R.id.diy_use_btn);
        freeModeButton = findViewById(R.id.diy_free_mode);
        backButton = findViewById(R.id.back_button);
        savingProgress = (FrameLayout)findViewById(R.id.saving_progress);
        savingProgress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        savingProgress.setVisibility(View.INVISIBLE);
    }

    public boolean isNewTheme() {
        return isNewTheme;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (editor != null) {
            // Results go only to the editor and are dropped before one is installed.
            editor.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: a running save blocks back, the editor can consume it, unsaved stage
        // changes prompt a dialog, and a session that already saved leaves through finishEditing
        // so the caller gets the new id.
        if (savingProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        if (editor != null && editor.handleBackPressed()) {
            return;
        }

        if (getStage() != null && getStage().isModified()) {
            showSaveConfirmDialog();
        } else {
            if (themeModified) {
                finishEditing();
            } else {
                // Nothing saved, so the RESULT_CANCELED set in onCreate is what the caller
                // receives.
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Both start from the same extra; only themeId changes on later saves.
        originalThemeId = intent.getStringExtra("KEY_THEME_ID");
        themeId = intent.getStringExtra("KEY_THEME_ID");
        String wallpaperId = intent.getStringExtra("KEY_WALLPAPER_ID");

        themeModified = false;
        startTime = System.currentTimeMillis();

        // Pre-sets a cancelled result so that leaving without saving still returns these flags.
        intent.putExtra("KEY_ORIGINAL_THEME_ID", originalThemeId);
        intent.putExtra("KEY_THEME_MODIFIED", themeModified);
        intent.putExtra("KEY_THEME_APPLIED", false);
        setResult(RESULT_CANCELED, intent);

        setContentView(R.layout.diy_editor);

        bindViews();
        bindListeners();

        // Measuring the decor view at screen size gives the views measured sizes before any layout
        // pass, which initTheme and applyBackgroundColor rely on.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), View.MeasureSpec.EXACTLY);
        DiyActivity.this.getWindow().getDecorView().measure(widthSpec, heightSpec);
        initTheme(wallpaperId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the stage, detaches the editor and cancels share requests, each only if it was
        // created.
        if (stageView != null) {
            stageView.release();
        }

        if (editor != null) {
            editor.detachActivity();
        }

        if (imageSaver != null) {
            imageSaver.cancelRequests();
        }

    }

    /**
     * The Observable has no scheduler, so the thumbnail capture and file write run on the calling
     * thread. On success the image id is shared through imageSaver, created on first use; on
     * failure the error message is toasted and the wait dialog dismissed.
     */
    public final void generateWallpaper() {
        showWaitDialog();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if (TextUtils.isEmpty(imageId)) {
                    imageId = UUID.randomUUID().toString();
                }
                String path = FilePaths.getCaseCachePath(imageId);
                if (BitmapUtils.saveBitmap(stageView.captureThumbnail(), path, false)) {
                    subscriber.onNext(imageId);
                } else {
                    subscriber.onError(new Throwable("生成图片失败"));
                }
            }
        }).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastHelper.getInstance().showToast(DiyActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                dismissWaitDialog();
            }

            @Override
            public void onNext(String imageId) {
                if (imageSaver == null) {
                    showSaveDialog();
                }
                // On this path the wait dialog is dismissed by the share listener's onLaunch or
                // onMessage callbacks.
                imageSaver.shareTheme(imageId);
            }
        });
    }

    /**
     * Does nothing while an element is being dragged on the stage. An existing, unmodified theme is
     * applied as is without saving. New or modified stages are saved and then applied.
     * waralperOnly additionally sets the desktop wallpaper after saving.
     */
    public final void exitDiy(boolean waralperOnly) {
        if (editor != null && editor.isDragging) {
            return;
        }
        if (editor != null) {
            // The editor is told to finish before the stage's modified state is read.
            editor.finishWithResult();
        }
        if (!getStage().isModified() && !isNewTheme) {
            ThemeManager.applyTheme(stageView.getThemeId());
            setAppliedResult();
            finish();
        } else {
            saveTheme(false, true, waralperOnly);
        }
    }

    public final void initEditorFromIntent() {
        Intent intent = getIntent();
        // Missing extra defaults to false, which gives the toolbar editor.
        boolean simpleType = intent.getBooleanExtra("KEY_SIMPLE_DIY_TYPE", false);
        switchEditor(simpleType);
    }

    /**
     * Loads the theme model on an IO thread and retries up to 5 more times if loading or
     * getStageModel throws; the result is restored on the main thread. The blocking dialog is
     * shown on subscribe, and on success or failure it is dismissed and the editor is built.
     * Errors are dropped, leaving the stage empty.
     */
    public final void loadStage() {

        Observable.just(themeId).map(new Func1<String, StageModel>() {

            @Override
            public StageModel call(String id) {
                ThemeModel model = ThemeManager.getInstance().loadThemeById(id);
                return model.getStageModel();
            }
        }).retry(5L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {

            @Override
            public void call() {
                showBlockingDialogNow();
            }
        }).doOnTerminate(new Action0() {

            @Override
            public void call() {
                dismissBlockingDialog();
                initEditorFromIntent();

            }
        }).subscribe(new Action1<StageModel>() {

            @Override
            public void call(StageModel model) {
                // Images are resolved from the current theme's directory.
                BitmapLoader loader = new BitmapLoader(FilePaths.getThemeDir(themeId));
                stageView.restoreFromModel(model, loader);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable e) {
            }
        });
    }

    public final void loadWallpaperStage(String wallpaperId) {
        // Restores at once on the calling thread, so the editor can be built right after.
        stageView.restoreTheme(wallpaperId);
        initEditorFromIntent();
    }

    /**
     * Writes the stage under a new UUID rather than the old id. The old background path is
     * captured before the id changes, stage images go into a disk-backed cache, and the save
     * overlay covers the screen. In the background, images are written, then old files are removed
     * unless saveAs is set; the main thread then registers the theme, applies or sets wallpaper as
     * asked, and finishes.
     */
    public void saveTheme(boolean saveAs, final boolean applyAfterSaved, final boolean waralperOnly) {
        if (editor != null) {
            editor.resetSelection();
        }

        final String oldThemeId = themeId;
        // With saveAs true the old theme's files stay, as showSaveConfirmDialog asks when the
        // edited theme is the one currently applied.
        final boolean deleteOldTheme = !saveAs;
        final String srcBkgPath = FilePaths.getThemeBkgPath(oldThemeId);
        themeId = UUID.randomUUID().toString();
        stageView.setThemeId(themeId);

        FilePaths.deleteRecursively(FilePaths.getShapedImageDir(themeId));
        FilePaths.createThemeDirs(themeId);

        // A background that is not a custom image is handed the old theme's background path to
        // reuse.
        if (!stageView.findBackgroundElement().isCustomImage()) {
            stageView.reuseBackground(srcBkgPath);
        }

        final BitmapCache2 dst = new BitmapCache2(new DiskImageStorage(FilePaths.getThemeDir(themeId)));
        // Filled by stageView.save; each code point gets TypefaceManager.ensureFallbackCopy in the
        // background step.
        final HashSet<Integer> codePoints = new HashSet<Integer>();
        final StageModel stageModel = (StageModel)stageView.save(dst, codePoints);
        stageView.saveSnapshot(dst);
        showSavingProgress();

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... v) {
                // The old theme's files are removed only after the new files are written.
                dst.saveAll();
                if (deleteOldTheme && isValidThemeId(oldThemeId)) {
                    ThemeInstaller.removeThemeFiles(oldThemeId);
                }

                for (int c : codePoints) {
                    TypefaceManager.getInstance(DiyActivity.this).ensureFallbackCopy(c);
                }
                return null;

            }

            @Override
            public void onPostExecute(Void result) {
                // Runs on the main thread after the background step, registering the saved model
                // and its id with the theme managers.
                app.theme.ThemeManager.updateTheme(ThemeManager.getInstance().createTheme(stageModel, stageView.getThemeId()));
                ThemeManager.getInstance().addThemeId(stageView.getThemeId());

                themeModified = true;

                // Only an applied save sets the applied result; the activity finishes either way.
                if (applyAfterSaved) {
                    ThemeManager.applyTheme(stageView.getThemeId());
                    setAppliedResult();
                }
                if (waralperOnly) {
                    setDesktopWallpaper(stageView.getThemeId());
                }
                hideSavingProgress();

                finish();
            }
        }.execute();
    }

    /**
     * The Observable has no scheduler, so the work runs on the calling thread. It reloads the
     * saved theme by id, renders its elements to a bitmap, sets that as the wallpaper, and toasts
     * success or failure; a missing theme passes a null model to the renderer.
     */
    public final void setDesktopWallpaper(final String themeId) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                BitmapLoader loader = new BitmapLoader(FilePaths.getThemeDir(themeId));
                ThemeModel themeModel = ThemeManager.getInstance().loadThemeById(themeId);
                StageModel model = (themeModel == null) ? null : themeModel.getStageModel();
                Bitmap bitmap = Stage.renderElementsBitmap(DiyActivity.this, model, loader);
                boolean result = BitmapUtils.setAsWallpaper(bitmap);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                if (result) {
                    ToastHelper.getInstance().showResToast(DiyActivity.this, R.string.set_desktop_wallpaper_succeed, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.getInstance().showResToast(DiyActivity.this, R.string.set_desktop_wallpaper_fail, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public FrameLayout getMenuLayout() {
        return panel;
    }

    /**
     * "Give up" leaves through finishEditing, so an earlier save is still reported. "Save" saves
     * without applying; e.g. if the applied id equals themeId, saveAs is true and the applied
     * theme's files are kept.
     */
    public final void showSaveConfirmDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.save_theme_tips));
        builder.setNegativeButton(getString(R.string.giveup), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishEditing();
            }
        });
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boolean isTheAppUsingTheme = false;
                String appliedThemeId = ThemeManager.getAppliedThemeId();
                if (appliedThemeId.compareTo("NO_THEME_ID") != 0 && appliedThemeId.compareTo(themeId) == 0) {
                    isTheAppUsingTheme = true;
                }
                saveTheme(isTheAppUsingTheme, false, false);
            }
        });
        builder.setButtonStyle(1);
        builder.create().show();
    }

    @Override
    public FrameLayout getMenuContainer() {
        return panel;
    }

    /**
     * Builds a new non-cancelable dialog each call and replaces the field.
     */
    public final void showBlockingDialogNow() {
        blockingDialog = new LoadingDialog2(this);
        blockingDialog.setCancelable(false);
        blockingDialog.show();
    }

    @Override
    public Stage getStage() {
        return stageView;
    }

    /**
     * Shows the overlay that blocks touches and back while saveTheme runs.
     */
    public final void showSavingProgress() {
        savingProgress.setVisibility(View.VISIBLE);
    }

}
