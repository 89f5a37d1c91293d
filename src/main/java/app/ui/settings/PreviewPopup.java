/*
 * Full-screen popup showing one theme picture with two actions. The constructor inflates
 * preview_popup, sizes the window to fill the screen and wires both buttons. setBitmap supplies
 * the picture, and setShareHelper supplies the helper that the share button hands the theme id to.
 * Each button closes the popup before doing anything else.
 */
package app.ui.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.yy.only.base.R;

import app.share.WeChatShare;

/**
 * A full-screen preview of the applied theme, offering to make a phone case of it (through the
 * WeChat mini program) or to close.
 */
public class PreviewPopup extends PopupWindow {
    public final String themeId;
    public final ImageView imageView;
    public WeChatShare shareHelper;

    public PreviewPopup(Activity activity, String themeId) {
        // The final true makes the popup focusable, so it takes key and touch input while shown.
        super(LayoutInflater.from(activity).inflate(R.layout.preview_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.themeId = themeId;
        View view = getContentView();
        imageView = (ImageView) view.findViewById(R.id.image);
        view.findViewById(R.id.sp_phone_case).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no helper set, the share button only closes the popup.
                if (shareHelper != null) {
                    shareHelper.shareTheme(PreviewPopup.this.themeId);
                }
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setShareHelper(WeChatShare shareHelper) {
        this.shareHelper = shareHelper;
    }
}
