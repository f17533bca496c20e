package straw

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * The draggable colour dropper that StrawView draws over the board: a drawable placed by its own
 * matrix (modelled on StickerView's Sticker). Points are x,y pairs in a FloatArray.
 */
abstract class Straw {
    private val matrix = Matrix()
    private val boundPoints = FloatArray(8)
    private val mappedBounds = FloatArray(8)
    private val trappedRect = RectF()

    fun getMatrix(): Matrix = matrix

    fun setMatrix(matrix: Matrix): Straw {
        this.matrix.set(matrix)
        return this
    }

    abstract fun draw(canvas: Canvas)

    abstract fun getWidth(): Int

    abstract fun getHeight(): Int

    abstract fun getDrawable(): Drawable?

    abstract fun setDrawable(drawable: Drawable): Straw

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

    /** The centre in view coordinates; src and mapped are scratch arrays of at least 2. */
    fun getMappedCenterPoint(dst: PointF, mapped: FloatArray, src: FloatArray) {
        src[0] = getWidth() / 2f
        src[1] = getHeight() / 2f
        getMappedPoints(mapped, src)
        dst.set(mapped[0], mapped[1])
    }

    /** The left-top corner in view coordinates; src and mapped are scratch arrays of at least 2. */
    fun getMappedCornerPoint(dst: PointF, mapped: FloatArray, src: FloatArray) {
        src[0] = 0f
        src[1] = 0f
        getMappedPoints(mapped, src)
        dst.set(mapped[0], mapped[1])
    }

    /** Whether the point (x, y in point[0], point[1]) lies inside the mapped bounds. */
    fun contains(point: FloatArray): Boolean {
        getBoundPoints(boundPoints)
        getMappedPoints(mappedBounds, boundPoints)
        trappedRect.set(mappedBounds[0], mappedBounds[1], mappedBounds[0], mappedBounds[1])
        var i = 2
        while (i < mappedBounds.size) {
            trappedRect.union(mappedBounds[i], mappedBounds[i + 1])
            i += 2
        }
        return trappedRect.contains(point[0], point[1])
    }

    open fun release() {}
}
