/*
 * Collects user feedback (a category from a spinner, a problem description and a QQ number) and
 * posts it with device details through ApiRequests. onCreate reads the spinner index from the
 * intent first, because initEditTexts and initSpinner both depend on it, and runs initTitleBar
 * before initEditTexts, because that step assigns layoutContainer, which the edit-text handlers
 * hide. Focus or clicks on either text field hide the option container; showLayoutContainer fades
 * it back in. On submit the form is checked, the message is built and sent, and the screen closes
 * without waiting for the server reply.
 */
package com.yy.only.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.R;
import com.yy.only.base.accessibility.AutoFixActivity;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.view.EditTextEx;
import com.yy.only.base.view.TitleBar;

import e.k.a.b.b.rom.RomTaskConfigManager;
import app.remote.api.ApiRequests;
import app.install.ToastHelper;
import app.report.EventReporter;
import app.util.DeviceUtils;
import app.util.LanguageUtil;
import app.util.Logger;
import app.net.http.client.JsonCallback;

public class FeedbackActivity extends BasicActivity implements EditTextEx.InputListener {

    /**
     * Shared by both text fields, so the pending flag covers the first focus change on either of
     * them.
     */
    public class FocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            // The first focus change after launch, while inputFocusPending is still true, does not
            // hide the container; each later focus gain does.
            if (hasFocus && !inputFocusPending) {
                hideLayoutContainer();
            }
            // Cleared on that first change whether focus was gained or lost, so only one event is
            // skipped.
            if (inputFocusPending) {
                inputFocusPending = false;
            }
        }
    }

    public View removeMultiLockView;
    public int spinnerIndex;

    /**
     * Starts true so the first focus event on a text field leaves the container showing.
     */
    public boolean inputFocusPending = true;
    public LinearLayout layoutContainer;

    /**
     * Category text prefixed to the sent message; it holds the "others" string until the spinner
     * listener reports a selection.
     */
    public String selectedOption;

    public final void hideLayoutContainer() {
        // Hides only when the container is visible, so repeated calls do nothing.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    public final void initEditTexts() {
        EditTextEx problemEdit = (EditTextEx) findViewById(R.id.problem_edittext);
        EditTextEx qqEdit = (EditTextEx) findViewById(R.id.qq_edittext);

        problemEdit.setInputListener(this);

        problemEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLayoutContainer();
            }
        });

        qqEdit.setInputListener(this);
        FocusChangeListener focusChangeListener = new FocusChangeListener();
        problemEdit.setOnFocusChangeListener(focusChangeListener);
        qqEdit.setOnFocusChangeListener(focusChangeListener);

        qqEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLayoutContainer();
            }
        });
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Launch indexes above 2 open straight into typing: the container is hidden and the soft
        // keyboard is requested for the problem field; indexes 0 to 2 leave the container showing.
        if (spinnerIndex > 2) {
            hideLayoutContainer();
            showSoftInputMethod(problemEdit);
        }
    }

    public final void initLockScreenOption() {
        View optionView = findViewById(R.id.lockscreen_disappear);
        // The disappear option is shown only on the Chinese channel; elsewhere its whole row is
        // hidden.
        if (LanguageUtil.isChineseChannel()) {
            TextView title = (TextView) optionView.findViewById(R.id.option_title);
            title.setText(R.string.diy_only_disappear);
            ImageView narrow = (ImageView) optionView.findViewById(R.id.option_narrow);
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Title and arrow share one listener that reports an event, starts
                    // AutoFixActivity and closes this screen.
                    AutoFixActivity.launch(false);
                    EventReporter.reportEvent("stewardSettingClickCount");
                    finish();
                }
            };
            title.setOnClickListener(onClickListener);
            narrow.setOnClickListener(onClickListener);
        } else {
            optionView.setVisibility(View.GONE);
        }
    }

    public final void initTitleBar() {
        TitleBar.setTitle(this, getString(R.string.feed_back));
        layoutContainer = (LinearLayout) findViewById(R.id.layout_container);
        removeMultiLockView = findViewById(R.id.remove_mutil_locksreen);
        TextView title = (TextView) removeMultiLockView.findViewById(R.id.option_title);
        title.setText(R.string.mutil_lock_screen);
        ImageView narrow = (ImageView) removeMultiLockView.findViewById(R.id.option_narrow);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the tap, opens CloseOtherLockScreenEntryActivity and finishes this
                // screen so back does not return to the form.
                EventReporter.reportEvent("close_other_lock");
                Intent intent = new Intent(FeedbackActivity.this, CloseOtherLockScreenEntryActivity.class);
                startActivity(intent);
                finish();
            }
        };
        title.setOnClickListener(onClickListener);
        narrow.setOnClickListener(onClickListener);
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing; with no intent at all the field keeps 0.
            spinnerIndex = intent.getIntExtra("KEY_OF_SPINNER_INDEX", 0);
        }

        Logger.debug("position is ->" + spinnerIndex);
    }

    public final void initSpinner() {

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.option_of_spinner));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Preselects the index passed at launch; it must be a valid position in the
        // option_of_spinner array.
        spinner.setSelection(spinnerIndex, true);
        selectedOption = getString(R.string.others);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = (String) adapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedOption = getString(R.string.others);
            }
        });
    }

    public final void initSubmitButton() {
        final Button submitButton = (Button) findViewById(R.id.submit);
        submitButton.setText(R.string.submit_feedback);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled right away to stop repeated taps; each validation failure below turns
                // it back on before returning.
                submitButton.setEnabled(false);
                StringBuffer sb = new StringBuffer();

                /**
                 * check content if it's empty then show the error message to
                 * the user and return directly
                 */
                EditText problemEditText = (EditText) findViewById(R.id.problem_edittext);
                String content = problemEditText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastHelper.getInstance().showResToast(FeedbackActivity.this, R.string.input_your_add_content, Toast.LENGTH_LONG);
                    submitButton.setEnabled(true);
                    return;
                }

                // Message body is "category:description"; for example category "Crash" and text
                // "app closes" give "Crash:app closes", followed by the device lines.
                sb.append(selectedOption + ":");
                sb.append(content);

                /**
                 * check qq number
                 */
                EditText qqEditText = (EditText) findViewById(R.id.qq_edittext);
                String qq = qqEditText.getText().toString();
                // The QQ field is required as well; an empty value stops submission before
                // anything is sent.
                if (TextUtils.isEmpty(qq)) {
                    ToastHelper.getInstance().showResToast(FeedbackActivity.this, R.string.iput_your_qq_number, Toast.LENGTH_LONG);
                    submitButton.setEnabled(true);
                    return;
                }

                // Appends a separator line, then manufacturer, model, OS release and app version;
                // an exception here is swallowed, keeping whatever lines were already added.
                try {
                    String version_name = DeviceUtils.getVersionName();
                    sb.append("\r\n---------------------------");
                    sb.append("\r\n手机厂商:" + Build.MANUFACTURER);
                    sb.append("\r\n手机型号:" + Build.MODEL);
                    sb.append("\r\n系统版本:" + Build.VERSION.RELEASE);
                    sb.append("\r\n应用版本:" + version_name);
                } catch (Exception e) {

                }

                String feedbackContent = sb.toString();

                Logger.debug("content info: \n " + feedbackContent);

                // The debug-mode accessibility log is appended after logging, so it goes to the
                // server but not into the debug log line above.
                if (ConfigManager.getInstance().isDebugMode()) {
                    feedbackContent += "\r\naccessibilityInfo:" + RomTaskConfigManager.getInstance().getDebugLog();
                }

                // Both callbacks only log; neither changes the UI or retries.
                ApiRequests.submitFeedback(feedbackContent, qq, new JsonCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        if (response != null)
                            Logger.info(response);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        if (error != null)
                            Logger.error(error.getMessage());
                    }
                });

                // The success toast and finish happen right after the request is queued, before
                // any reply, so a failed send is not shown to the user.
                ToastHelper.getInstance().showToast(FeedbackActivity.this, getString(R.string.feedback_success), Toast.LENGTH_SHORT);
                finish();

            }

        });
    }

    @Override
    public void showLayoutContainer() {
        // Shown with a fade-in only when currently gone; calling it while visible does nothing.
        if (layoutContainer.getVisibility() == View.GONE) {
            layoutContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            layoutContainer.startAnimation(animation);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_activity);

        readIntentExtras();
        initTitleBar();
        initEditTexts();
        initSubmitButton();
        initSpinner();
        initLockScreenOption();
    }
}
