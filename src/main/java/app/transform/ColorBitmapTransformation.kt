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
     * The color is not part of the cache key, so results for different colors share one cache
     * entry.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
    }

    override fun transform( pool: BitmapPool,  toTransform: Bitmap,  outWidth: Int,  outHeight: Int
    ): Bitmap {
        Log.e("111", "${toTransform.width}x${toTransform.height} $color")
        return ImageProcessor.reduceColors(toTransform, color)
    }

    /**
     * Equality ignores color, so any two instances are treated as the same transformation.
     */
    override fun equals(other: Any?): Boolean {
        return other is ColorBitmapTransformation
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }


    companion object {
        private const val VERSION = 1
        private val ID = "jp.wasabeef.glide.transformations.ColorBitmapTransformation.$VERSION"
    }

}
