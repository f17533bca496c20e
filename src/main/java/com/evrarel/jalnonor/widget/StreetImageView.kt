/*
 * Image view for art thumbnails that first shows a default drawable and then swaps in a bitmap
 * loaded through Glide, either from an art's local draw cache file or from its image URL. loadArt
 * takes the drawArt and URL from any of five art types. loadImage cancels the previous request in
 * imageTarget before starting a new one. Two styled attributes, read once at construction, control
 * whether measurement is forced square and which side sets the size. Optional inner padding of 15%
 * per side is recomputed whenever the size changes.
 */
package com.evrarel.jalnonor.widget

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
import app.attr.StyleableIds
import app.transform.GrayBitmapTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.MyArt
import com.evrarel.jalnonor.network.entity.StreetArt
import java.io.File

class StreetImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AppCompatImageView(context, attrs, defStyle) {


    /**
     * Bitmap request in flight, cancelled before each new load so an older result cannot land
     * after a newer one.
     */
    private var imageTarget: SimpleTarget<Bitmap>? = null
    @DrawableRes
    private var defaultImageRes: Int = 2131231229
    /**
     * Padding derived from the current size in onSizeChanged; both values stay 0 until the first
     * layout.
     */
    private var paddingHorizontal: Int = 0
    private var paddingVertical: Int = 0
    /**
     * Whether the derived padding should be applied, kept so onSizeChanged can reapply it after a
     * resize.
     */
    private var padding = false

    /**
     * square forces equal sides in onMeasure, and useWidth picks which clamped side sets that
     * size.
     */
    private var square = true
    private var useWidth = true

    init {
        // Styleable index 1 is read into useWidth and index 0 into square, and both default to
        // true when the attribute is absent.
        val ta = context.obtainStyledAttributes(attrs, StyleableIds.streetImageView, defStyle, 0)
        useWidth = ta.getBoolean(1, true)
        square = ta.getBoolean(0, true)
        ta.recycle()
    }


    /**
     * Loads with no size checks. A File is read with no memory or disk cache, so a rewritten file
     * is loaded again. A String gets GrayBitmapTransformation. Any other value, null included,
     * starts nothing once the old request is cancelled.
     */
    private fun loadImage(from: Any?, success: (() -> Unit)?, failed: (() -> Unit)?) {
        imageTarget?.let {
            Glide.with(this).clear(it)
        }

        when(from) {
            is File -> {
                // Skips the load when the hosting Activity is finishing; non-Activity contexts
                // always go ahead.
                if ((context as? Activity)?.isFinishing == true) {
                    return
                }

                imageTarget = Glide.with(context)
                        .asBitmap()
                        .load(from)
                        .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Cancels the default-image request on the view so it cannot replace this
                        // bitmap afterwards. The paint flags are then cleared so the bitmap scales
                        // without filtering.
                        Glide.with(this@StreetImageView).clear(this@StreetImageView)
                        setImageBitmap(resource)
                        (this@StreetImageView.drawable as? BitmapDrawable)?.paint?.flags = 0
                        success?.invoke()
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
                        Glide.with(this@StreetImageView).clear(this@StreetImageView)
                        setImageBitmap(resource)
                        (this@StreetImageView.drawable as? BitmapDrawable)?.paint?.flags = 0
                        success?.invoke()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        failed?.invoke()
                    }
                })
            }
        }
    }

    /**
     * Shows the default image first, then takes drawArt and imageUrl from whichever art type
     * matches, refreshing drawArt when it is still null. The checks are independent ifs, so if an
     * object matched more than one type, the last match wins. Any other type returns with only the
     * default image.
     */
    fun loadArt(art: Any, success: (() -> Unit)? = null, failed: (() -> Unit)? = null) {
        showDefault()

        var drawArt: DrawArt? = null
        var imageUrl: String? = null
        if (art is Art) {
            if (art.drawArt == null) {
                art.refreshDrawArt()
            }
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (art is ChallengeArt) {
            if (art.drawArt == null) {
                art.refreshDrawArt()
            }
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (art is DayArt) {
            if (art.drawArt == null) {
                art.refreshDrawArt()
            }
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (art is MyArt) {
            if (art.drawArt == null) {
                art.refreshDrawArt()
            }
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (art is StreetArt) {
            if (art.drawArt == null) {
                art.refreshDrawArt()
            }
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (drawArt == null) return

        // A local draw cache file is preferred over the URL, and a null imageUrl starts no load.
        if (drawArt.hasDrawCache) {
            loadImage(drawArt.drawCacheFile, success, failed)

        } else {
            loadImage(imageUrl, success, failed)
        }
    }

    /**
     * Loads defaultImageRes into the view itself; a later bitmap callback cancels this request by
     * clearing the view.
     */
    fun showDefault() {
        Glide.with(this)
                .load(defaultImageRes)
                .into(this)
    }

    override fun onDraw(canvas: Canvas) {
        // A recycled bitmap cannot be drawn, so the drawable is removed before the superclass
        // draws.
        if ((drawable as? BitmapDrawable)?.bitmap?.isRecycled == true) {
            setImageDrawable(null)
        }
        super.onDraw(canvas)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize yields the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED.
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec))

        val width = measuredWidth
        val height = measuredHeight

        // 仅在保正的宽/高得某个约束不变的情况下，才进行强制宽/高相等
        var w = if (width > maxWidth) maxWidth else width
        val h = if (height > maxHeight) maxHeight else height
        // The width drops to the height only when the height is positive and smaller, so w ends as
        // the smaller positive side: 400x250 gives w = 250.
        if (h in 1..(w-1)) {
            w = h
        }

        // With useWidth the square side is w, otherwise h. For 250x400, useWidth gives 250 and h
        // gives 400.
        val makeMeasureSpec = if (useWidth) {
            View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
        }

        if (square) {
            super.onMeasure(makeMeasureSpec, makeMeasureSpec)
        } else {
            // Non-square views are measured from the parent's original specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

    }

    /**
     * Changes only the drawable used by later showDefault calls.
     */
    fun setDefault(@DrawableRes img: Int) {
        defaultImageRes = img
    }

    /**
     * Padding is applied only when it is requested and both derived values are nonzero, which
     * holds only after onSizeChanged has run. Before that the view gets zero padding, and
     * onSizeChanged applies the padding once the size is known.
     */
    fun setIsPadding(isPadding: Boolean) {
        padding = isPadding
        if (isPadding && paddingHorizontal != 0 && paddingVertical != 0) {
            setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        } else {
            setPadding(0, 0, 0, 0)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Padding is 3/20 of each side, so a 200-pixel width gives 30 pixels left and right.
        paddingHorizontal = (width / 20f * 3).toInt()
        paddingVertical = (height / 20f * 3).toInt()

        if (padding) {
            setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        } else {
            setPadding(0, 0, 0, 0)
        }
    }

}
