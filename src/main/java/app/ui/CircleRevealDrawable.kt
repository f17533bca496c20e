/*
 * Wraps another drawable and erases a centred circle from it, sized by a fraction from 0 to 1.
 * setRevealFraction clamps and stores the fraction; draw copies its bounds to the inner drawable,
 * renders it into an offscreen layer and clears the circle there with a CLEAR-mode paint,
 * rebuilding the circle path on every draw. Alpha, colour filter and opacity are passed through to
 * the inner drawable.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable

class CircleRevealDrawable(innerDrawable: Drawable) : Drawable() {
    private var clipPath: Path?
    private val circlePaint: Paint
    private var innerDrawable: Drawable
    /**
     * Kept within 0..1 by setRevealFraction; 0 makes draw render the inner drawable untouched.
     */
    private var revealFraction: Float = 0f

    /**
     * The radius is half the longer side times the fraction: bounds of 200x100 at 0.5 give 200 *
     * 0.5 / 2 = 50. Empty bounds leave no path, so draw clears nothing.
     */
    private fun updateClipPath() {
        val width = getBounds().width()
        val height = getBounds().height()
        clipPath = if (width > 0 && height > 0) {
            Path().apply {
                addCircle(
                    getBounds().centerX().toFloat(),
                    getBounds().centerY().toFloat(),
                    (if (width > height) width else height).toFloat() * this@CircleRevealDrawable.revealFraction / 2,
                    Path.Direction.CW
                )
            }
        } else {
            null
        }
    }

    /**
     * Only stores the clamped value (1.4 becomes 1, -0.2 becomes 0); the new size appears on the
     * next draw.
     */
    fun setRevealFraction(f: Float) {
        this.revealFraction = f
        if (f < 0.0f) {
            this.revealFraction = 0.0f
        }
        if (this.revealFraction > 1.0f) {
            this.revealFraction = 1.0f
        }
    }

    @Override
    override fun draw(canvas: Canvas) {
        innerDrawable.bounds = getBounds()
        if (this.revealFraction <= 0.0f) {
            innerDrawable.draw(canvas)
            return
        }
        // The offscreen layer lets CLEAR erase only the inner drawable's pixels rather than what
        // is already on the canvas beneath.
        val saveLayer = canvas.saveLayer(
            0.0f,
            0.0f,
            getBounds().width().toFloat(),
            getBounds().height().toFloat(),
            this.circlePaint,
            31
        )
        innerDrawable.draw(canvas)
        this.circlePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        updateClipPath()
        clipPath?.let { canvas.drawPath(it, this.circlePaint) }
        // Cleared so the paint carries no transfer mode into the next draw's saveLayer.
        this.circlePaint.xfermode = null
        canvas.restoreToCount(saveLayer)
    }

    @Override
    override fun getOpacity(): Int {
        return innerDrawable.opacity
    }

    @Override
    override fun setAlpha(alpha: Int) {
        innerDrawable.alpha = alpha
    }

    @Override
    override fun setColorFilter(colorFilter: ColorFilter?) {
        innerDrawable.colorFilter = colorFilter
    }

    init {
        this.clipPath = null
        this.circlePaint = Paint(1).apply {
            color = -65536
        }
        this.innerDrawable = innerDrawable
    }
}
