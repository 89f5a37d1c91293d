package app.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slide a bottom panel in and out: it rises from below its own height, or sinks back down. The
 * listener hears the animation's start and end, and makes the panel visible or hidden there.
 */
public class AnimationUtils {

    public static void showWithAnimation(View view, Animator.AnimatorListener listener) {
        int height = view.getLayoutParams().height > 0 ? view.getLayoutParams().height : view.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", height, 0f);
        animator.setDuration(200);
        animator.addListener(listener);
        animator.start();
    }

    public static void hideWithAnimation(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight());
        animator.setDuration(200);
        animator.addListener(listener);
        animator.start();
    }
}
