/*
 * Shows a centered, title-less dialog whose two WeChat buttons share a theme as a web link, one to
 * a chat session and one to the timeline. The constructor builds the view and wires each button
 * once; showForTheme then stores the theme id, name and thumbnail URL in fields that the click
 * handlers read only at click time, so it has to run before a share button can share the intended
 * theme. Every button, close included, dismisses the dialog after acting.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.yy.only.base.R;

import app.util.ScreenUtils;

public class SimpleShareDialog {
    public Context context;
    public Dialog dialog;
    public String themeId;
    public String themeName;
    public String thumbUrl;

    public SimpleShareDialog(Context context) {
        this.context = context;


        dialog = new Dialog(context, R.style.appDialog);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it; the close button or a share button has to be
        // used.
        dialog.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(context).inflate(R.layout.simple_share_dialog, null);
        dialog.setContentView(view);

        // Width is the screen width less 50 px, capped at common_popup_width: on a 1080 px screen
        // with a 900 px dimension, min(1030, 900) = 900.
        dialog.getWindow().setLayout(Math.min(ScreenUtils.getScreenWidth() - 50,
                context.getResources().getDimensionPixelSize(R.dimen.common_popup_width)), ViewGroup.LayoutParams.WRAP_CONTENT);

        View mainLayout = view.findViewById(R.id.main_layout);
        mainLayout.findViewById(R.id.sp_wechat_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatShareHelper.shareWebLink(SimpleShareDialog.this.context, WeChatShareHelper.SCENE_SESSION,
                        themeId, themeName, thumbUrl);
                dialog.dismiss();
            }
        });

        mainLayout.findViewById(R.id.sp_wechat_timeline_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatShareHelper.shareWebLink(SimpleShareDialog.this.context, WeChatShareHelper.SCENE_TIMELINE,
                        themeId, themeName, thumbUrl);
                dialog.dismiss();
            }
        });

        mainLayout.findViewById(R.id.sp_qzone_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Here the Chinese button row is always shown and the English row hidden, regardless of
        // language.
        mainLayout.findViewById(R.id.share_layout_zh).setVisibility(View.VISIBLE);
        mainLayout.findViewById(R.id.share_layout_en).setVisibility(View.GONE);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Overwrites the values from any earlier call, so the handlers share whichever theme was
     * passed last.
     */
    public void showForTheme(String themeId, String themeName, String thumbUrl, String snapshotUrl) {
        this.themeId = themeId;
        this.themeName = themeName;
        this.thumbUrl = thumbUrl;
        dialog.show();
    }
}
