package com.cmcm.cmgame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for the Cheetah game SDK's GameView (not served): the view that lists the service's
 * games. The service has none to give here, so it stays empty.
 */
public class GameView extends FrameLayout {

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the view with the game list for the given activity: an empty list here. */
    public void inflate(Activity activity) {
        removeAllViews();
    }
}
