/*
 * Stand-in for io.codetail.widget.RevealFrameLayout of the CircularReveal library (ozodrukh),
 * which is not served: the FrameLayout that hosts views revealed by
 * io.codetail.animation.ViewAnimationUtils.createCircularReveal. On API 21 and later the platform
 * animates the reveal itself, so this layout needs no clipping of its own.
 */
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout {

    /** The constructor the layout inflater calls. */
    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
