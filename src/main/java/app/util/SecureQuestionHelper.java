package app.util;

import android.text.TextUtils;

import app.theme.PreferenceHelper;

/**
 * The security question, the backup for a forgotten lock password: the question, its answer and
 * whether it is in use.
 */
public class SecureQuestionHelper {

    public static String getQuestion() {
        return PreferenceHelper.getString2("PREFS_KEY_SECURE_QUESTION", "");
    }

    public static void setQuestion(String question) {
        PreferenceHelper.putString("PREFS_KEY_SECURE_QUESTION", question);
    }

    public static String getAnswer() {
        return PreferenceHelper.getString2("PREFS_KEY_SECURE_ANSWER", "");
    }

    public static void setAnswer(String answer) {
        PreferenceHelper.putString("PREFS_KEY_SECURE_ANSWER", answer);
    }

    public static void setEnabled(boolean enabled) {
        PreferenceHelper.putBoolean("PREFS_KEY_SECURE_QUESTION_ENABLED", enabled);
    }

    /** True once a question has been set with its answer. */
    public static boolean isQuestionSet() {
        return PreferenceHelper.getBoolean2("PREFS_KEY_SECURE_QUESTION_ENABLED", false)
                && !TextUtils.isEmpty(getAnswer());
    }
}
