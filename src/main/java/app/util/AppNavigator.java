/*
 * Static helpers that send the user to the com.only.main package, run the rate-or-feedback prompt,
 * open share and upgrade dialogs, and dismiss dialogs only while their host activity is alive. The
 * rating prompt runs on shared PreferenceHelper keys. showScoreDialog records when it was shown
 * and which button was tapped, and shouldShowScoreDialog reads those same keys to decide whether
 * to prompt again. isMainAppInstalled and launchMainApp both go through getMainAppLaunchIntent.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.activity.AppListActivity;
import com.yy.only.base.activity.FeedbackActivity;
import com.yy.only.diy.model.ThemePackageModel;
import com.yy.only.diy.model.WallpaperModel;

import app.share.ShareDialog;
import app.share.ShareDialog2;
import app.share.WeChatShare;
import app.theme.PreferenceHelper;

public class AppNavigator {
    /**
     * On the Chinese channel the install goes through the in-app AppListActivity, with the package
     * name as an extra. Elsewhere it opens a market: URI. If no installed app handles that scheme,
     * the ActivityNotFoundException leads to the https store page, which a browser can open.
     */
    public static void openMainAppInstallPage(Context context) {
        if (LanguageUtil.isChineseChannel()) {
            Intent intent = new Intent(context, AppListActivity.class);
            intent.putExtra("KEY_INSTALL_APP", "com.only.main");
            context.startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.only.main"));
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.only.main"));
                context.startActivity(intent);
            }
        }
    }

    /**
     * Probes com.only.main, then com.only.main1, then com.only.main2, and returns the launch
     * intent of the first one the package manager resolves. Null means none of the three is
     * installed and launchable.
     */
    public static Intent getMainAppLaunchIntent(Context context) {
        Intent goToMarket = context.getPackageManager().getLaunchIntentForPackage("com.only.main");
        if (goToMarket != null) {
            return goToMarket;
        }

        goToMarket = context.getPackageManager().getLaunchIntentForPackage("com.only.main1");
        if (goToMarket != null) {
            return goToMarket;
        }

        goToMarket = context.getPackageManager().getLaunchIntentForPackage("com.only.main2");
        if (goToMarket != null) {
            return goToMarket;
        }

        return null;
    }

    public static boolean isMainAppInstalled(Context context) {
        return getMainAppLaunchIntent(context) != null;
    }

    public static void launchMainApp(Context context) {
        context.startActivity(getMainAppLaunchIntent(context));
    }

    /**
     * Never prompts on the Chinese channel. Always prompts if the dialog was never shown, meaning
     * the stored time is 0. Otherwise it prompts only when the user has not rated, did choose
     * feedback, and that feedback is more than seven days old: 7*24*3600*1000 = 604,800,000 ms,
     * which fits in an int.
     */
    public static boolean shouldShowScoreDialog() {
        if (LanguageUtil.isChineseChannel()) {
            return false;
        }

        long showDialogTime = PreferenceHelper.getLong2("PREFERENCE_KEY_SHOW_SCORE_DIALOG_TIME", 0);
        if (showDialogTime == 0) {
            return true;
        } else {
            if (PreferenceHelper.getBoolean2("PREFERENCE_DID_SCORE", false)) {
                return false;
            } else {
                if (PreferenceHelper.getBoolean2("PREFERENCE_DID_FEEDBACK", false)) {
                    long feedbackTime = PreferenceHelper.getLong2("PREFERENCE_DID_FEEDBACK_TIME", 0);
                    if (System.currentTimeMillis() - feedbackTime > 7 * 24 * 3600 * 1000) {
                        // Setting the rated flag makes this feedback path fire once. On the next
                        // call the rated check returns false before this branch is reached.
                        PreferenceHelper.putBoolean("PREFERENCE_DID_SCORE", true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a centred, untitled dialog that a touch outside does not close. Its support button
     * leads to this app's store page and its feedback button opens FeedbackActivity.
     */
    public static void showScoreDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.appDialog);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.googlplay_score_dialog, null);
        dialog.setContentView(contentView);

        // Width is the smaller of screen width minus 50 px and the common popup width. With a 600
        // px dimension, a 720 px screen gives 600 and a 480 px screen gives 430.
        int width = Math.min(ScreenUtils.getScreenWidth() - 50,
                context.getResources().getDimensionPixelSize(R.dimen.common_popup_width));
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        contentView.findViewById(R.id.support_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rated flag and time are stored before the store is opened, so the prompt
                // stays off even if launching the store throws and the exception is swallowed
                // below.
                PreferenceHelper.putBoolean("PREFERENCE_DID_SCORE", true);
                PreferenceHelper.putLong("PREFERENCE_DID_SCORE_TIME", System.currentTimeMillis());
                try {
                    dialog.dismiss();
                    final String appPackageName = context.getPackageName();
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        contentView.findViewById(R.id.feedback_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                context.startActivity(intent);
                PreferenceHelper.putBoolean("PREFERENCE_DID_FEEDBACK", true);
                PreferenceHelper.putLong("PREFERENCE_DID_FEEDBACK_TIME", System.currentTimeMillis());
                dialog.dismiss();
            }
        });

        dialog.show();
        // The show time is recorded after show(), and it becomes non-zero. That moves
        // shouldShowScoreDialog from the never-shown case to the rated and feedback checks.
        PreferenceHelper.putLong("PREFERENCE_KEY_SHOW_SCORE_DIALOG_TIME", System.currentTimeMillis());
    }

    /**
     * passLock is inverted into ShareDialog's third constructor argument. The theme package it
     * receives is a fresh model that carries only the wallpaper id as its theme id.
     */
    public static void showShareDialog(Context context, String normalWallpaperId, boolean passLock, boolean markReady, final WeChatShare weChatShare){
        final ShareDialog sd;
        if(!passLock){
            sd = new ShareDialog(context,normalWallpaperId,true);
        }else{
            sd = new ShareDialog(context,normalWallpaperId,false);
        }
        sd.setCallback(weChatShare);
        ThemePackageModel themePackageModel = new ThemePackageModel();
        themePackageModel.setThemeID(normalWallpaperId);
        sd.setThemePackage(themePackageModel);
        if(markReady){
            sd.markReady();
        }
        sd.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        sd.show();
    }
    public static void showWallpaperShareDialog(Context context, WallpaperModel wallpaperModel){
        if(wallpaperModel != null){
            ShareDialog2 shareDialog2 = new ShareDialog2(context);
            shareDialog2.setWallpaperModel(wallpaperModel);
            shareDialog2.show();
        }
    }


    /**
     * i is a string resource id for the message. The try button is hidden. Upgrade runs the
     * caller's listener and then dismisses, while close cancels, so cancel listeners fire only on
     * that path. The dialog is returned so the caller can close it later.
     */
    public static Dialog showUpgradeDialog(Context context, OnClickListener onclicklistener, int i) {
        final Dialog dialog = new Dialog(context, R.style.appDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_upgrade_main_package_1);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(i);
        dialog.findViewById(R.id.btn_try).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_upgrade).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                onclicklistener.onClick(paramAnonymousView);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                dialog.cancel();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Unwraps the dialog's context one level to reach the host. An Activity host is dismissed only
     * while it is not finishing and, on API 17+ where isDestroyed exists, not destroyed. Any other
     * base context is dismissed directly. Any exception, including a context that is not a
     * ContextWrapper, is printed and ignored.
     */
    public static void dismissSafely(Dialog dialog){
        try{
            try{
                Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                if (context instanceof Activity){
                    if (Build.VERSION.SDK_INT >= 17) {
                        if(!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()){
                            dialog.dismiss();
                        }
                    }else{
                        if(!((Activity) context).isFinishing()){
                            dialog.dismiss();
                        }
                    }
                }else{
                    dialog.dismiss();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }finally {}
    }
}
