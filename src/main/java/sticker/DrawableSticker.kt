/*
 * Draws a nullable Drawable through the sticker's matrix at its intrinsic size; after release the
 * drawable is null, so draw does nothing and the size reads 0.
 */
package sticker

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * A Sticker that draws a Drawable (the stickers are pixel bitmaps) at its intrinsic size.
 */
class DrawableSticker(private var drawable: Drawable?) : Sticker() {
    private val realBounds = Rect()

    override fun getDrawable(): Drawable? = drawable

    override fun draw(canvas: Canvas) {
        val d = drawable ?: return
        canvas.save()
        // Applying the matrix after save maps the 0..width by 0..height box into view coordinates,
        // and restore undoes it for whatever draws next.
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
