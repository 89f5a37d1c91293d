/*
 * Builds and runs a full-screen lock-screen overlay. The constructor inflates a vertical drawer
 * layout that holds the themed stage and a bottom tool panel, restores the theme's stage model
 * into it, and registers this object as the lock element's password listener. showFloatingWindow
 * adds a status bar mask and the drawer as overlay windows, or makes them visible again.
 * hideWithEffects can vibrate and play a sound, then fades the drawer out. dismiss removes both
 * windows and releases the stage and the player. showFloatingWindow dereferences stage, so it must
 * run before dismiss, which nulls it.
 */
package app.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.diy.element.BitmapCache;
import app.diy.element.BaseElement;
import app.diy.element.NotificationArea;
import app.diy.element.Stage;
import app.diy.element.lock.LockElement;
import app.diy.element.lock.PageSelectedListener;
import app.diy.element.lock.PasswordListener;
import app.install.ThemeManager;
import app.report.ThemeEventReporter;
import app.theme.PreferenceHelper;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.diy.ElementView;
import com.yy.only.base.diy.PagedElement;
import com.yy.only.base.secondscreen.view.ToolPanel;
import com.yy.only.base.view.ToolPanelGuideView;
import com.yy.only.base.view.VerticalDrawerLayout;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;

/**
 * Acts as the lock element's password listener, the tool panel's listener and the drawer's state
 * listener, so all three feed events into the shared fields below.
 */
