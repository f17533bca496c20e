/*
 * Square image view that first shows a default drawable and then swaps in a sticker bitmap loaded
 * through Glide, either from a local cache file or from a URL. loadArt and loadUrl are the entry
 * points, and both start the default-image load first. loadArt hands off to loadImage, which
 * cancels the previous bitmap request in imageTarget before it starts a new one. When a bitmap
 * arrives, the callback cancels the default-image request, sets the bitmap, clears its paint flags
 * and reports its size, flagging images larger than allowed.
 */
package com.evrarel.jalnonor.widget

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.MyArt
import app.transform.GrayBitmapTransformation
import java.io.File

class StickerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * Handle of the bitmap request in flight, kept so the next load can cancel it and an older
     * result cannot replace a newer one.
     */
    private var imageTarget: SimpleTarget<Bitmap>? = null
    @DrawableRes
    private var defaultImageRes: Int = R.drawable.ic_launcher_background

    /**
     * A File is read with memory and disk caching turned off, so a file rewritten at the same path
     * is read again. A String is loaded with GrayBitmapTransformation applied. Any other value,
     * null included, starts nothing once the old request is cancelled. toBig fires when a side
     * exceeds size + 2 (size 100 allows up to 102 pixels), and the bitmap is shown either way.
     */
    private fun loadImage(from: Any?, size: Int, success: ((Int, Int) -> Unit)?, failed: (() -> Unit)?, toBig: (() -> Unit)?) {
        imageTarget?.let {
            Glide.with(this).clear(it)
        }

        when(from) {
            is File -> {
                // Skips the load while the hosting Activity is finishing; a context that is not an
                // Activity always goes ahead.
                if ((context as? Activity)?.isFinishing == true) {
                    return
                }

                imageTarget = Glide.with(context)
                        .asBitmap()
                        .load(from)
                        .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Cancels the default-image request started on the view so it cannot
                        // overwrite the bitmap set below.
                        Glide.with(this@StickerImageView).clear(this@StickerImageView)
                        alpha = 1f
                        if (resource.width > (size+2) || resource.height > (size+2)) {
                            toBig?.invoke()
                        }
                        // The paint flags are cleared right after the bitmap is set, which turns
                        // off bitmap filtering and anti-aliasing when the image is scaled.
                        setImageBitmap(resource)
                        (this@StickerImageView.drawable as? BitmapDrawable)?.paint?.flags = 0
                        success?.invoke(resource.width, resource.height)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        failed?.invoke()
                    }
                })
            }

            is String -> {
                if ((context as? Activity)?.isFinishing == true) {
                    return
                }

                imageTarget = Glide.with(context)
                        .asBitmap()
                        .load(from)
                        .apply(RequestOptions.bitmapTransform(GrayBitmapTransformation()))
                        .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        Glide.with(this@StickerImageView).clear(this@StickerImageView)
                        alpha = 1f
                        if (resource.width > (size+2) || resource.height > (size+2)) {
                            toBig?.invoke()
                        }
                        setImageBitmap(resource)
                        (this@StickerImageView.drawable as? BitmapDrawable)?.paint?.flags = 0
                        success?.invoke(resource.width, resource.height)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        failed?.invoke()
                    }
                })
            }
        }
    }

    private fun showDefault() {
        Glide.with(this)
                .load(defaultImageRes)
                .into(this)
    }

    /**
     * Shows the default image, then loads a MyArt's picture: its local draw cache file when
     * hasDrawCache is set, otherwise its imageUrl. Any other art type, or a MyArt whose drawArt is
     * still null after refreshDrawArt, leaves only the default image.
     */
    fun loadArt(art: Any, size: Int, success: ((Int, Int) -> Unit)?, failed: (() -> Unit)?, toBig: (() -> Unit)?) {
        showDefault()

        var drawArt: DrawArt? = null
        var imageUrl: String? = null
        if (art is MyArt) {
            if (art.drawArt == null) {
                // Fills in drawArt when it has not been set yet, so the cache check below has data
                // to test.
                art.refreshDrawArt()
            }
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (drawArt == null) return

        if (drawArt.hasDrawCache) {
            loadImage(drawArt.drawCacheFile, size, success, failed, toBig)

        } else {
            // The URL path passes size + 2, so the oversize limit inside loadImage becomes size +
            // 4. With size 100, toBig fires only above 104 pixels.
            loadImage(imageUrl, size+2, success, failed, toBig)
        }
    }

    /**
     * Loads a plain URL with no transformation or caching options. An oversize bitmap here invokes
     * failed and then success. With no onLoadFailed override, failed is not called when the
     * download itself fails.
     */
    fun loadUrl(url: String, size: Int, success: ((Int, Int) -> Unit)?, failed: (() -> Unit)?) {
        showDefault()
        imageTarget?.let {
            Glide.with(this).clear(it)
        }

        if ((context as? Activity)?.isFinishing == true) {
            return
        }

        imageTarget = Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        Glide.with(this@StickerImageView).clear(this@StickerImageView)
                        alpha = 1f
                        if (resource.width > (size+2) || resource.height > (size+2)) {
                            failed?.invoke()
                        }
                        success?.invoke(resource.width, resource.height)
                        setImageBitmap(resource)
                        (this@StickerImageView.drawable as? BitmapDrawable)?.paint?.flags = 0
                    }

                })
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing a recycled bitmap throws, so the drawable is dropped and an empty view is drawn
        // instead.
        if ((drawable as? BitmapDrawable)?.bitmap?.isRecycled == true) {
            setImageDrawable(null)
        }
        super.onDraw(canvas)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so
        // the clamped sizes below start from the parent's limits.
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec))

        // 仅在保正的宽/高的某个约束不变的情况下，才进行强制宽/高相等
        val w = if (measuredWidth > maxWidth) maxWidth else measuredWidth
        val h = if (measuredHeight > maxHeight) maxHeight else measuredHeight
        // Takes the height only when it is positive and smaller than the width, otherwise the
        // width. 300x200 gives 200, 200x300 gives 200, and a height of 0 gives the width.
        val max = if (h in 1..(w-1)) h else w

        val newMeasuredWidth = View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY)
        // Both dimensions get the same EXACTLY spec, so the view is always measured square.
        super.onMeasure(newMeasuredWidth, newMeasuredWidth)
    }

    /**
     * Affects only later showDefault calls; the image already on screen is not reloaded.
     */
    fun setDefault(@DrawableRes img: Int) {
        defaultImageRes = img
    }
}
