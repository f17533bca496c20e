package app.scroll

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.sqrt

/**
 * Implementation of the [LinearSmoothScroller] that takes four times the default time per pixel
 * and uses a linear interpolator when settling on the target.
 *
 * @param ctx The [Context] used to read the display metrics.
 */
internal class FastSmoothScroller(ctx: Context) : LinearSmoothScroller(ctx) {
    private val interpolator = LinearInterpolator()

    /**
     * The base value is milliseconds per pixel, so scaling it by four makes this scroller four
     * times slower than the default.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        super.calculateSpeedPerPixel(displayMetrics) * 4F
    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: Action) {
        val dx = this.calculateDxToMakeVisible(targetView, this.getHorizontalSnapPreference())
        val dy = this.calculateDyToMakeVisible(targetView, this.getVerticalSnapPreference())
        // Straight-line distance to the target, e.g. dx 30 and dy 40 give 50.
        val distance = sqrt((dx * dx + dy * dy).toDouble()).toInt()
        val time = this.calculateTimeForDeceleration(distance)
        // A zero time means there is nothing left to scroll, so the action keeps its current
        // values.
        if (time > 0)
            action.update(-dx, -dy, time, this.interpolator)
    }
}