public class LockScreenWindow implements
        PasswordListener,
        ToolPanel.PanelListener,
        VerticalDrawerLayout.DrawerStateListener {
    public Context context;
    public VerticalDrawerLayout drawerLayout;
    public FrameLayout stageContainer;
    public View statusBarMask;
    public WindowManager windowManager;
    public LockScreenCallback callback;
    public ToolPanel toolPanel;
    /**
     * Plugin element found on the stage in initStage; it gets this object as its listener, and
     * dismiss detaches and nulls it.
     */
    public LockElement currentElement;
    /**
     * Built lazily on the first hideWithEffects and reused afterwards; showFloatingWindow cancels
     * it before showing again.
     */
    public ValueAnimator fadeAnimator;
    /**
     * Consecutive wrong entries; it is reset to 0 on a successful entry and whenever the attached
     * drawer is faded out.
     */
    public int failCount = 0;
    /**
     * Both parameter sets are built once per instance, so the status bar height read on the first
     * show is kept for later shows.
     */
    public WindowManager.LayoutParams statusBarParams;
    public WindowManager.LayoutParams lockParams;
    public RelativeLayout toastLayout;
    public TextView toastText;
    public ValueAnimator toastAnimator;
    public Stage stage;
    public MediaPlayer soundPlayer;
    /**
     * Set true by a successful show and false by dismiss, by a failed add, or when the fade ends
     * or is cancelled.
     */
    public boolean shown;
    /**
     * Non-null only when the guide preference was still false during initStage.
     */
    public ToolPanelGuideView toolPanelGuide;
    public String stageId;
    /**
     * Read once in initStage; a password changed later is not seen by this instance.
     */
    public String unlockCode;
    /**
     * Baseline offset of the content bar, taken on the first height change and restored whenever
     * the notification offset returns to 0.
     */
    public int scrollOffset = 0;
    public boolean firstScroll = true;

    public LockScreenWindow(Context context, String stageId, LockScreenCallback callback) {
        this.context = context;
        this.stageId = stageId;
        this.callback = callback;
        // Clears the shared bitmap cache before initStage restores the stage's bitmaps.
        BitmapCache.getInstance().clearCache();
        windowManager = (WindowManager) BaseApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        initStage();
    }

    // Decodes an 8-digit code made of four two-digit character codes.
    public static String normalizeCode(String code) {
        // Null or empty input returns ""; input of any length other than 8 is returned unchanged.
        if (TextUtils.isEmpty(code)) {
            return "";
        } else if (code.length() == 8) {
            // Example: "50515253" splits into 50, 51, 52 and 53, each minus 48 gives 2, 3, 4 and
            // 5, and the result is "2345".
            String[] codes = new String[4];
            int index = 0;
            codes[index++] = code.substring(0, 2);
            codes[index++] = code.substring(2, 4);
            codes[index++] = code.substring(4, 6);
            codes[index] = code.substring(6);

            StringBuilder builder = new StringBuilder();
            for (String c : codes) {
                try {
                    // A pair such as "10" gives -38 and is appended with its minus sign, and "99"
                    // gives 51, so the result need not have four digits.
                    builder.append(Integer.parseInt(c) - 48);
                } catch (NumberFormatException e) {
                    // One pair that is not a number makes the whole result "", which
                    // onPasswordEntered then treats as no code.
                    return "";
                }
            }
            code = builder.toString();
        }
        return code;
    }

    @Override
    public void onConfirm() {
        // Unlocks through the callback; onPasswordEntered calls onPanelClosed instead.
        callback.onUnlock();
    }

    @Override
    public void onCollapse() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.BOTTOM);
        }
    }

    @Override
    public View getContentView() {
        return drawerLayout;
    }

    @Override
    public void onAdLoaded() {
        // Unlike onCollapse this has no null check, so drawerLayout must already exist, which the
        // constructor ensures.
        drawerLayout.closeDrawer(Gravity.BOTTOM);
        // With a password set, only the unlock page of the element matching the current lock type
        // is shown; without one, the manager dismisses the lock screen at once.
        if (PasswordUtils.hasPassword()) {
            if (stage != null) {
                PagedElement target = (PagedElement) stage
                        .findElementByType(DiyLauncher.getCurrentLockElementType());
                if (target != null) {
                    target.showUnlockPage();
                }
            }
        } else {
            LockScreenManager.getInstance().dismissLockScreen("NORMAL_UNLOCK");
        }
    }

    @Override
    public void onPasswordEntered(String key) {
        if (currentElement != null) {
            String unlockCodeFormat = unlockCode;
            // Only element types 36 and 37 compare against the normalized code; every other type
            // compares against the stored code as is.
            switch (currentElement.getElementType()) {
                case 36:
                case 37:
                    unlockCodeFormat = normalizeCode(unlockCode);
                    break;
                default:
                    break;
            }
            boolean swipeEnable = currentElement.isSwipeEnabled();
            // Counts as a failure only when swipe is enabled and the code is non-empty. With swipe
            // disabled, or an empty code, the else branch runs for any key.
            if (swipeEnable && !TextUtils.isEmpty(unlockCodeFormat)
                    && key.compareTo(unlockCodeFormat) != 0) {
                currentElement.playShakeAnimation();
                currentElement.refresh();
                failCount++;
                // From the second consecutive failure on, every further failure calls
                // onMultipleFailures on paged elements.
                if ((failCount >= 2)
                        && (currentElement instanceof PagedElement)) {
                    ((PagedElement) currentElement).onMultipleFailures();
                }
            } else {
                // Success resets the count. If the guide is still present it is removed and marked
                // as shown.
                currentElement.onDismiss();
                currentElement.refresh();
                failCount = 0;
                if (toolPanelGuide != null) {
                    toolPanelGuide.hide();
                    stageContainer.removeView(toolPanelGuide);
                    PreferenceHelper.putBoolean("PREFERENCE_KEY_HAS_SHOW_TOOL_PANEL_GUIDE", true);
                }
                // Success reports onPanelClosed, not onUnlock; onUnlock comes only from onConfirm.
                if (callback != null) {
                    callback.onPanelClosed();
                }
            }
        }
    }

    public void dismiss() {
        // The helper is cleared only when it holds this stageId.
        if (BaseApplication.getInstance().getHelper().isCurrentTheme(stageId)) {
            BaseApplication.getInstance().getHelper().clear();
        }

        // Each window is removed only while it is attached, since removing a detached view from
        // the window manager throws.
        if (statusBarMask != null && statusBarMask.getParent() != null) {
            windowManager.removeView(statusBarMask);
        }

        if (drawerLayout != null && drawerLayout.getParent() != null) {
            Log.v("LockScreenTag", "LockScreenWindow.dismissFloatingWindow removeView");
            windowManager.removeView(drawerLayout);
            // Checks again after removal and only logs if the drawer is still attached.
            if (drawerLayout.getParent() != null) {
                Log.v("LockScreenTag",
                        "LockScreenWindow removeView DrawerLayout failed!");
            }
        }
        if (currentElement != null) {
            // Detaches the listener first, so the element can no longer call onPasswordEntered or
            // onConfirm on this object.
            currentElement.setListener(null);
            currentElement = null;
        }
        if (stage != null) {
            stage.release();
            stage = null;
        }
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        // After this the stage is null, so showFloatingWindow would fail at stage.prepareShow.
        shown = false;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Closing the drawer passes false to the panel's ad refresh, and opening passes true.
        toolPanel.refreshAd(false);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        toolPanel.refreshAd(true);
        toolPanel.refreshLines();
        // The guide is only hidden here; it stays in the stage container until a successful
        // password entry removes it.
        if (toolPanelGuide != null) {
            toolPanelGuide.hide();
        }
    }

    public void hideWithEffects(String type) {
        // "DELAY_UNLOCK" skips vibration and sound, but reporting and the fade still run.
        if (!"DELAY_UNLOCK".equals(type)) {
            // Both effects default to on when the preference is unset. Their failures are only
            // printed and never stop the hide.
            if (PreferenceHelper.getBoolean2(context.getString(R.string.vibrate_effect), true)) {
                try {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (PreferenceHelper.getBoolean2(context.getString(R.string.sound_effect), true)) {
                try {
                    // Any earlier player is stopped and released first, so at most one player
                    // exists at a time.
                    if (soundPlayer != null) {
                        soundPlayer.stop();
                        soundPlayer.release();
                    }
                    soundPlayer = new MediaPlayer();
                    AssetFileDescriptor afd = context.getAssets().openFd("music/lingsheng.mp3");

                    soundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    soundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    // The descriptor is closed as soon as the data source is set.
                    afd.close();
                    soundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Playback starts only when prepareAsync finishes, so the sound can
                            // begin after the fade has started.
                            soundPlayer.start();
                        }
                    });
                    soundPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reports an unlock on every call, whatever the type.
        ThemeEventReporter.getInstance().reportUnlock(context, stageId);

        if (statusBarMask != null && statusBarMask.getParent() != null) {
            // The mask is only hidden, not removed, so showFloatingWindow can make it visible
            // again.
            statusBarMask.setVisibility(View.GONE);
        }

        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            // Cancelling fires onAnimationCancel, which hides the drawer before the fade restarts
            // below.
            fadeAnimator.cancel();
        }

        if (drawerLayout != null && drawerLayout.getParent() != null) {
            Log.v("LockScreenTag", "Lockscreen setVisibility(GONE)");
            failCount = 0;
            // The listeners are attached only once, when the animator is created, so repeated
            // hides do not stack listeners.
            if (fadeAnimator == null) {
                fadeAnimator = new ValueAnimator();
                fadeAnimator.setDuration(500);
                // Fades from alpha 1.0 to 0.0 over 500 ms.
                fadeAnimator.setFloatValues(1.0f, 0.0f);
                fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        drawerLayout.setAlpha((Float) animation.getAnimatedValue());
                    }
                });
                fadeAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha goes back to 1.0 after the view is hidden, so the next show makes
                        // it fully opaque.
                        drawerLayout.setVisibility(View.GONE);
                        drawerLayout.setAlpha(1.0f);
                        shown = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancelling does the same as ending, so a show that cancels the fade
                        // still ends with the drawer visible at full alpha.
                        drawerLayout.setVisibility(View.GONE);
                        drawerLayout.setAlpha(1.0f);
                        shown = false;
                    }
                });
            }
            fadeAnimator.start();

            if (currentElement != null && currentElement instanceof PagedElement) {
                ((PagedElement) currentElement).onHide();
            }
        }
        Log.v("LockScreenTag", "LockScreenWindow.dismissFloatingWindow complete");
    }

    public final void initStage() {
        Log.v("LockScreenTag", "LockScreenWindow.initStage begin");
        LayoutInflater inflater = LayoutInflater.from(context);
        drawerLayout = (VerticalDrawerLayout) inflater.inflate(R.layout.layout_lock_screen, null);
        stageContainer = (FrameLayout) drawerLayout.findViewById(R.id.stage_container);
        toolPanel = (ToolPanel) drawerLayout.findViewById(R.id.tool_panel);

        // Runs refreshLines after the first layout. On API 16 and up the listener removes itself;
        // below 16 it stays and runs on every layout.
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                drawerLayout.refreshLines();
            }
        });
        drawerLayout.setDrawerListener(this);
        toolPanel.setListener(this);

        statusBarMask = new View(context);

        // Sorting the sides gives a portrait stage in either orientation; for example 1920x1080
        // becomes a stage 1080 wide and 1920 high.
        int w = ScreenUtils.getScreenWidth();
        int h = ScreenUtils.getScreenHeight();
        int sw = Math.min(w, h);
        int sh = Math.max(w, h);
        stage = new Stage(context, sw, sh);
        stage.setState(1);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        ViewGroup stageView = stage.getContainer();
        stageView.setId(R.id.lock_screen_stage_view);
        stageContainer.addView(stageView, params);

        // Images load from this theme's directory, and the model is null when the theme cannot be
        // loaded.
        BitmapLoader loader = new BitmapLoader(FilePaths.getThemeDir(stageId));
        ThemeModel themeModel = ThemeManager.getInstance().loadThemeById(stageId);
        StageModel model = null;
        if (themeModel != null) {
            model = themeModel.getStageModel();
        }

        unlockCode = PasswordUtils.getPassword();

        // When the first restore adds no child views, it is tried exactly once more with the same
        // model and loader.
        stage.restoreWithPage(model, loader);
        if (stageView.getChildCount() == 0) {
            stage.restoreWithPage(model, loader);
        }

        // The plugin element is cast to LockElement; a null result skips all listener wiring.
        currentElement = (LockElement) stage.findPluginElement();
        if (currentElement != null) {
            currentElement.setState(2);
            currentElement.setListener(LockScreenWindow.this);
            if (currentElement instanceof PagedElement) {
                ((PagedElement) currentElement)
                        .setOnPageSelectedListener(new PageSelectedListener() {
                            @Override
                            public void onPageSelected(int index) {
                                // The drawer line is hidden only on page index 1 while the tool
                                // panel preference is on (default on); any other page shows it.
                                if (PreferenceHelper.getBoolean2("PREFS_KEY_SHOW_TOOL_PANEL", true)
                                        && index == 1) {
                                    drawerLayout.hideLine(true);
                                } else {
                                    drawerLayout.hideLine(false);
                                }
                            }
                        });
                bindScrollListener((PagedElement) currentElement);
            }
        }

        // The flag is set as soon as the guide is added, so later instances do not create it
        // again.
        if (!PreferenceHelper.getBoolean2("PREFERENCE_KEY_HAS_SHOW_TOOL_PANEL_GUIDE", false)) {
            toolPanelGuide = new ToolPanelGuideView(context);
            toolPanelGuide.show();
            stageContainer.addView(toolPanelGuide);
            PreferenceHelper.putBoolean("PREFERENCE_KEY_HAS_SHOW_TOOL_PANEL_GUIDE", true);
        }
        Log.v("LockScreenTag", "LockScreenWindow.initStage end");
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * True only when the restored stage view holds at least one child.
     */
    public boolean hasStageContent() {
        return (stage != null && stage.getContainer() != null && stage.getContainer()
                .getChildCount() != 0);
    }

    /**
     * Unlike isShown, this checks the real state of the view: it must be attached and VISIBLE,
     * whatever the flag says.
     */
    public boolean isOnScreen() {
        return (drawerLayout != null && drawerLayout.getParent() != null && drawerLayout
                .getVisibility() == View.VISIBLE);
    }

    public void resumeStage() {
        if (stage != null) {
            stage.onScreenOn();
        }
    }

    public void selectPage(int index) {
        if (currentElement != null && (currentElement instanceof PagedElement)) {
            ((PagedElement) currentElement).setCurrentPage(index);
        }
    }

    public void showFloatingWindow() {
        Log.d("LockScreenWindow", "showFloatingWindow: ");
        // Falls back to 50 px when the system has no status_bar_height dimension.
        int statusBarHeight = 50;
        Resources resources = BaseApplication.getInstance().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = BaseApplication.getInstance().getResources()
                    .getDimensionPixelSize(resourceId);
        }

        // Cancelling sets the drawer to GONE and shown to false through the cancel listener; the
        // code below then sets VISIBLE and shown to true, so this order matters.
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }

        if (statusBarParams == null) {
            statusBarParams = new WindowManager.LayoutParams();
            statusBarParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            statusBarParams.gravity = Gravity.TOP;
            statusBarParams.x = 0;
            statusBarParams.y = 0;
            statusBarParams.height = statusBarHeight;
            statusBarParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            statusBarParams.format = PixelFormat.TRANSLUCENT;
            // API 26 and up must use the application overlay type, since the older system types
            // are refused there.
            if (Build.VERSION.SDK_INT >= 26) {
                statusBarParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                statusBarParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
        }

        if (lockParams == null) {
            lockParams = new WindowManager.LayoutParams();
            // Example: API 23 without overlay permission uses TYPE_TOAST; API 23 with permission,
            // and API 24 or 25 in either case, use TYPE_SYSTEM_ALERT; API 26 and up use the
            // application overlay type.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                    && !PermissionUtils.canDrawOverlays(context)) {
                lockParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lockParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                lockParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            lockParams.format = PixelFormat.TRANSLUCENT;
            lockParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            lockParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            lockParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lockParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                lockParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
        }

        // Before Lollipop the stage draws its own notification bar, and the preference (default
        // on) decides whether it is kept.
        if (DeviceUtils.isBelowLollipop()) {
            if (PreferenceHelper.getBoolean2(context.getString(R.string.allow_notification_permission), true)) {
                stage.ensureNotificationBar();
            } else {
                stage.removeNotificationBar();
            }
        }
        stage.prepareShow();
        try {
            // The view is added only when it has no parent and no window token. A stale
            // registration is removed first, and any error from that is ignored.
            if (statusBarMask != null && statusBarMask.getParent() == null
                    && statusBarMask.getWindowToken() == null) {
                try {
                    windowManager.removeViewImmediate(statusBarMask);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                windowManager.addView(statusBarMask, statusBarParams);
            } else if (statusBarMask != null) {
                statusBarMask.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.error("ShowStatusBarMask Fail");
            e.printStackTrace();
        }

        try {
            // Same rule as the mask. When the drawer is already attached, it is only made visible
            // again.
            if (drawerLayout != null && drawerLayout.getParent() == null
                    && drawerLayout.getWindowToken() == null) {
                Log.v("LockScreenTag", "mWindowManager.addView");
                try {
                    windowManager.removeViewImmediate(drawerLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                windowManager.addView(drawerLayout, lockParams);
            } else {
                Log.v("LockScreenTag", "Lockscreen setVisibility(VISIBLE)");
                drawerLayout.setVisibility(View.VISIBLE);
            }
            shown = true;
        } catch (WindowManager.BadTokenException e) {
            Logger.error("ShowFloatWindow Fail");
            e.printStackTrace();
            shown = false;
        }
        // Every show starts with the tool panel drawer closed.
        drawerLayout.closeDrawer(Gravity.BOTTOM);

        if (PreferenceHelper.getBoolean2("PREFS_KEY_SHOW_TOOL_PANEL", true)) {
            toolPanel.updateShortcutVisibility();
        }
    }

    public void showToast(String text) {
        // Does nothing until the drawer layout exists.
        if (drawerLayout == null) {
            return;
        }

        // Inflated once and added to the stage container above the bottom edge; for example, a
        // screen 1920 high gives a margin of 288 px.
        if (toastLayout == null) {
            toastLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.lockscreen_toast, null);
            toastText = (TextView) toastLayout.findViewById(R.id.text);
            toastText.setBackgroundColor(Color.alpha(0));
            toastText.setTextColor(Color.parseColor("#333333"));
            toastText.setTextSize(14);
            int padding = ScreenUtils.dpToPx(5);
            toastText.setPadding(padding, 0, padding, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = (int) (ScreenUtils.getScreenHeight() * 0.15);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            stageContainer.addView(toastLayout, params);
        }
        toastText.setText(text);

        // An earlier fade is cancelled; its cancel listener does nothing, so the toast stays
        // visible while the new fade starts.
        if (toastAnimator != null) {
            toastAnimator.cancel();
        }

        // Each call fades from 1.0 to 0.3 over 2.5 s and then hides the toast, so a new text
        // restarts the full fade.
        toastAnimator = ValueAnimator.ofFloat(1.0f, 0.3f);
        toastAnimator.setDuration(2500);
        toastAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                toastLayout.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        toastAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                toastLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toastLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        toastAnimator.start();
    }

    public final void bindScrollListener(final PagedElement pagedElement) {
        if (pagedElement != null) {
            // The area is found by type 256 in the paged element, and its height changes move the
            // element of type 133.
            NotificationArea notificationArea = (NotificationArea) pagedElement
                    .getElementByType(256);
            notificationArea.setOnHeightChangedListener(new NotificationArea.OnHeightChangedListener() {
                @Override
                public void onHeightChanged(int height, int offset) {
                    if (pagedElement != null) {
                        BaseElement contentBar = pagedElement.getElementByType(133);
                        if (contentBar != null) {
                            ElementView view = contentBar.getElementView();
                            if (view != null && stage != null) {
                                // The baseline is taken only on the first callback, because
                                // firstScroll is never set back to true.
                                if (firstScroll) {
                                    scrollOffset = view.getOffsetY();
                                    firstScroll = false;
                                }
                                // An offset of 0 puts the bar back at its baseline position.
                                if (offset == 0) {
                                    view.setOffsetY(scrollOffset);
                                } else {
                                    // Offsets are measured from the stage centre, so top is the
                                    // bar's upper edge in stage coordinates.
                                    int yy = stage.getHeight() / 2;
                                    int top = yy + view.getOffsetY() - view.getHalfHeight();
                                    int bottom = top + view.getMeasuredHeight();
                                    // Moves the bar only when it overlaps the band from height to
                                    // height plus offset. Example: stage 1920 high, offsetY 0, bar
                                    // 200 high, top 860, bottom 1060, height 900, offset 300. The
                                    // bar overlaps, so offsetY becomes -960 + 900 - 100 = -160,
                                    // which puts its bottom edge at 900.
                                    if (bottom > height && top < (height + offset)) {
                                        view.setOffsetY(-yy + height - view.getHeight() / 2);
                                    }
                                }

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * onUnlock comes from onConfirm; onPanelClosed comes after an accepted password entry.
     */
    public interface LockScreenCallback {
        void onUnlock();

        void onPanelClosed();
    }
}
