package app.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides a bottom panel in and out.
 */
public class AnimationUtils {

    public static final long DURATION = 250;

    /**
     * From below its own height up into place.
     */
    public static void showWithAnimation(View view, Animator.AnimatorListener listener) {
        int height = view.getLayoutParams() != null && view.getLayoutParams().height > 0
                ? view.getLayoutParams().height : view.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", height, 0f);
        animator.setDuration(DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Down out of sight by its current height.
     */
    public static void hideWithAnimation(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight());
        animator.setDuration(DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
