/*
 * Loads the theme named by the launching intent, rebuilds its stage on screen and walks the user
 * through setting that stage's lock password. onCreate sets a CANCELED result, shows a loading
 * dialog and starts the restore task. The task's onPostExecute adds the stage view, attaches a
 * ShadeElement and then initHintView, which finds the lock element, places a hint label and picks
 * the starting step. The shared step field drives both the hint text and onPasswordEntered: -1
 * before setup, 0 for the first entry, 1 for confirmation. Only a confirmed entry stores the
 * password and turns the result to OK.
 */
package com.yy.only.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.diy.ElementView;
import com.yy.only.base.diy.ElementViewContainer;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;

import app.diy.element.ShadeElement;
import app.diy.element.Stage;
import app.diy.element.lock.DragLockElement;
import app.diy.element.lock.ImagePasswordLockElement;
import app.diy.element.lock.LockElement;
import app.diy.element.lock.PasswordListener;
import app.diy.element.lock.PatternLockElement;
import app.diy.element.lock.TextPasswordElement;
import app.diy.element.lock.TextSlideElement;
import app.install.ThemeManager;
import app.report.ThemeEventReporter;
import app.ui.settings.LoadingDialog2;
import app.util.BitmapLoader;
import app.util.FilePaths;
import app.util.PasswordUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;

public class PasswordSettingActivity extends BasicActivity implements PasswordListener {

    public FrameLayout container;
    public ThemeModel theme;
    public Stage stageHost;
    public ShadeElement loadCallback;
    public LockElement element;
    public TextView hintView;
    public int step = -1;
    public String firstPassword = "";

    public String themeId;
    public LoadingDialog2 loadingDialog;

    public boolean pendingResume = false;

    public PasswordSettingActivity() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The result starts as CANCELED, so leaving or finishing early reports a cancel; only
        // onPasswordEntered changes it to OK.
        setResult(RESULT_CANCELED, intent);
        container = new FrameLayout(this);
        container.setBackgroundColor(Color.argb(200, 0, 0, 0));
        setContentView(container);

        // Assumes the launching intent carries extras; the theme id is read from them without a
        // null check.
        themeId = intent.getExtras().getString("KEY_THEME_ID");
        String reason = intent.getExtras().getString("REASON");
        theme = ThemeManager.getInstance().loadThemeById(themeId);
        // With no theme or no stage model the activity closes before any stage is built, keeping
        // the CANCELED result.
        if (theme == null || theme.getStageModel() == null) {
            finish();
            return;
        }
        StageModel stageModel = theme.getStageModel();
        stageHost = new Stage(this, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        stageHost.setThemeId(themeId);
        stageHost.setState(2);

        // Showing the dialog after execute is fine because onPostExecute is delivered on the main
        // thread, so it runs only after onCreate has returned.
        createRestoreTask().execute(stageModel);
        showLoadingDialog(getString(R.string.loading_theme_resources));

        // The apply event is reported for any reason other than REASON_RESET, including a missing
        // reason.
        if (! "REASON_RESET".equals(reason)) {
            ThemeEventReporter.getInstance().reportApply(this, themeId);
        }
    }

    @Override
    public void onDestroy() {
        Log.i("PasswordSettingActivity", "onDestroy");
        dismissLoadingDialog();
        super.onDestroy();
        // Dropping the listener stops the lock element calling back into this activity. Nulling
        // stageHost also makes a restore that finishes after destruction skip its stage work.
        if (element != null) {
            element.setListener(null);
            element = null;
        }
        if (stageHost != null) {
            stageHost.release();
            stageHost = null;
        }
    }

    @Override
    public void onStop() {
        Log.i("PasswordSettingActivity", "onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingResume) {
            pendingResume = false;
        }
    }

