package sticker

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * One sticker on the create-art board's StickerView: a drawable placed by its own matrix (from
 * its intrinsic size, in pixels, to view coordinates).
 */
abstract class Sticker {
    private val matrix = Matrix()
    private val boundPoints = FloatArray(8)
    private val mappedBounds = FloatArray(8)
    private val trappedRect = RectF()

    fun getMatrix(): Matrix = matrix

    abstract fun draw(canvas: Canvas)

    abstract fun getWidth(): Int

    abstract fun getHeight(): Int

    abstract fun getDrawable(): Drawable?

    /** The four corners before mapping: left-top, right-top, left-bottom, right-bottom. */
    fun getBoundPoints(points: FloatArray) {
        points[0] = 0f
        points[1] = 0f
        points[2] = getWidth().toFloat()
        points[3] = 0f
        points[4] = 0f
        points[5] = getHeight().toFloat()
        points[6] = getWidth().toFloat()
        points[7] = getHeight().toFloat()
    }

    fun getMappedPoints(dst: FloatArray, src: FloatArray) {
        matrix.mapPoints(dst, src)
    }

    /** The mapped bounds in view coordinates. */
    fun getMappedBound(dst: RectF) {
        getBoundPoints(boundPoints)
        getMappedPoints(mappedBounds, boundPoints)
        dst.set(mappedBounds[0], mappedBounds[1], mappedBounds[0], mappedBounds[1])
        var i = 2
        while (i < mappedBounds.size) {
            dst.union(mappedBounds[i], mappedBounds[i + 1])
            i += 2
        }
    }

    /** Whether the view point (x, y) lies on the sticker. */
    fun contains(x: Float, y: Float): Boolean {
        getMappedBound(trappedRect)
        return trappedRect.contains(x, y)
    }

    open fun release() {}
}
