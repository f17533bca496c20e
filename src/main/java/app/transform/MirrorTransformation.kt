/*
 * Flips images left to right for Glide. transform always calls mirror with type 0, which builds a
 * scaling matrix and draws the bitmap through it into a bitmap of the same size.
 */
package app.transform

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class MirrorTransformation : BitmapTransformation() {
    // type 0 flips horizontally, type 1 flips vertically
    private fun mirror(bitmap: Bitmap, type: Int): Bitmap {
        val matrix = Matrix()
        // Any type other than 0 or 1 leaves the identity matrix, so the bitmap comes back
        // unflipped.
        if (type == 0) {
            matrix.setScale(-1f, 1f)
        }
        if (type == 1) {
            matrix.setScale(1f, -1f)
        }
        // The final true asks for filtering while the matrix is applied.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
    }

    override fun transform( pool: BitmapPool,  toTransform: Bitmap,  outWidth: Int,  outHeight: Int
    ): Bitmap {
        return mirror(toTransform, 0)
    }

    override fun equals(other: Any?): Boolean {
        return other is MirrorTransformation
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    companion object {
        private const val VERSION = 1
        private val ID = "jp.wasabeef.glide.transformations.MirrorTransformation.$VERSION"
    }
}