    /**
     * Each call builds a new non-cancelable dialog, so the user cannot dismiss it during loading;
     * only the newest instance is kept for dismissLoadingDialog.
     */
    public final void showLoadingDialog(String title) {
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public static void runDismissDialog(PasswordSettingActivity password) {
        password.dismissLoadingDialog();
    }

    /**
     * Chooses the hint from the element type; for types 36, 37 and 32 step 0 gives the set text
     * and any other step gives the confirm text. With no element or an unlisted type the hint is
     * empty.
     */
    public final String getHintText() {
        String hintText = "";
        if (element != null) {
            int type = element.getElementType();
            switch (type) {
                case 4:
                    hintText = getString(R.string.slide_to_unlock_tips);
                    break;
                case 35:
                    hintText = getString(R.string.free_slide_to_unlock_tips);
                    break;
                case 36:
                case 37:
                    if (step == 0) {
                        hintText = getString(R.string.set_password_lock_password_tips);
                    } else {
                        hintText = getString(R.string.comfirm_password_lock_password_tips);
                    }
                    break;
                case 32:
                    if (step == 0) {
                        hintText = getString(R.string.set_pattern_lock_tips);
                    } else {
                        hintText = getString(R.string.confirm_pattern_lock_tips);
                    }
                    break;
                case 38:
                    hintText = getString(R.string.drag_to_unlock_screen);
                    break;
            }
        }

        return hintText;
    }

    /**
     * The stage model is taken from the theme here, so the argument passed to execute is not read;
     * only the BitmapLoader for the theme directory is built off the main thread.
     */
    public final AsyncTask<StageModel, Void, BitmapLoader> createRestoreTask() {
        final StageModel stageModel = theme.getStageModel();

        final ArrayList<String> paths = new ArrayList<>();
        paths.addAll(stageModel.getImagePaths());

        return new AsyncTask<StageModel, Void, BitmapLoader>() {
            @Override
            public BitmapLoader doInBackground(StageModel... stageModels) {
                return new BitmapLoader(FilePaths.getThemeDir(themeId));
            }

            @Override
            public void onPostExecute(BitmapLoader loader) {
                // Measures how long the restore takes and logs it in milliseconds.
                long t0 = System.currentTimeMillis();
                if (stageHost != null) {
                    stageHost.restoreSimpleModel(stageModel, loader);
                    long t1 = System.currentTimeMillis();
                    Log.i("restore stage", "" + (t1 - t0));
                    container.addView(stageHost.getContainer(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // The shade element is added to the stage before initHintView looks up the lock
                // element. The dialog is dismissed even when stageHost is null.
                if (stageHost != null) {
                    runAttachCallback(PasswordSettingActivity.this);
                    runInitHint(PasswordSettingActivity.this);
                }
                runDismissDialog(PasswordSettingActivity.this);
            }

        };
    }

    /**
     * Set once a confirm-step entry is accepted; from then on step-1 entries are ignored.
     */
    public boolean confirmed = false;

    /**
     * Step 0 keeps the first entry and moves to step 1. In step 1 the entry is accepted once: it
     * becomes the lock password and the result turns OK; confirmed blocks any later entries. Step
     * -1 ignores input.
     */
    @Override
    public void onPasswordEntered(String password) {
        switch (step) {
            case 0:
                firstPassword = password;
                element.showConfirmHint();
                element.refresh();
                setStep(1);
                break;
            case 1:
                if (!confirmed) {
                    // Entries are compared only for swipe-enabled elements, and case is ignored,
                    // so "abc" then "ABC" counts as a match. A mismatch returns to step 0, so both
                    // entries must be made again. Other elements start at step 1 and have their
                    // first entry accepted without a comparison.
                    if (element.isSwipeEnabled() && password.compareToIgnoreCase(firstPassword) != 0) {
                        element.showConfirmFailed();
                        element.refresh();
                        setStep(0);
                    }else{
                        element.onRelease();
                        element.showSetHint();
                        confirmed = true;
                        // The entry made in the confirm step is the one stored.
                        PasswordUtils.setPassword(password);
                        setResult(RESULT_OK, getIntent());
                    }
                }
                break;
        }
    }


    @Override
    public void onConfirm() {

    }

    public static void runAttachCallback(PasswordSettingActivity password) {
        password.attachLoadCallback();
    }

    /**
     * The same ShadeElement is reused once created, but it is added to the stage again on every
     * call.
     */
    public final void attachLoadCallback() {
        if (loadCallback == null) {
            loadCallback = new ShadeElement(PasswordSettingActivity.this);
        }
        stageHost.addElement(loadCallback);
    }

    public static void runInitHint(PasswordSettingActivity password) {
        password.initHintView();
    }

    public final void initHintView() {
        // The stage's plugin element is cast to LockElement; if there is none the activity
        // finishes with the CANCELED result.
        element = (LockElement) stageHost.findPluginElement();
        if (element == null) {
            finish();
            return;
        }

        element.setListener(this);
        hintView = new TextView(this);
        hintView.setTextColor(Color.rgb(254, 254, 254));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.password_text_hint_size));
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        container.addView(hintView, lp);
        hintView.setText(getHintText());
        // The hint's position depends on the element's laid-out bounds, so it is computed in a
        // global layout callback that removes itself after the first pass.
        element.getElementView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final ElementView elementView = element.getElementView();
                        final ElementViewContainer root = stageHost.getContainer();
                        Rect rect = root.getElementRect(elementView);
                        // Converts the element rectangle from the stage container's coordinates
                        // into this activity's container so the margins below are in the same
                        // frame.
                        container.offsetDescendantRectToMyCoords(root, rect);
                        int top = rect.top;
                        int bottom = container.getHeight() - rect.bottom;
                        FrameLayout.LayoutParams lp0 = (FrameLayout.LayoutParams) hintView
                                .getLayoutParams();

                        // For type 4 the hint goes above the element when the gap above is at
                        // least the hint's height. Example: container height 1920, rect.top 1500
                        // gives bottomMargin 410, putting the hint's bottom at y 1510, 10 px below
                        // the element's top. Otherwise the hint starts at the element's bottom.
                        if (element.getElementType() == 4) {
                            if (top >= hintView.getHeight()) {
                                lp0.bottomMargin = container.getHeight() - rect.top - 10;
                                lp0.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            } else {
                                lp0.topMargin = rect.bottom;
                                lp0.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            }
                        } else {
                            // For other types, when both gaps are under 10 px the hint is centred.
                            // Otherwise it goes into the larger gap, 100 px from the element.
                            // Example: top 800 and bottom 300 gives a bottomMargin that puts the
                            // hint's bottom 100 px above rect.top.
                            if (top < 10 && bottom < 10) {
                                lp0.bottomMargin = 0;
                                lp0.gravity = Gravity.CENTER;
                            } else if (top > bottom) {
                                lp0.bottomMargin = container.getHeight() - rect.top + 100;
                                lp0.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            } else {
                                lp0.topMargin = rect.bottom + 100;
                                lp0.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            }
                        }
                        hintView.setLayoutParams(lp0);
                        element.getElementView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                });
        // Swipe-enabled elements start with a first entry followed by a confirmation; all others
        // start directly at the confirm step.
        if (element.isSwipeEnabled()) {
            setStep(0);
        } else {
            setStep(1);
        }
        // Both setters get -1, which as an ARGB int is Color.WHITE.
        applyElementOption(-1);
        applyElementValue(-1);
    }

