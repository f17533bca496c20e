/*
 * Draws the dropper's Drawable through the straw's matrix at its intrinsic size; setDrawable swaps
 * it and returns this for chaining, and release clears it so draw stops.
 */
package straw

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * A Straw that draws a Drawable at its intrinsic size.
 */
class DrawableStraw(private var drawable: Drawable?) : Straw() {
    /**
     * The constructor's drawable is already set here, so these first bounds use its size; draw
     * resets them every time anyway.
     */
    private val realBounds = Rect(0, 0, getWidth(), getHeight())

    override fun getDrawable(): Drawable? = drawable

    override fun setDrawable(drawable: Drawable): DrawableStraw {
        this.drawable = drawable
        return this
    }

    override fun draw(canvas: Canvas) {
        val d = drawable ?: return
        canvas.save()
        canvas.concat(getMatrix())
        realBounds.set(0, 0, getWidth(), getHeight())
        d.bounds = realBounds
        d.draw(canvas)
        canvas.restore()
    }

    override fun getWidth(): Int = drawable?.intrinsicWidth ?: 0

    override fun getHeight(): Int = drawable?.intrinsicHeight ?: 0

    override fun release() {
        super.release()
        drawable = null
    }
}
