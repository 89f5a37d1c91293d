/*
 * Drives SecureQuetionActivity through saving a security question and then answering it. Each test
 * first launches the activity with TYPE_SET_PASSWORD to store a question and an answer through
 * SecureQuestionHelper. It then launches a second instance with TYPE_VALIDATE_PASSWORD, which
 * reads that stored pair back. A correct answer shows up as a started activity whose TYPE extra is
 * TYPE_RESET_PASSWORD. The validating instance depends on what the setting instance saved, so the
 * two launches must stay in this order.
 */
package com.yy.only.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yy.only.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.SecureQuestionHelper;

@RunWith(RobolectricTestRunner.class)
public class SecureQuetionActivityTest {

    @Test
    public void setsTheQuestionAndAcceptsOnlyItsAnswer() {
        Intent set = new Intent().putExtra("TYPE", "TYPE_SET_PASSWORD").putExtra("EXTRA_MUST_SET", false);
        SecureQuetionActivity setting = Robolectric.buildActivity(SecureQuetionActivity.class, set).setup().get();
        // DatePicker months are zero-based, so (1990, 4, 20) is 20 May 1990, and that date becomes
        // the stored answer.
        setting.datePicker.updateDate(1990, 4, 20);
        setting.btnConfirm.performClick();
        assertTrue(SecureQuestionHelper.isQuestionSet());

        Intent validate = new Intent().putExtra("TYPE", "TYPE_VALIDATE_PASSWORD");
        SecureQuetionActivity check = Robolectric.buildActivity(SecureQuetionActivity.class, validate).setup().get();
        // A different date, 1 January 1991, must be refused with the error_answer toast.
        check.datePicker.updateDate(1991, 0, 1);
        check.btnConfirm.performClick();
        assertEquals(check.getString(R.string.error_answer), ShadowToast.getTextOfLatestToast());

        check.datePicker.updateDate(1990, 4, 20);
        check.btnConfirm.performClick();
        // getNextStartedActivity takes the intent recorded by the correct answer's click off the
        // shadow's queue.
        Intent reset = shadowOf(check).getNextStartedActivity();
        assertEquals("TYPE_RESET_PASSWORD", reset.getStringExtra("TYPE"));
    }

    @Test
    public void anOwnQuestionAfterTheDateQuestionKeepsItsTypedAnswer() {
        Intent set = new Intent().putExtra("TYPE", "TYPE_SET_PASSWORD").putExtra("EXTRA_MUST_SET", false);
        SecureQuetionActivity setting = Robolectric.buildActivity(SecureQuetionActivity.class, set).setup().get();
        setting.tvSecureQuestion.performClick();
        // The item at position 4 of the question popup is tapped; after it the test expects
        // customQuestionInput to take the question text and answerInput the answer.
        setting.questionPopup.listView.performItemClick(null, 4, 4);
        setting.customQuestionInput.setText("My first pet?");
        setting.answerInput.setText("Rex");
        setting.btnConfirm.performClick();
        assertEquals("Rex", SecureQuestionHelper.getAnswer());

        Intent validate = new Intent().putExtra("TYPE", "TYPE_VALIDATE_PASSWORD");
        SecureQuetionActivity check = Robolectric.buildActivity(SecureQuetionActivity.class, validate).setup().get();
        // The validating instance must show the stored custom text, so the question is saved as
        // well as the answer.
        assertEquals("My first pet?", check.tvSecureQuestion.getText().toString());
        check.answerInput.setText("Rex");
        check.btnConfirm.performClick();
        assertEquals("TYPE_RESET_PASSWORD", shadowOf(check).getNextStartedActivity().getStringExtra("TYPE"));
    }
}