    /**
     * Only types 32, 37 and 38 receive the colour, and the casts assume the element's class
     * matches its type. For type 37 the value is applied to shader indexes 0 to 9.
     */
    public final void applyElementValue(int i) {
        int elementType = element.getElementType();
        switch (elementType) {
            case 32:
                ((PatternLockElement) element).setMultiColor(i);
                break;
            case 37:
                ImagePasswordLockElement e0 = (ImagePasswordLockElement) element;
                for (int k = 0; k < 10; k++) {
                    e0.setColorShader(k, i);
                }
                break;
            case 38:
                DragLockElement d0 = (DragLockElement) element;
                d0.setSourceShaderColor(i);
                d0.setDestShaderColor(i);
                break;
        }
    }

    public final void applyElementOption(int i) {
        int elementType = element.getElementType();
        switch (elementType) {
            case 4:
                TextSlideElement e1 = (TextSlideElement) element;
                e1.setColor(i);
                break;
            case 36:
                TextPasswordElement e2 = (TextPasswordElement) element;
                e2.setTextColor(i);
                break;
        }
    }

    /**
     * step is assigned before getHintText runs because the hint depends on it. element and
     * hintView must already exist, so this is only valid after initHintView has created both.
     */
    public final void setStep(int step) {
        this.step = step;
        element.setState(step);
        hintView.setText(getHintText());
    }

}
