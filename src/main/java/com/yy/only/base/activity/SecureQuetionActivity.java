/*
 * Shows one screen that sets, checks or resets a security question and its answer, stored through
 * SecureQuestionHelper, with the mode taken from the TYPE extra. onCreate reads the extras, binds
 * the views, sets the screen up for the mode, wires the listeners and registers a receiver, in
 * that order, because the setup step creates the popup the listeners attach to. In set and reset
 * modes a popup list offers preset questions or a custom one, and the first preset swaps the text
 * answer for a date picker. Confirm stores the question and answer, dismisses the lock screen on a
 * match, or opens a fresh reset-mode instance after validation. In unlock mode, pressing back or
 * losing focus before a correct answer restarts the locker service.
 */
package com.yy.only.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.accessibility.AutoFixActivity;
import com.yy.only.base.receiver.UserUnLockReceiver;
import android.widget.DatePicker;
import com.yy.only.base.view.TitleBar;

import app.install.ToastHelper;
import app.util.AlertDialogBuilder;
import app.util.LockScreenUtils;
import app.util.Logger;
import app.util.SecureQuestionHelper;
import app.ui.settings.SecureQuestionPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SecureQuetionActivity extends BasicActivity {
    public static final String TAG = "SecureQuestion";

    public static final String EXTRA_TYPE = "TYPE";
    public static final String TYPE_SET_PASSWORD = "TYPE_SET_PASSWORD";
    public static final String TYPE_UNLOCK = "TYPE_UNLOCK";
    public static final String TYPE_VALIDATE_PASSWORD = "TYPE_VALIDATE_PASSWORD";
    public static final String TYPE_RESET_PASSWORD = "TYPE_RESET_PASSWORD";

    public static final String EXTRA_MUST_SET = "EXTRA_MUST_SET";
    public static final String EXTRA_LOCK_SCREEN_AFTER_SET = "EXTRA_LOCK_SCREEN_AFTER_SET";

    /**
     * Copy of the preset question array; popup positions index into it, and index 0 is treated as
     * the date question by isDateQuestion.
     */
    public List<String> questions = new ArrayList<>();

    public TextView tvUnlockExplain;
    public TextView tvSecureQuestion;
    public EditText customQuestionInput;
    public EditText answerInput;
    public TextView tvTips;
    public SecureQuestionPopup questionPopup;
    public ImageView ivArrowDown;
    public Button btnConfirm;
    public DatePicker datePicker;
    public LinearLayout llPickerContainer;

    public String type;
    public boolean mustSet;
    public boolean lockScreenAfterSet;
    /**
     * Set only after a correct answer in unlock mode; onWindowFocusChanged reads it to tell an
     * unlock from any other loss of focus.
     */
    public boolean unlocked;

    public UserUnLockReceiver unlockReceiver = new UserUnLockReceiver();

    // 设置完成后关闭页面, 不显示动画
    public final void finishWithoutAnimation() {
        // Only set mode calls this; the other modes finish without touching the lock.
        if (lockScreenAfterSet) {
            // The lock is enabled and shown here unless the auto fix, once used, runs instead.
            if (AutoFixActivity.hasRunAutoFix()) {
                AutoFixActivity.launch(true);
            } else {
                LockScreenUtils.invalidateLockScreen();
                LockScreenUtils.startLockerService(this);
            }
        }
        finish();
        overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
    }

    public final void readIntentExtras() {
        type = getIntent().getStringExtra(EXTRA_TYPE);
        // Defaults match the fallbacks in onRestoreInstanceState: the set screen cannot be left
        // with back unless told otherwise, and nothing is locked afterwards.
        mustSet = getIntent().getBooleanExtra(EXTRA_MUST_SET, true);
        lockScreenAfterSet = getIntent().getBooleanExtra(EXTRA_LOCK_SCREEN_AFTER_SET, false);
    }

    public final void setupForType() {
        // init data
        String[] questionTexts = getResources().getStringArray(R.array.secure_quetions);
        questions.clear();
        questions.addAll(Arrays.asList(questionTexts));

        if (type.equals(TYPE_SET_PASSWORD)) {
            TitleBar.setTitle(this, getString(R.string.set_secure_quetion_psw));
            tvUnlockExplain.setText(R.string.secure_quetion_note2);
            // Set mode starts on the first preset, which isDateQuestion treats as the date
            // question, so the picker shows first.
            tvSecureQuestion.setText(questionTexts[0]);
            questionPopup = new SecureQuestionPopup(this);
            questionPopup.show(questions);
        } else if (type.equals(TYPE_UNLOCK) || type.equals(TYPE_VALIDATE_PASSWORD)) {
            TitleBar.setTitle(this, getString(R.string.validate_secure_quetion));
            tvUnlockExplain.setText(getString(R.string.secure_quetion_note));
            // The question is fixed here, so the arrow and custom input that change it are hidden.
            ivArrowDown.setVisibility(View.GONE);
            customQuestionInput.setVisibility(View.GONE);
            tvSecureQuestion.setText(SecureQuestionHelper.getQuestion());
            // The hint gives the stored answer's length, e.g. a stored "2000-1-1" yields "8个字".
            answerInput.setHint(String.format("%s个字", SecureQuestionHelper.getAnswer().length()));
        } else if (type.equals(TYPE_RESET_PASSWORD)) {
            TitleBar.setTitle(this, getString(R.string.reset_secure_quetion));
            btnConfirm.setText(R.string.reset);
            tvUnlockExplain.setText(R.string.secure_quetion_note2);
            tvSecureQuestion.setText(SecureQuestionHelper.getQuestion());
            questionPopup = new SecureQuestionPopup(this);
            questionPopup.show(questions);
        }

        // Runs after the label text is set above, because isDateQuestion reads that text.
        if (isDateQuestion()) {
            llPickerContainer.setVisibility(View.VISIBLE);
            answerInput.setVisibility(View.GONE);
        } else {
            llPickerContainer.setVisibility(View.GONE);
            answerInput.setVisibility(View.VISIBLE);
        }
    }

    public final void bindViews() {
        tvUnlockExplain = (TextView) findViewById(R.id.tv_unlock_explain);
        customQuestionInput = (EditText) findViewById(R.id.et_secure_quetion);
        answerInput = (EditText) findViewById(R.id.et_answer);
        tvSecureQuestion = (TextView) findViewById(R.id.tv_secure_quetion);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivArrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        llPickerContainer = (LinearLayout) findViewById(R.id.ll_picker_container);
        datePicker = (DatePicker) findViewById(R.id.datepicker);
        // 默认日期 2000-01-01
        datePicker.init(2000, 0, 1, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        });
    }

    public final void registerUnlockReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.yy.only.ACTION_UNLOCK_BY_USER");

        registerReceiver(unlockReceiver, f);
    }

    public final void bindListeners() {
        // questionPopup exists only in set and reset modes, so these listeners are attached only
        // there; in the other modes it stays null.
        if (type.equals(TYPE_SET_PASSWORD) || type.equals(TYPE_RESET_PASSWORD)) {
            tvSecureQuestion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideSoftInputMethod(answerInput);
                    // Focus moves to the custom input before the popup opens.
                    customQuestionInput.requestFocus();
                    tvSecureQuestion.setSelected(true);

                    questionPopup.showAsDropDown(tvSecureQuestion);

                }
            });
            ivArrowDown.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Once a custom question is chosen the label is hidden, so the popup anchors
                    // on the visible custom input.
                    if (customQuestionInput.getVisibility() == View.VISIBLE) {
                        hideSoftInputMethod(customQuestionInput);
                        questionPopup.showAsDropDown(customQuestionInput);
                    } else {
                        hideSoftInputMethod(answerInput);
                        tvSecureQuestion.setSelected(true);
                        questionPopup.showAsDropDown(tvSecureQuestion);
                    }
                }
            });

            questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    tvSecureQuestion.setSelected(false);
                }
            });
            questionPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Matches the custom-question entry by its exact text; any other entry is
                    // taken as a preset.
                    if (questions.get(position).equals("自定义问题")) {
                        customQuestionInput.setVisibility(View.VISIBLE);
                        tvSecureQuestion.setVisibility(View.GONE);
                        // The hidden label drops the date question, so the typed answer is kept,
                        // not the picker's date.
                        tvSecureQuestion.setText(questions.get(position));
                        answerInput.setVisibility(View.VISIBLE);
                        llPickerContainer.setVisibility(View.GONE);

                        customQuestionInput.requestFocus();
                        // Cleared so that the custom question starts empty and not with the text
                        // of a preset chosen earlier.
                        customQuestionInput.setText("");
                        showSoftInputMethod(customQuestionInput);
                    } else {
                        tvSecureQuestion.setText(questions.get(position));
                        // The custom input mirrors the chosen preset and places the cursor at its
                        // end, so both fields hold the same question.
                        customQuestionInput.setText(questions.get(position));
                        customQuestionInput.setSelection(questions.get(position).length());

                        // Checked after the label text changes, so picking the first preset shows
                        // the picker and any other shows the text box.
                        if (isDateQuestion()) {
                            answerInput.setVisibility(View.GONE);
                            llPickerContainer.setVisibility(View.VISIBLE);
                        } else {
                            answerInput.setVisibility(View.VISIBLE);
                            llPickerContainer.setVisibility(View.GONE);
                        }
                    }
                    questionPopup.dismiss();
                }
            });

            answerInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // INVISIBLE keeps the tip's layout space, so the screen does not shift when
                    // the field empties; typing "abc" shows "（3个字）".
                    if (s.length() > 0) {
                        tvTips.setVisibility(View.VISIBLE);
                    } else {
                        tvTips.setVisibility(View.INVISIBLE);
                    }
                    tvTips.setText(String.format("（%s个字）", s.length()));

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is trimmed, so an answer of only spaces counts as empty.
                String value = answerInput.getText().toString().trim();
                String q = tvSecureQuestion.getText().toString().trim();
                String customQ = customQuestionInput.getText().toString().trim();

                if (isDateQuestion()) {
                    // The picker month is zero-based, hence the +1; the result is not zero-padded,
                    // e.g. 2000-01-01 becomes "2000-1-1". Unlock compares this exact string with
                    // the stored one.
                    value = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
                    Log.i(TAG, "date answer read from picker");
                }

                if (TYPE_SET_PASSWORD.equals(type)) {
                    // Checks run in this order: custom question empty, visible label empty, answer
                    // empty; the first hit shows its toast and stops the save.
                    if (customQuestionInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(customQ)) {
                        showToast(getString(R.string.qustion_empty_tips));
                        return;
                    } else if (tvSecureQuestion.getVisibility() == View.VISIBLE && TextUtils.isEmpty(q)) {
                        showToast(getString(R.string.qustion_empty_tips));
                        return;
                    } else if (TextUtils.isEmpty(value)) {
                        showToast(getString(R.string.answer_empty_tips));
                        return;
                    }
                    // 存储问题和答案
                    if (customQuestionInput.getVisibility() == View.VISIBLE) {
                        SecureQuestionHelper.setQuestion(customQ);
                    } else {
                        SecureQuestionHelper.setQuestion(q);
                    }
                    SecureQuestionHelper.setAnswer(value);
                    SecureQuestionHelper.setEnabled(true);

                    finishWithoutAnimation();

                } else if (TYPE_UNLOCK.equals(type)) {
                    if (TextUtils.isEmpty(value)) {
                        showToast(getString(R.string.answer_empty_tips));
                        return;
                    }
                    // Exact, case-sensitive match against the stored answer after trimming the
                    // input.
                    if (value.equals(SecureQuestionHelper.getAnswer())) {
                        // Set before the lock screen is dismissed, for the focus check in
                        // onWindowFocusChanged.
                        unlocked = true;
                        LockScreenUtils.dismissLockScreen("NORMAL_UNLOCK");
                        finish();
                    } else {
                        showToast(getString(R.string.error_answer));
                    }
                } else if (TYPE_VALIDATE_PASSWORD.equals(type)) {
                    if (TextUtils.isEmpty(value)) {
                        showToast(getString(R.string.answer_empty_tips));
                        return;
                    }
                    if (value.equals(SecureQuestionHelper.getAnswer())) {
                        // A correct answer opens a new instance in reset mode; that intent carries
                        // no other extras, so the new instance uses the defaults from
                        // readIntentExtras.
                        Intent intent = new Intent(SecureQuetionActivity.this, SecureQuetionActivity.class);
                        intent.putExtra(EXTRA_TYPE, TYPE_RESET_PASSWORD);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(getString(R.string.error_answer));
                    }
                } else if (TYPE_RESET_PASSWORD.equals(type)) {
                    if (customQuestionInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(customQ)) {
                        showToast(getString(R.string.qustion_empty_tips));
                        return;
                    } else if (tvSecureQuestion.getVisibility() == View.VISIBLE && TextUtils.isEmpty(q)) {
                        showToast(getString(R.string.qustion_empty_tips));
                        return;
                    } else if (TextUtils.isEmpty(value)) {
                        showToast(getString(R.string.answer_empty_tips));
                        return;
                    }
                    // 存储问题和答案
                    if (customQuestionInput.getVisibility() == View.VISIBLE) {
                        SecureQuestionHelper.setQuestion(customQ);
                    } else {
                        SecureQuestionHelper.setQuestion(q);
                    }
                    SecureQuestionHelper.setAnswer(value);
                    SecureQuestionHelper.setEnabled(true);

                    // Reset ends with a plain finish and no lock step, unlike set mode.
                    finish();
                }
            }
        });
    }

    public final boolean isDateQuestion() {
        boolean isDateQuestion = false;
        // Either field equal to the first preset counts, so typing that preset's text as a custom
        // question also brings up the picker.
        if (customQuestionInput.getText().toString().trim().equals(questions.get(0))
                || tvSecureQuestion.getText().toString().equals(questions.get(0))) {
            isDateQuestion = true;
            // When checking an answer, the picker is used only if the stored answer parses as
            // yyyy-MM-dd; an answer that fails to parse switches back to the text box, so it can
            // still be typed.
            if (type.equals(TYPE_UNLOCK) || type.equals(TYPE_VALIDATE_PASSWORD)) {

                String answer = SecureQuestionHelper.getAnswer();
                Logger.debug(answer);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date d = dateFormat.parse(answer);
                    Logger.debug(d.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                    isDateQuestion = false;
                }
            }
        }
        return isDateQuestion;
    }

    /**
     * Its single button only closes the dialog, so the user stays on the set screen.
     */
    public final void showExitDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.secure_activity_dialog_content_text));
        builder.setPositiveButton(getString(R.string.continue_to_set_up), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setButtonCount(1);
        builder.create().show();
    }

    public final int getDaysSinceEpoch() {
        // The format has no zone, so the parsed 1970-01-01 00:00 is local time in the default zone
        // and the count is offset by that zone.
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        Date date = null;

        int value = -1;
        try {
            date = myFormatter.parse("1970-01-01 00:00");
            long diff = System.currentTimeMillis() - date.getTime();
            // Integer division truncates to whole days, e.g. 129600000 ms (1.5 days) gives 1; the
            // -1 above is returned if parsing fails.
            value = (int) (diff / 86400000L);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return value;
    }

    public final void showToast(final String message) {
        ToastHelper.getInstance().showToast(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onBackPressed() {
        // In set mode with mustSet, back only shows the dialog and the screen stays open.
        if (TYPE_SET_PASSWORD.equals(type) && mustSet) {
            showExitDialog();
        } else if (TYPE_UNLOCK.equals(type)) {
            // Leaving unlock mode returns to the lock screen by restarting the locker service,
            // with no transition.
            LockScreenUtils.startLockerService(this);
            finish();
            overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 锁屏需要全屏
        String intentType = getIntent().getStringExtra(SecureQuetionActivity.EXTRA_TYPE);
        // Only unlock mode runs full screen; the flag is added before setContentView.
        if (intentType.equals(SecureQuetionActivity.TYPE_UNLOCK)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_secure_quetion);
        // readIntentExtras must run before setupForType and bindListeners, which branch on type.
        readIntentExtras();
        bindViews();
        // setupForType creates questionPopup, which bindListeners then attaches its listeners to.
        setupForType();
        bindListeners();
        // Paired with the unregister in onDestroy.
        registerUnlockReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(unlockReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that readIntentExtras reads the new extras and not the ones that
        // started the activity.
        setIntent(intent);
        readIntentExtras();
        // Only the mode setup is reapplied; the listeners from onCreate stay as they were.
        setupForType();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has already set the screen up from the intent, so it restores
        // the fields but does not rebuild the views.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }
        if (savedInstanceState.containsKey(EXTRA_TYPE)) {
            type = savedInstanceState.getString(EXTRA_TYPE);
        }
        // Fallbacks match readIntentExtras, so a bundle without these keys behaves like an intent
        // without them.
        mustSet = savedInstanceState.getBoolean(EXTRA_MUST_SET, true);
        lockScreenAfterSet = savedInstanceState.getBoolean(EXTRA_LOCK_SCREEN_AFTER_SET, false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the three mode fields under the same keys as the intent extras, for
        // onRestoreInstanceState.
        outState.putString(EXTRA_TYPE, type);
        outState.putBoolean(EXTRA_MUST_SET, mustSet);
        outState.putBoolean(EXTRA_LOCK_SCREEN_AFTER_SET, lockScreenAfterSet);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only a loss of focus is acted on; gaining focus passes straight to the superclass.
        if (!hasFocus) {
            if (type.equals(SecureQuetionActivity.TYPE_UNLOCK)) {
                // unlocked is set before LockScreenUtils.dismissLockScreen runs, so losing focus after a
                // correct answer does not bring the lock screen back. Any other loss of focus in
                // unlock mode returns to the lock screen.
                if (!unlocked) {
                    LockScreenUtils.startLockerService(this);
                    finish();
                    overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
