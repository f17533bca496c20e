/*
 * Shrinks a bitmap to a small square grid of colors. transform derives a cell size from the width
 * and the scale. capture samples the top-left pixel of each cell into a PixelCell, then paints
 * each visible one as a single pixel of a cellCount-by-cellCount bitmap.
 */
package app.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import app.pixel.PixelCell
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Instances with the same scale compare equal and share one cache key, because equals,
 * hashCode and updateDiskCacheKey all use ID and scale.
 */
class CaptureBitmapTransformation(private val scale: Float): BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + scale).toByteArray(Key.CHARSET))
    }

    override fun transform(  pool: BitmapPool, toTransform: Bitmap,  outWidth: Int,  outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        // Dividing by scale - 1 gives roughly scale - 1 cells across: width 400 and scale 5.0 give
        // a cell size of 100.
        val cellSize = (width / (scale - 1)).toInt()

        // Returns the input unchanged when the cell size is 1 or less, which includes any scale
        // below 1, whose divisor is negative.
        if (cellSize <= 1) return toTransform
        return capture(toTransform, cellSize)

    }

    override fun equals(other: Any?): Boolean {
        return other is CaptureBitmapTransformation && other.scale == scale
    }

    override fun hashCode(): Int {
        return ID.hashCode() + scale.hashCode() * 31
    }

    // Samples one pixel per cell and draws each visible cell as a single pixel
    private fun capture(bitmap: Bitmap, cellSize: Int) : Bitmap {
        val width = bitmap.width
        val height = bitmap.height


        // A partial last column counts as a cell: width 410 and cell size 102 leave 2 over, so
        // cellCount is 4 + 1 = 5.
        val mod = if (width % cellSize > 0) 1 else 0
        val cellCount = width / cellSize + mod
        val realCellSize = width / cellCount

        val pixelCells = Array(cellCount) {arrayOfNulls<PixelCell>(cellCount) }

        for (y in 0 until cellCount) {
            for (x in 0 until cellCount) {
                val px = x * cellSize
                val py = y * cellSize

                // The grid is sized from the width alone, so on a bitmap shorter than it is wide,
                // rows past the height stay null and are skipped when drawing.
                if (px >= width || py >= height) {
                    continue
                }
                val pixel = bitmap.getPixel(px, py)
                pixelCells[y][x] = PixelCell(x, y, pixel)
            }
        }


        val content = Bitmap.createBitmap(cellCount, cellCount, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.style = Paint.Style.FILL


        val canvas = Canvas(content)

        for (y in 0 until cellCount) {
            for (x in 0 until cellCount) {
                val cell = pixelCells[y][x] ?: continue
                if (!cell.isVisible) continue

                val rect = Rect(x, y, x + 1, y + 1)
                paint.color = cell.color
                canvas.drawRect(rect, paint)
            }
        }



        return content

    }


    companion object {
        private const val VERSION = 1
        private val ID = "jp.wasabeef.glide.transformations.CaptureBitmapTransformation.$VERSION"
    }

}
