/*
 * Services a lock menu needs from its container: the stage, opening editors, showing or clearing
 * panels, selecting elements, and the activity.
 */
package app.diy.menu;

import android.app.Activity;
import android.view.View;

import app.diy.element.BaseElement;
import app.diy.element.Stage;

public interface LockMenuHost {

    Stage getStage();

    void openEditor(BaseElement editorFragment, boolean newAdded);

    void close();

    void showPanel(View view, int height, int mode);

    void clearPanel();

    boolean selectElement(BaseElement element);

    Activity getActivity();
}
