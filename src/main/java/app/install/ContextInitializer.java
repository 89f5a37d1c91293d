/*
 * Declares a single init hook that takes an Android Context.
 */
package app.install;

import android.content.Context;

public interface ContextInitializer {
    void init(Context context);
}
