/*
 * Stand-in for io.codetail.animation.ViewAnimationUtils of the CircularReveal library
 * (ozodrukh), which is not served. On API 21 and later the library hands the call on to the
 * platform's android.view.ViewAnimationUtils, and so does this stand-in.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * An Animator that reveals (or hides) view as a circle centred at (centerX, centerY), in the
     * view's own coordinates, growing from startRadius to endRadius.
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius);
    }
}
