/*
 * Runs a share dialog for one theme that switches between four panels inside a single window: the
 * main share menu, an upload form, an upload progress view and a completion view. Exactly one
 * panel is visible at a time, and showProgress, showComplete and showUploadForm each set all four
 * visibilities together. Uploading zips the theme folder on a background thread, then sends it
 * with the author, title and contact fields, and reports progress back through a Handler.
 * Dismissing the dialog cancels any upload still in flight and clears the form. Share targets, the
 * close button and the listener hooks come from the base class.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.diy.model.ThemeModel;

import app.net.http.client.JsonCallback;
import app.net.http.upload.UploadProgressListener;
import app.install.ThemeManager;
import app.remote.api.ApiRequests;
import app.report.EventReporter;
import app.report.ThemeEventReporter;
import app.util.FilePaths;
import app.util.FileUtils2;
import app.util.LanguageUtil;
import app.util.Logger;
import app.util.ScreenUtils;

public class ShareDialog extends ShareDialogBase {

    public View mainLayout;
    public EditText authorEdit;
    public EditText contactQqEdit;
    public EditText titleEdit;

    public View uploadLayout;
    public View progressLayout;
    public View completeLayout;
    public TextView completeTitle;

    /**
     * Holds the in-flight upload so that dismissing the dialog can cancel it; it is null when no
     * upload is running.
     */
    public Request<?> uploadRequest;
    /**
     * When true, the next time the dialog is shown it opens straight on the upload form instead of
     * the share menu.
     */
    public boolean uploadReady = false;

    /**
     * When hasUpload is true, the upload button on the share menu is hidden, because the theme
     * does not need to be offered for upload again.
     */
    public ShareDialog(Context context, final String themeId, boolean hasUpload) {
        this.context = context;
        this.themeId = themeId;

        dialog = new Dialog(context, R.style.appDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface p1) {
                // Cancels an unfinished upload so that its callbacks do not update a dialog that
                // is already closed.
                if (uploadRequest != null) {
                    uploadRequest.cancel();
                    uploadRequest = null;
                }
                // Clears the form so that a later show starts empty. These views are assigned
                // further down the constructor, which always runs before any dismiss can happen.
                authorEdit.setText("");
                contactQqEdit.setText("");
                titleEdit.setText("");
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

        View view = LayoutInflater.from(context).inflate(R.layout.diy_share_dialog, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View uploadBtn = view.findViewById(R.id.sp_upload_btn);
        if (hasUpload) {
            uploadBtn.setVisibility(View.GONE);
        }

        dialog.setContentView(view);
        // Makes the dialog 50 pixels narrower than the screen, and as tall as its content.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth() - 50, ViewGroup.LayoutParams.WRAP_CONTENT);

        mainLayout = view.findViewById(R.id.main_layout);

        uploadLayout = view.findViewById(R.id.upload_layout);
        progressLayout = view.findViewById(R.id.upload_progressing_layout);
        completeLayout = view.findViewById(R.id.upload_complete_layout);
        // The completion panel and the upload form both contain a view with the id R.id.title, so
        // each lookup is scoped to its own parent panel to get the right one.
        completeTitle = (TextView) completeLayout.findViewById(R.id.title);
        authorEdit = (EditText) uploadLayout.findViewById(R.id.author);
        contactQqEdit = (EditText) uploadLayout.findViewById(R.id.contact_qq);
        titleEdit = (EditText) uploadLayout.findViewById(R.id.title);

        mainLayout.findViewById(R.id.sp_snapshot_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ThemeEventReporter.getInstance().reportShare(
                        context, themeId, context.getString(R.string.share_screen_snapshot));
                saveImage();
                dismiss();
            }
        });

        mainLayout.findViewById(R.id.sp_upload_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUploadForm();
            }
        });

        view.findViewById(R.id.sp_send_theme_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareThemeAfterPrompt();
            }
        });

        // The menu panel and the completion panel are both bound because each has its own row of
        // share buttons; each layout must contain every id that bindShareButtons looks up.
        bindShareButtons(mainLayout);
        bindShareButtons(completeLayout);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        int color1 = context.getResources().getColor(R.color.highlight);
        int color2 = Color.rgb(205, 209, 212);

        authorEdit.setBackgroundDrawable(new UnderlineDrawable(color1, color2));
        contactQqEdit.setBackgroundDrawable(new UnderlineDrawable(color1, color2));
        titleEdit.setBackgroundDrawable(new UnderlineDrawable(color1, color2));

        // Reset happens on each show, not once, so a dialog that is reused after an upload opens
        // on the menu panel again with the default title.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface p1) {
                if (!uploadReady) {
                    mainLayout.setVisibility(View.VISIBLE);
                    uploadLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    completeLayout.setVisibility(View.GONE);
                    completeTitle.setText(R.string.diy_share_theme_title);
                } else {
                    showUploadForm();
                }
            }
        });

        // 手机壳入口，由配置开关控制是否显示
        boolean phoneCaseShareDialogSwitch = ConfigManager.getInstance().isPhoneCaseShareDialogSwitch();
        View sendThemeView = view.findViewById(R.id.sp_phone_case);

        // The phone-case entry is visible only while the remote config switch is on. Clicking it
        // closes the dialog and hands the theme id to the callback, and the click is reported only
        // when a callback is set.
        sendThemeView.setVisibility(phoneCaseShareDialogSwitch ? View.VISIBLE : View.GONE);
        sendThemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.shareTheme(themeId);
                    EventReporter.reportDiyShareDialogClick();
                }
            }
        });
    }

    /**
     * 绑定各分享渠道按钮
     */
    public final void bindShareButtons(View view) {
        // Attaches the same click handlers to whichever panel is passed in. The language check at
        // the end shows either the Chinese set of buttons or the English set, never both.
        view.findViewById(R.id.sp_wechat_timeline_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToWeChat(WeChatShareHelper.SCENE_TIMELINE);
            }
        });

        view.findViewById(R.id.sp_wechat_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToWeChat(WeChatShareHelper.SCENE_SESSION);
            }
        });

        view.findViewById(R.id.sp_qzone_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToOther();
            }
        });

        // This second WeChat button sends to a chat, exactly as the first one does. Presumably it
        // sits in the other language layout.
        view.findViewById(R.id.sp_wechat2_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToWeChat(WeChatShareHelper.SCENE_SESSION);
            }
        });

        view.findViewById(R.id.sp_facebook_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToFacebook();
            }
        });

        view.findViewById(R.id.sp_twitter_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToTwitter();
            }
        });

        if (!LanguageUtil.isChineseChannel()) {
            view.findViewById(R.id.share_layout_zh).setVisibility(View.GONE);
            view.findViewById(R.id.share_layout_en).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.share_layout_zh).setVisibility(View.VISIBLE);
            view.findViewById(R.id.share_layout_en).setVisibility(View.GONE);
        }
    }

    public final void showProgress() {
        mainLayout.setVisibility(View.GONE);
        uploadLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.GONE);
        ((TextView) progressLayout.findViewById(R.id.sp_title)).setText(R.string.uploading_theme);

        // Starts the progress counter again at 0 so that a retry does not carry over the highest
        // value from the previous attempt; the counter only ever goes up within one attempt.
        TextView tv = (TextView) progressLayout.findViewById(R.id.progress);
        tv.setVisibility(View.VISIBLE);
        uploadProgress = 0;
        tv.setText("0%");
        // The cancel and retry actions stay invisible until an upload fails. INVISIBLE keeps the
        // space they take so the layout does not jump when they appear.
        progressLayout.findViewById(R.id.action_container).setVisibility(View.INVISIBLE);

        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard that showUploadForm opened, using the window token of the form
        // panel.
        imm.hideSoftInputFromWindow(uploadLayout.getWindowToken(), 0);
    }

    public final void showComplete() {
        mainLayout.setVisibility(View.GONE);
        uploadLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.VISIBLE);
        completeTitle.setText(R.string.diy_upload_theme_complete_title_to_friend);
    }

    public final void showUploadForm() {
        uploadLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);

        authorEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Puts focus on the author field and asks for the keyboard so that the user can type right
        // away.
        imm.showSoftInput(authorEdit, 0);

        ((TextView) uploadLayout.findViewById(R.id.upload)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doUpload();
            }
        });
    }

    public void markReady() {
        uploadReady = true;
    }


    public Handler handler = new Handler();
    public int uploadProgress = 0;

    /**
     * Switches to the progress panel, reads the three fields on the UI thread, and zips the user's
     * theme folder into its package file off the main thread. It then loads the theme model and
     * starts the upload. The retry button calls this method again, which zips and uploads from
     * scratch.
     */
    public final void doUpload() {
        showProgress();

        final String author = authorEdit.getText().toString();
        final String contactQq = contactQqEdit.getText().toString();
        final String title = titleEdit.getText().toString();
        ThemeEventReporter.getInstance().reportShare(context, themeId, context.getString(R.string.share_upload));

        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                FileUtils2.zipFiles(FilePaths.getUserThemeDir(themeId), FilePaths.getThemePackagePath(themeId), true);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // If the dialog was dismissed while the zip was being made, no upload is started.
                // Otherwise it would run with no way to cancel it, because onDismiss has already
                // run.
                if (!dialog.isShowing()) {
                    return;
                }
                ThemeModel theme = ThemeManager.getInstance().loadThemeById(themeId);

                uploadRequest = ApiRequests.uploadTheme(author, title, contactQq, theme, null, new JsonCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        Logger.log(response);
                        // On success, the completion panel is shown, which carries its own row of
                        // share buttons so the user can share the uploaded theme.
                        showComplete();
                    }

                    @Override
                    public void onError(NetroidError error) {
                        Logger.log(error.getMessage());
                        progressLayout.findViewById(R.id.action_container).setVisibility(View.VISIBLE);
                        ((TextView) progressLayout.findViewById(R.id.sp_title)).setText(R.string.upload_theme_fail);
                        progressLayout.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                        progressLayout.findViewById(R.id.action_container).setVisibility(View.VISIBLE);
                        progressLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });
                        progressLayout.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doUpload();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        // Drops the reference once the request ends, so a later dismiss does not
                        // call cancel() on a finished request.
                        uploadRequest = null;
                    }
                }, new UploadProgressListener() {

                    @Override
                    public void onProgress(final long position, final long length) {
                        // Progress may be reported off the main thread, so the UI update is posted
                        // to the handler. The handler was created on the thread that built the
                        // dialog.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                TextView tv = (TextView) progressLayout.findViewById(R.id.progress);
                                // Converts bytes sent into a whole percentage, for example 512 of
                                // 2048 gives 25. Math.max keeps the number from going backwards
                                // when updates arrive out of order.
                                uploadProgress = (int) Math.max(uploadProgress, position * 100 / length);
                                tv.setText(uploadProgress + "%");
                            }
                        });
                    }
                });
            }
        }.execute((Void[]) null);
    }

    // 输入框下划线，获得焦点时画更粗的高亮线
    public static class UnderlineDrawable extends Drawable {

        public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};

        public int focusedColor;
        public int normalColor;

        public boolean focused = false;

        public Paint paint = new Paint();

        public UnderlineDrawable(int focusedColor, int normalColor) {
            this.focusedColor = focusedColor;
            this.normalColor = normalColor;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            Rect rect = new Rect();
            rect.bottom = bounds.bottom;
            rect.left = bounds.left;
            rect.right = bounds.right;

            if (focused) {
                // Focused fields get a 2-pixel line in the highlight colour; fields without focus
                // get a 1-pixel grey line. Both lines sit along the bottom edge of the bounds.
                rect.top = rect.bottom - 2;
                paint.setColor(focusedColor);
            } else {
                rect.top = rect.bottom - 1;
                paint.setColor(normalColor);
            }

            canvas.drawRect(rect, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        public boolean onStateChange(int[] state) {
            // Returning true only when the focus flag actually changes tells the view to redraw,
            // so the line width and colour switch as focus moves.
            boolean isFocus = StateSet.stateSetMatches(FOCUSED_STATE, state);
            if (focused != isFocus) {
                focused = isFocus;
                return true;
            }
            return false;
        }
    }
}
