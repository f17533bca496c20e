/*
 * Turns images gray for Glide by passing each bitmap to ImageProcessor.toGrayscale and returning
 * its result; the pool and output size are not used.
 */
package app.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.cyroren.colour.utils.ImageProcessor
import java.security.MessageDigest

class GrayBitmapTransformation: BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
    }

    override fun transform( pool: BitmapPool,  toTransform: Bitmap,  outWidth: Int,  outHeight: Int
    ): Bitmap {
        return ImageProcessor.toGrayscale(toTransform)
    }

    /**
     * All instances are equal and share the ID-only cache key, so a cached result is reused
     * whichever instance requested it.
     */
    override fun equals(other: Any?): Boolean {
        return other is GrayBitmapTransformation
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    companion object {
        private const val VERSION = 1
        private val ID = "jp.wasabeef.glide.transformations.GrayBitmapTransformation.$VERSION"
    }
}
