/*
 * Shows a consent dialog with links to the privacy policy and user agreement pages, and records
 * the user's choice. The constructor builds the views first and then sizes the window. OK clears a
 * preference flag and marks agreement, cancel marks refusal, and both dismiss the dialog. Callers
 * read the result through isAgreed after dismissal.
 */
package app.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yy.only.base.R;
import com.yy.only.base.activity.WebViewActivity;

import app.theme.PreferenceHelper;
import app.util.DeviceUtils;
import app.util.ScreenUtils;

public class UserAgreementDialog extends Dialog {
    public TextView contentText = null;
    public TextView titleText = null;
    public View contentView;
    /**
     * Starts true in setupWindow and is set false only by the cancel button, so any other way of
     * dismissing leaves it true.
     */
    public boolean agreed;

    public UserAgreementDialog(@NonNull Context context) {
        super(context);
        setupViews();
        setupWindow();

    }

    public boolean isAgreed() {
        return agreed;
    }

    public final void setupWindow() {
        agreed = true;
        Window window = getWindow();
        // Returns early if the dialog has no window; agreed has already been set by then.
        if (window == null) return;
        // A transparent background lets the inflated layout's own shape show in place of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attr = window.getAttributes();
        // Fixed width of 317 dp, centered on screen.
        attr.width = ScreenUtils.dpToPx(317.0f);

        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);
    }

    public final void setupViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_agreement, null);
        setContentView(contentView);
        contentText = (TextView) findViewById(R.id.txt_user_agreement_content);
        titleText = (TextView) findViewById(R.id.txt_user_agreement_title);
        // The title view is null-checked, but the content view below is used without a check.
        if (titleText != null) {
            titleText.setText(DeviceUtils.getStringWithAppName(getContext(), R.string.welcome_to_use_app));
        }
        findViewById(R.id.btn_user_agreement_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK writes this preference; cancel leaves it unchanged.
                PreferenceHelper.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
                agreed = true;
                dismiss();
            }
        });

        findViewById(R.id.txt_user_agreement_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = false;
                dismiss();
            }
        });

        // The span covers the whole link text, from 0 to its length.
        SpannableString privacyString = new SpannableString("隐私权政策");
        privacyString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the in-app web view with the policy address from resources and a flag that
                // shows a back button.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("KEY_URL", getContext().getResources().getString(R.string.privacy_policy_url));
                intent.putExtra("KEY_SHOW_BACK", true);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Color and underline are set after the default styling, so they override it.
                ds.setColor(Color.parseColor("#108ee9"));
                ds.setUnderlineText(true);
            }
        }, 0, privacyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString agreementString = new SpannableString("用户协议");
        // Same click handling and styling as the policy link, with the agreement address.
        agreementString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("KEY_URL", getContext().getResources().getString(R.string.user_agreement_url));
                intent.putExtra("KEY_SHOW_BACK", true);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(Color.parseColor("#108ee9"));
                ds.setUnderlineText(true);
            }
        }, 0, agreementString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is built in order: lead-in, policy link, joiner, agreement link, closing
        // sentence. append keeps each link's span.
        contentText.setText("为了加强对您个人信息的保护，请阅读并确认“");
        contentText.append(privacyString);
        contentText.append("”和“");
        contentText.append(agreementString);
        contentText.append("”，我们将严格按照政策内容使用和保护您的个人信息，为您提供更好的服务。");
        // Without LinkMovementMethod, the TextView would not send taps to the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
