/*
 * Draws bitmaps onto a canvas at a scaled position and makes grey copies of bitmaps or single
 * colours. The two draw helpers build a destination rectangle from the bitmap size and scale, and
 * they change the caller's paint as a side effect. The grey helpers render through a
 * zero-saturation colour matrix into a fresh ARGB_8888 bitmap.
 */
package app.util2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import com.evrarel.jalnonor.drawboard.BoardPainter
import common.safeRecycle

abstract class BitmapUtils {
    companion object {
        /**
         * The destination is the bitmap size times scale, offset by the scaled position plus (px,
         * py). Example: a 10×20 bitmap with scale 2, x 3, y 4, px 5 and py 6 fills (11, 14)–(31,
         * 54). The passed paint keeps flags 0 afterwards.
         */
        fun drawScaledBitmap(canvas: Canvas, bitmap: Bitmap, scale: Float,  x: Float, y: Float, px: Float, py: Float, mPaint: Paint) {
            val dRect = RectF()
            dRect.set(0F, 0F, bitmap.width * scale, bitmap.height * scale)
            dRect.offset(x * scale + px, y * scale + py)

            mPaint.isFilterBitmap = true
            mPaint.flags = 0
            canvas.drawFilter = PaintFlagsDrawFilter(0, 0)
            canvas.drawBitmap(bitmap, null, dRect, mPaint)
        }

        /**
         * Same as drawScaledBitmap, without the extra offset.
         */
        fun drawBitmapAt(canvas: Canvas, bitmap: Bitmap, scale: Float,  x: Float, y: Float, mPaint: Paint) {
            val dRect = RectF()
            dRect.set(0F, 0F, bitmap.width * scale, bitmap.height * scale)
            dRect.offset(x * scale, y * scale)

            mPaint.isFilterBitmap = true
            mPaint.flags = 0
            canvas.drawFilter = PaintFlagsDrawFilter(0, 0)
            canvas.drawBitmap(bitmap, null, dRect, mPaint)
        }

        /**
         * With recycleSource set, the source is recycled after being drawn, so callers must not
         * use it again.
         */
        fun toGrayscale(mBitmap: Bitmap, recycleSource: Boolean): Bitmap {
            val bitmap = Bitmap.createBitmap(mBitmap.width, mBitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            System.currentTimeMillis()
            val colorMatrix = ColorMatrix()
            colorMatrix.setSaturation(0F)
            val f = ColorMatrixColorFilter(colorMatrix)
            paint.colorFilter = f
            paint.isAntiAlias = true
            canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            canvas.drawBitmap(mBitmap, 0F, 0F, paint)

            if (recycleSource) {
                mBitmap.safeRecycle()
            }

            return bitmap
        }

        /**
         * Returns the grey equivalent of color by painting it into a 1×1 bitmap through the same
         * filter and reading the pixel back. default is used only when no pixels are read, and
         * both bitmaps are recycled before returning.
         */
        fun firstPixelColorOr(color: Int, default: Int): Int {
            val srcBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            srcBitmap.eraseColor(color)
            var colors: IntArray
            val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            val colorMatrix = ColorMatrix()
            colorMatrix.setSaturation(0F)
            val f = ColorMatrixColorFilter(colorMatrix)
            paint.colorFilter = f
            paint.isAntiAlias = true
            canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            canvas.drawBitmap(srcBitmap, 0F, 0F, paint)
            colors = BoardPainter.readBitmapPixels(bitmap)

            srcBitmap.safeRecycle()
            bitmap.safeRecycle()

            return if (colors.isEmpty()) default
            else colors[0]
        }
    }
}
