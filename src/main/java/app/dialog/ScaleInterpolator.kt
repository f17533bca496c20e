package app.dialog

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

/**
 * Scale-in curve: rises past 1 and settles back with a small damped swing, so a view that scales
 * from 0.5 (or 0) to 1 pops in.
 */
class ScaleInterpolator(private val factor: Float = 0.4f) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        return (2.0.pow(-10.0 * input) * sin((input - factor / 4) * (2 * Math.PI) / factor) + 1).toFloat()
    }
}
