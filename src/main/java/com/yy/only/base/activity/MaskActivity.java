/*
 * Shows a guide screen with a title and text, tied to opening some target page such as a settings
 * screen. launchMask picks one of two paths. If overlay permission is missing, or on vivo at
 * Android O and above, the mask starts carrying the target intent and opens it when OK is tapped.
 * Otherwise the target opens first and a mask without the target is started 500 ms later on top of
 * it. Each launch that the context rejects is retried with FLAG_ACTIVITY_NEW_TASK.
 */
package com.yy.only.base.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.only.base.R;

import app.install.ToastHelper;
import app.util.PermissionUtils;
import app.util.RomUtil;

public class MaskActivity extends BasicActivity {

    public static void startMaskActivity(final Context context, String title, String content, Intent intent) {
        final Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("KEY_OF_TITLE", title);
        i.putExtra("KEY_OF_CONTENT", content);
        i.putExtra("KEY_OF_INTENT", intent);
        i.setClass(context, MaskActivity.class);
        try {
            context.startActivity(i);
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
            // setFlags replaces the no-animation flag, so the retry carries only NEW_TASK, which
            // is needed when the context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public static void launchMask(Context context, String title, String content, Intent intent) {
        // True on vivo at API 26 and above, forcing the mask path even when overlay permission is
        // granted.
        boolean show = RomUtil.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (!PermissionUtils.canDrawOverlays(context) || show) {
            startMaskActivity(context, title, content, intent);
        } else {
            startIntentOrMask(context, title, content, intent);
        }
    }

    public static void startIntentOrMask(final Context context, final String title, final String content, final Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.getInstance().showResToast(context, R.string.open_setting_page_fail, Toast.LENGTH_LONG);
            e.printStackTrace();
            return;
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
            // This overwrites any flags the caller had set on the passed intent and changes the
            // caller's own object.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Show the guide on top of the opened page after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // KEY_OF_INTENT is left out, so this mask only explains the already opened page
                // and OK simply closes it.
                final Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.putExtra("KEY_OF_TITLE", title);
                i.putExtra("KEY_OF_CONTENT", content);
                i.setClass(context, MaskActivity.class);
                try {
                    context.startActivity(i);
                } catch (AndroidRuntimeException e) {
                    e.printStackTrace();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }, 500L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public final void initViews() {
        setContentView(R.layout.dialog_mask_guide_layout);

        // A missing extra yields null, which sets empty text on the views.
        String title = getIntent().getStringExtra("KEY_OF_TITLE");
        String content = getIntent().getStringExtra("KEY_OF_CONTENT");
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);

        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only masks started by startMaskActivity carry this extra; when it is null,
                    // OK just closes the screen.
                    Intent intent = (Intent) MaskActivity.this.getIntent().getParcelableExtra("KEY_OF_INTENT");
                    if (intent != null) {
                        MaskActivity.this.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    ToastHelper.getInstance().showResToast(MaskActivity.this, R.string.open_setting_page_fail, Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
                // The mask finishes whether or not the target launched, and the exit animation is
                // suppressed to match the no-animation entry.
                MaskActivity.this.finish();
                Activity activity = MaskActivity.this;
                activity.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
            }
        });
    }
}
