/*
 * Crops images to a circle through Glide's TransformationUtils.circleCrop, sized to the requested
 * output width and height and drawing on the given bitmap pool.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import jp.wasabeef.glide.transformations.BitmapTransformation
import java.security.MessageDigest

class CropCircleTransformation : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
    }

    /**
     * This transform signature takes a Context, matching the base class imported here rather than
     * Glide's own.
     */
    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
    }



    /**
     * Every instance equals every other and all share the ID-only cache key, so Glide treats them
     * as one transformation.
     */
    override fun equals(other: Any?): Boolean {
        return other is CropCircleTransformation
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun toString(): String {
        return "CropCircleTransformation()"
    }

    companion object {
        private const val VERSION = 1
        private val ID = "com.evrarel.jalnonor.glide.CropCircleTransformation.$VERSION"
    }
}
