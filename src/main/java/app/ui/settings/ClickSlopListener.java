/*
 * Treats a touch as a click only when the finger lifts within 10 pixels of where it went down, and
 * then runs the stored action.
 */
package app.ui.settings;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class ClickSlopListener implements View.OnTouchListener {

    public float downX;
    public float downY;

    public Runnable clickAction;

    public ClickSlopListener(Runnable clickAction) {
        this.clickAction = clickAction;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up are handled; a move or any other action falls through and returns
        // false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down claims the gesture, so the view keeps sending the later
                // up event here.
                return true;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // This is the straight-line distance in view pixels. A press at (0,0) released at
                // (6,8) gives 10, which fails the strict check below.
                float dis = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                // Only a release close to the press point counts as a click
                if (dis < 10) {
                    if (clickAction != null) {
                        clickAction.run();
                    }
                    return true;
                }
                return false;
        }
        return false;
    }
}
