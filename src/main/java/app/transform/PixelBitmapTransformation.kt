/*
 * Renders images as a grid of square dots for Glide by passing the bitmap, with a DotLayer built
 * from the scale, to Pointillizer.render.
 */
package app.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import app.raldator.DotLayer
import app.raldator.Pointillizer
import java.security.MessageDigest

/**
 * The scale affects both equality and the cache key, so instances with different scales keep
 * separate cached results.
 */
class PixelBitmapTransformation(private val scale: Float) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + scale).toByteArray(Key.CHARSET))
    }

    override fun transform( pool: BitmapPool,  toTransform: Bitmap,  outWidth: Int,  outHeight: Int
    ): Bitmap {
        // The spacing is truncated to whole pixels: width 400 and scale 5.0 give 400 / 4 = 100.0.
        val spacing = (toTransform.width / (scale - 1)).toInt().toFloat()
        // A spacing of 1 or less returns the input unchanged; this covers any scale below 1, since
        // the divisor turns negative.
        if (spacing <= 1) return toTransform

        return Pointillizer.render(toTransform, DotLayer.Builder(DotLayer.DotShape.Square)
            .setSpacing(spacing)
            .setDiameter(spacing)
            .build())
    }

    override fun equals(other: Any?): Boolean {
        return other is PixelBitmapTransformation && other.scale == scale
    }

    /**
     * Mixes the scale into the ID hash, so instances that are equal also hash alike.
     */
    override fun hashCode(): Int {
        return 31 * ID.hashCode() + scale.hashCode()
    }

    companion object {
        private const val VERSION = 1
        private val ID = "jp.wasabeef.glide.transformations.PixelBitmapTransformation.$VERSION"
    }

}
