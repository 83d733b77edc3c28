/*
 * Static helpers for view property animations: fadeAlpha starts at once, while bounce returns an
 * unstarted set for the caller to start or chain.
 */
package lib.common.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ViewAnimations {

    public static void fadeAlpha(View view, long duration, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Scales each view up by a fifth and back; the caller starts the set.
     */
    public static AnimatorSet bounce(long duration, View[] views) {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            // Each view gets one X and one Y animator, both going from 1 to 1.2 and back, so n
            // views yield 2n animators.
            animators.add(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f));
            animators.add(ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // The duration set on the AnimatorSet overrides every child's, so all views bounce in
        // step; an empty views array gives an empty set.
        set.setDuration(duration);
        return set;
    }
}
