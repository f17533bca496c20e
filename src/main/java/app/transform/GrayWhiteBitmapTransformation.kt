/*
 * Wraps BitmapUtils.toGrayscale, called with false as its second argument, as a Glide
 * transformation; the pool and requested output size are ignored.
 */
package app.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import app.util2.BitmapUtils
import java.security.MessageDigest

class GrayWhiteBitmapTransformation: BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
    }

    override fun transform(  pool: BitmapPool,  toTransform: Bitmap,  outWidth: Int,  outHeight: Int
    ): Bitmap {
        return BitmapUtils.toGrayscale(toTransform, false)
    }

    /**
     * Every instance compares equal and hashes and keys on ID alone, so a change to the output
     * needs a new VERSION to keep stale disk cache entries from being reused.
     */
    override fun equals(other: Any?): Boolean {
        return other is GrayWhiteBitmapTransformation
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    companion object {
        private const val VERSION = 1
        private val ID = "jp.wasabeef.glide.transformations.GrayWhiteBitmapTransformation.$VERSION"
    }
}
