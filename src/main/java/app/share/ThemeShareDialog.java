/*
 * Runs a theme share dialog with four panels: share buttons, an upload form, upload progress and
 * upload complete, with exactly one visible at a time. onShow always returns to the share panel;
 * the upload button opens the form, and its upload button starts startUpload, which zips the
 * user's theme directory on a background thread and then sends it with ApiRequests.uploadTheme
 * while progress is posted back through the handler. Success switches to the complete panel, which
 * carries the same share buttons; failure turns the progress panel into a retry/cancel panel. Any
 * dismissal cancels pending zip or upload work and clears the form. UnderlineDrawable draws the
 * form fields' focus-aware underline.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.diy.model.ThemeModel;
import com.yy.only.diy.model.ThemePackageModel;

import app.install.ThemeManager;
import app.install.ToastHelper;
import app.remote.api.ApiRequests;
import app.report.EventReporter;
import app.report.ThemeEventReporter;
import app.util.FilePaths;
import app.util.FileUtils2;
import app.util.LanguageUtil;
import app.util.Logger;
import app.util.ScreenUtils;

import app.net.http.client.JsonCallback;
import app.net.http.upload.UploadProgressListener;

public class ThemeShareDialog extends ShareDialogBase {
    public View sendThemeButton;
    public View closeButton;
    public View uploadButton;
    public View mainLayout;
    public View uploadLayout;
    public View uploadProgressingLayout;
    public View uploadCompleteLayout;
    public EditText authorEdit;
    public EditText contactQqEdit;
    public EditText titleEdit;

    /**
     * The running upload, kept so that dismissing the dialog can cancel it; cleared by the
     * request's onFinish and by dismissal.
     */
    public Request<?> uploadRequest;
    /**
     * Background zip step of the current upload; cancelling it on dismiss also stops its
     * onPostExecute, so no upload request is started afterwards.
     */
    private AsyncTask<Void, Void, Void> packTask;
    /**
     * Highest percentage shown so far for the current attempt; showUploadProgress resets it to 0.
     */
    public int uploadProgress = 0;
    /**
     * Created with the constructing thread's Looper, so the dialog must be built on a thread that
     * has one, normally the main thread; upload progress is posted here.
     */
    public Handler handler = new Handler();

    public ThemeShareDialog(Context context) {
        super();
        this.context = context;

        dialog = new Dialog(context, R.style.appDialog);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Runs on every dismissal, whatever closed the dialog: stops pending zip or upload work,
        // empties the form so a later upload starts blank, then forwards to the base class's
        // dismissListener when one is set.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (packTask != null) {
                    // cancel(false) does not interrupt a zip already running; it lets it finish
                    // but suppresses onPostExecute, which is where the upload would start.
                    packTask.cancel(false);
                    packTask = null;
                }
                if (uploadRequest != null) {
                    uploadRequest.cancel();
                    uploadRequest = null;
                }
                authorEdit.setText("");
                contactQqEdit.setText("");
                titleEdit.setText("");
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(view);

        // Always 50 px narrower than the screen, with no upper cap: on a 1080 px wide screen the
        // dialog is 1030 px wide.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth() - 50 , ViewGroup.LayoutParams.WRAP_CONTENT);

        mainLayout = view.findViewById(R.id.main_layout);
        uploadLayout = view.findViewById(R.id.upload_layout);
        uploadProgressingLayout = view.findViewById(R.id.upload_progressing_layout);
        uploadCompleteLayout = view.findViewById(R.id.upload_complete_layout);
        
        mainLayout.findViewById(R.id.sp_snapshot_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then saves a snapshot only when the theme loads by id; a theme
                // that does not load gets the share_down_first toast instead.
                dismiss();
                String themeId = ThemeShareDialog.this.themeId;
                ThemeModel theme = ThemeManager.getInstance().loadThemeById(themeId);
                if (theme == null) {
                    ToastHelper.getInstance().showResToast(ThemeShareDialog.this.context,
                            R.string.share_down_first, Toast.LENGTH_SHORT);
                } else {
                    ThemeEventReporter.getInstance().reportShare(ThemeShareDialog.this.context, ThemeShareDialog.this.themeId,
                            ThemeShareDialog.this.context.getString(R.string.share_screen_snapshot));
                    saveImage();
                }
            }
        });
        
        uploadButton = view.findViewById(R.id.sp_upload_btn);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUploadPanel();
            }
        });
        sendThemeButton = view.findViewById(R.id.sp_send_theme_btn);
        sendThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareThemeAfterPrompt();
            }
        });

        // Both the share panel and the upload-complete panel get the same share handlers, so after
        // an upload the user can share straight from the success screen.
        bindShareButtons(mainLayout);
        bindShareButtons(uploadCompleteLayout);
        ((TextView) uploadCompleteLayout.findViewById(R.id.title))
                .setText(R.string.diy_upload_theme_complete_title_to_friend);

        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        authorEdit = (EditText) uploadLayout.findViewById(R.id.author);
        contactQqEdit = (EditText) uploadLayout.findViewById(R.id.contact_qq);
        titleEdit = (EditText) uploadLayout.findViewById(R.id.title);

        // Each field gets its own UnderlineDrawable because the drawable holds focus state; a
        // single shared instance would hold one focus flag for all three fields.
        int focusedColor = context.getResources().getColor(R.color.highlight);
        int nonFocusedColor = Color.rgb(205, 209, 212);
        authorEdit.setBackgroundDrawable(new UnderlineDrawable(focusedColor, nonFocusedColor));
        contactQqEdit.setBackgroundDrawable(new UnderlineDrawable(focusedColor, nonFocusedColor));
        titleEdit.setBackgroundDrawable(new UnderlineDrawable(focusedColor, nonFocusedColor));

        // Every show starts on the share panel, even if the dialog was last dismissed while
        // showing the form, progress or result.
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                mainLayout.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.GONE);
                uploadProgressingLayout.setVisibility(View.GONE);
                uploadCompleteLayout.setVisibility(View.GONE);
            }
        });
        boolean phoneCaseDialogSwitch = ConfigManager.getInstance().isPhoneCaseShareDialogSwitch();
        View phoneCaseBth = view.findViewById(R.id.sp_phone_case);
        // The phone-case entry is shown only when ConfigManager's phone-case switch is on.
        phoneCaseBth.setVisibility(phoneCaseDialogSwitch ? View.VISIBLE : View.GONE);
        phoneCaseBth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The click event is reported only when a callback is set, since both calls sit
                // inside the null check; the dialog is dismissed either way.
                if (callback != null) {
                    callback.shareTheme(themeId);
                    EventReporter.reportDiyShareDialogClick();
                }
            }
        });
    }
    
    public void setSendThemeVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the layout, unlike hideUploadButton, which uses
        // GONE and lets the others move up.
        sendThemeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void hideUploadButton() {
        uploadButton.setVisibility(View.GONE);
    }
    
    /**
     * Called from the constructor on two different panels, so each lookup is done inside the given
     * view; that view must contain every one of these ids and both language rows.
     */
    public final void bindShareButtons(View view) {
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

        // Same action as sp_wechat_btn: both share to a WeChat session.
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

        // Chinese-channel builds show the zh button row and all others the en row.
        if (!LanguageUtil.isChineseChannel()) {
            view.findViewById(R.id.share_layout_zh).setVisibility(View.GONE);
            view.findViewById(R.id.share_layout_en).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.share_layout_zh).setVisibility(View.VISIBLE);
            view.findViewById(R.id.share_layout_en).setVisibility(View.GONE);
        }
    }

    /**
     * Called from the upload's onSuccess. Any view attached to the dialog yields the same window
     * token, so uploadLayout still works for closing the keyboard the form opened, even though it
     * is now hidden.
     */
    public final void showUploadComplete() {
        mainLayout.setVisibility(View.GONE);
        uploadLayout.setVisibility(View.GONE);
        uploadProgressingLayout.setVisibility(View.GONE);
        uploadCompleteLayout.setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager) dialog.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(uploadLayout.getWindowToken(), 0);
    }

    /**
     * Also prepares a retry: onError replaces the title, hides the percentage and shows the
     * cancel/retry row, and this method restores all three before the next attempt starts.
     */
    public final void showUploadProgress() {
        mainLayout.setVisibility(View.GONE);
        uploadLayout.setVisibility(View.GONE);
        uploadProgressingLayout.setVisibility(View.VISIBLE);
        uploadCompleteLayout.setVisibility(View.GONE);

        TextView textView = (TextView) uploadProgressingLayout.findViewById(R.id.sp_title);
        textView.setText(R.string.uploading_theme);
        
        TextView progressTextView = (TextView) uploadProgressingLayout.findViewById(R.id.progress);
        progressTextView.setVisibility(View.VISIBLE);
        uploadProgress = 0;
        progressTextView.setText("0%");
        uploadProgressingLayout.findViewById(R.id.action_container).setVisibility(View.INVISIBLE);
        
        InputMethodManager imm = (InputMethodManager) dialog.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(uploadLayout.getWindowToken(), 0);
    }

    public void showUploadButton() {
        uploadButton.setVisibility(View.VISIBLE);
    }

    public final void showUploadPanel() {
        // Opens the form, focuses the author field and requests the keyboard so typing can start
        // at once.
        uploadLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        uploadProgressingLayout.setVisibility(View.GONE);
        uploadCompleteLayout.setVisibility(View.GONE);

        authorEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) dialog.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(authorEdit, 0);
        ((TextView) uploadLayout.findViewById(R.id.upload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUpload();
            }
        });

    }

    /**
     * Two stages: zip the user's theme directory off the main thread, then, back on the main
     * thread, upload it. Form values are read up front so the later steps use the text as it was
     * when upload was pressed.
     */
    public final void startUpload() {
        showUploadProgress();

        final String author = authorEdit.getText().toString();
        final String contactQq = contactQqEdit.getText().toString();

        final String title = titleEdit.getText().toString();

        // Reported on every call, retries included, before packing begins, so failed attempts are
        // counted too.
        ThemeEventReporter.getInstance().reportShare(ThemeShareDialog.this.context, ThemeShareDialog.this.themeId,
                ThemeShareDialog.this.context.getString(R.string.share_upload));

        packTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Runs on a background thread; the archive of the user's theme directory is
                // written to the theme's package path.
                FileUtils2.zipFiles(FilePaths.getUserThemeDir(themeId), FilePaths.getThemePackagePath(themeId), true);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // Runs on the main thread once zipping is done; the theme is loaded again by id
                // and passed to the request, with title placed before contactQq in the argument
                // order.
                ThemeModel theme = ThemeManager.getInstance().loadThemeById(themeId);
                uploadRequest = ApiRequests.uploadTheme(author, title, contactQq, theme, null,
                        new JsonCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                Logger.info(response);
                                showUploadComplete();
                            }

                            @Override
                            public void onError(NetroidError error) {
                                Logger.info(error.getMessage());
                                error.printStackTrace();

                                uploadProgressingLayout.findViewById(R.id.action_container)
                                        .setVisibility(View.VISIBLE);

                                ((TextView) (uploadProgressingLayout.findViewById(R.id.sp_title)))
                                        .setText(R.string.upload_theme_fail);
                                uploadProgressingLayout.findViewById(R.id.progress)
                                        .setVisibility(View.INVISIBLE);
                                uploadProgressingLayout.findViewById(R.id.action_container)
                                        .setVisibility(View.VISIBLE);
                                (uploadProgressingLayout.findViewById(R.id.cancel)).setOnClickListener(
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dismiss();
                                            }
                                        });
                                (uploadProgressingLayout.findViewById(R.id.retry)).setOnClickListener(
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startUpload();
                                            }
                                        });
                            }

                            @Override
                            public void onFinish() {
                                // Clearing the reference keeps a later dismiss from cancelling a
                                // request that has already ended.
                                uploadRequest = null;
                            }
                        }, new UploadProgressListener() {
                    @Override
                    public void onProgress(final long bytesWritten, final long totalSize) {

                        // View updates are posted to the handler so they run on its thread,
                        // whichever thread reports progress.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TextView progressTextView = (TextView) uploadProgressingLayout
                                        .findViewById(R.id.progress);
                                // bytesWritten * 100 is computed in long, so large files cannot
                                // overflow an int: 512000 of 2048000 bytes gives 51200000 /
                                // 2048000 = 25%. Math.max keeps the shown value from moving
                                // backwards if a smaller figure arrives later.
                                uploadProgress = (int) Math.max(uploadProgress, bytesWritten * 100
                                        / totalSize);
                                progressTextView.setText(uploadProgress + "%");
                            }
                        });
                    }
                });
            }
        }.execute((Void[]) null);

    }

    @Override
	public void setThemePackage(ThemePackageModel themePackage) {
        // Keeps the base class behaviour, then sets the share panel's heading to share_title.
        super.setThemePackage(themePackage);
        TextView shareTitle = (TextView) mainLayout.findViewById(R.id.share_title);
        shareTitle.setText(context.getString(R.string.share_title));

	}

    /**
     * Background for the form fields that draws only a line along the bottom edge of its bounds: 2
     * px in focusedColor while the field is focused, 1 px in normalColor otherwise.
     */
    public static class UnderlineDrawable extends Drawable {
        /**
         * Pattern for StateSet.stateSetMatches; it matches any state set that contains
         * state_focused.
         */
        public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};
        public boolean focused = false;
        public int focusedColor;
        public int normalColor;
        public Paint paint = new Paint();

        public UnderlineDrawable(int focusedColor, int normalColor) {
            this.focusedColor = focusedColor;
            this.normalColor = normalColor;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = this.getBounds();
            Rect lineBounds = new Rect();
            // The line spans the full width; with a bounds bottom of 100, the focused rect covers
            // rows 98 and 99 and the unfocused one only row 99.
            lineBounds.bottom = bounds.bottom;
            lineBounds.left = bounds.left;
            lineBounds.right = bounds.right;

            if (focused) {
                lineBounds.top = lineBounds.bottom - 2;
                paint.setColor(focusedColor);
            } else {
                lineBounds.top = lineBounds.bottom - 1;
                paint.setColor(normalColor);
            }

            canvas.drawRect(lineBounds, paint);
        }

        /**
         * Alpha and color filters are ignored; the line is always drawn with its plain color.
         */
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

        /**
         * Returning true makes the view pass its state changes to onStateChange; without it the
         * underline would never switch.
         */
        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        public boolean onStateChange(int[] stateSet) {
            // Returns true only when focus actually flips, which tells the view the drawable
            // changed and must be redrawn; a new state with the same focus returns false.
            boolean newFocused = StateSet.stateSetMatches(FOCUSED_STATE, stateSet);
            if (focused != newFocused) {
                focused = newFocused;
                return true;
            } else {
                return false;
            }
        }
    }

}
