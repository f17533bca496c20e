package app.transform

import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.cyroren.colour.utils.ImageProcessor
import java.security.MessageDigest

class ColorBitmapTransformation(private val color: Int) : BitmapTransformation() {

    /**
     * The color is part of the cache key, so results for different colors get separate cache
     * entries.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + color).toByteArray(Key.CHARSET))
    }

    override fun transform( pool: BitmapPool,  toTransform: Bitmap,  outWidth: Int,  outHeight: Int
    ): Bitmap {
        Log.e("111", "${toTransform.width}x${toTransform.height} $color")
        return ImageProcessor.reduceColors(toTransform, color)
    }

    /**
     * Equality compares color, so two instances are the same transformation only when their colors match.
     */
    override fun equals(other: Any?): Boolean {
        return other is ColorBitmapTransformation && other.color == color
    }

    override fun hashCode(): Int {
        return 31 * ID.hashCode() + color
    }


    companion object {
        private const val VERSION = 1
        private val ID = "jp.wasabeef.glide.transformations.ColorBitmapTransformation.$VERSION"
    }

}
