/*
 * Shows an artwork bitmap with Glide, choosing between a local drawing file and a remote image
 * URL. loadArt, loadArtOrDefault and loadChallengeArt read a DrawArt and an image URL from any of
 * six entity types and hand one of them to loadImage. loadImage keeps the single pending Glide
 * target in loadTarget and clears the previous one first. The public loaders can first show
 * defaultImage through a Glide request aimed at the view itself, and a bitmap that loads later
 * clears that request before it is set. onMeasure makes the view square, with optional
 * proportional padding, unless square is turned off.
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
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.MyArt
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.network.entity.WorkArt
import app.core.ApplicationProxy
import app.transform.GrayBitmapTransformation
import app.attr.StyleableIds
import util.ViewUtils
import java.io.File

class ArtImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Set only through bindArt; none of the loading methods read it.
     */
    var art: Art? = null
        private set
    private var artLottieView: ArtLottieView? = null

    /**
     * Drawable resource that resetImage loads; setDefault replaces it.
     */
    private var defaultImage = R.drawable.img_art_default

    /**
     * Stored so onMeasure can apply or remove padding each time it measures.
     */
    private var paddingEnabled = false
    private var square = true
    /**
     * Padding in pixels, 3/20 of the measured square side; it stays 0 until the first onMeasure.
     */
    private var padding = 0

    /**
     * Filled from the transitionalTag styled attribute, or empty when the attribute is absent.
     */
    var transitionalTag = ""

    /**
     * Holds the most recent Glide target so the next load can cancel it, which stops an older
     * request from overwriting a newer bitmap.
     */
    private var loadTarget: SimpleTarget<Bitmap>? = null

    init {
        context.obtainStyledAttributes(attrs, StyleableIds.ArtImageView, defStyleAttr, 0).run {
            transitionalTag = getString(R.styleable.ArtImageView_transitionalTag) ?: ""

            recycle()
        }
    }

    val artLottirView: ArtLottieView?
        get() = artLottieView

    /**
     * Acts only when from is a File or a String; null or any other type loads nothing and never
     * calls success or failed.
     */
    private fun loadImage(from: Any?, resize: Boolean = false, success: (() -> Unit)? = null, failed: (() -> Unit)? = null) {
        loadTarget?.also { Glide.with(this).clear(it) }
        if (from is File) {
            // A finishing Activity gets no new request and no callback, but the previous target
            // has already been cleared.
            if ((context as? Activity)?.isFinishing == true) {
                return
            }

            // Memory and disk caches are both skipped, so each call decodes the file again instead
            // of reusing an older copy.
            loadTarget = Glide.with(context).asBitmap()
                .load(from)
                .apply(RequestOptions
                    .skipMemoryCacheOf(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Cancels the default-image request that resetImage started on this view,
                        // so it cannot replace the bitmap about to be set.
                        Glide.with(this@ArtImageView).clear(this@ArtImageView)
                        if (resize) {
                            adjustSize(resource.width, resource.height)
                        }

                        // Clearing every Paint flag turns off bitmap filtering, so a scaled bitmap
                        // is drawn without smoothing.
                        setImageBitmap(resource)

                        (drawable as? BitmapDrawable)?.paint?.flags = 0

                        success?.invoke()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        failed?.invoke()
                    }
                })
        }

        if (from is String) {
            if ((context as? Activity)?.isFinishing == true) {
                return
            }

            // URL images, unlike files, pass through GrayBitmapTransformation and use Glide's
            // default caching.
            loadTarget = Glide.with(context).asBitmap()
                .load(from)
                .apply(RequestOptions.bitmapTransform(GrayBitmapTransformation()))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        Glide.with(this@ArtImageView).clear(this@ArtImageView)
                        if (resize) {
                            adjustSize(resource.width, resource.height)
                        }

                        setImageBitmap(resource)

                        (drawable as? BitmapDrawable)?.paint?.flags = 0

                        success?.invoke()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        failed?.invoke()
                    }
                })
        }
    }

    /**
     * Shows the default image first. Each type check that matches overwrites drawArt and imageUrl,
     * and a missing drawArt is built lazily with refreshDrawArt.
     */
    fun loadArt(art: Any, success: (() -> Unit)? = null, failed: (() -> Unit)? = null) {
        resetImage()
        var drawArt: DrawArt? = null
        var imageUrl: String? = null

        (art as? Art)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? ChallengeArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? DayArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? MyArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? StreetArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? WorkArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        // When no type matched or refreshDrawArt left drawArt null, the default image stays and
        // neither callback runs.
        if (drawArt == null) return

        // A cached drawing wins over the URL. A null imageUrl reaches loadImage and loads nothing.
        if (drawArt?.hasDrawCache == true) {
            loadImage(drawArt?.drawCacheFile, success = success, failed = failed)
        } else {
            loadImage(imageUrl, success = success, failed = failed)
        }
    }

    /**
     * Same selection as loadArt, but the default image is shown only when isDefault is true, so
     * otherwise the current bitmap stays until the new one is ready.
     */
    fun loadArtOrDefault(art: Any, isDefault: Boolean, success: (() -> Unit)?, failed: (() -> Unit)?) {
        if (isDefault) resetImage()

        var drawArt: DrawArt? = null
        var imageUrl: String? = null

        (art as? Art)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? ChallengeArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? DayArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? MyArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? StreetArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        (art as? WorkArt)?.apply {
            if (this.drawArt == null) {
                refreshDrawArt()
            }
            drawArt = this.drawArt
            imageUrl = this.imageUrl
        }

        if (drawArt == null) return

        if (drawArt?.hasDrawCache == true) {
            loadImage(drawArt?.drawCacheFile, success = success, failed = failed)
        } else {
            loadImage(imageUrl, success = success, failed = failed)
        }
    }

    /**
     * Loads a plain URL without a transformation and without callbacks. A failure leaves the
     * default image showing.
     */
    fun loadUrl(url: String) {
        resetImage()
        loadTarget?.also { Glide.with(this).clear(it) }
        if ((context as? Activity)?.isFinishing == true) {
            return
        }

        loadTarget = Glide.with(context).asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    Glide.with(this@ArtImageView).clear(this@ArtImageView)
                    setImageBitmap(resource)

                    (drawable as? BitmapDrawable)?.paint?.flags = 0
                }
            })
    }

    /**
     * Relies on refreshDrawArt leaving drawArt non-null. resize makes the view take the bitmap's
     * aspect ratio through adjustSize.
     */
    fun loadChallengeArt(art: ChallengeArt) {
        resetImage()
        if (art.drawArt == null) {
            art.refreshDrawArt()
        }
        if (art.drawArt!!.hasDrawCache) {
            loadImage(art.drawArt!!.drawCacheFile, resize = true)
        } else {
            loadImage(art.imageUrl, resize = true)
        }
    }

    fun resetImage() {
        // This request targets the view itself, which is why the bitmap callbacks clear the view
        // before setting their result.
        Glide.with(this).load(defaultImage).into(this)
    }

    fun bindArt(art: Art, artLottieView: ArtLottieView?) {
        this.art = art
        this.artLottieView = artLottieView
    }

    /**
     * Wide images take a width of at most 288 dp, capped by the screen width minus 64 dp, and
     * scale the height. Tall or square images are fixed at 200 dp high and scale the width, with
     * no width cap. For example, with a 576 px limit, a 1200x600 bitmap becomes 576x288, and with
     * a 400 px height a 300x600 bitmap becomes 200x400. layoutParams must already be set.
     */
    fun adjustSize(width: Int, height: Int) {
        val maxWidth = ViewUtils.dpToPx(288)
        val screenWidth = ApplicationProxy.getScreenSize().x - ViewUtils.dpToPx(64)
        // Falls back to the fixed maximum when the screen is narrower than the 64 dp margin.
        val maxScreen = if (screenWidth > 0) screenWidth else maxWidth
        var toWidth = maxWidth
        val toHeight: Int
        if (width > height) {
            toWidth = if (maxWidth > maxScreen) maxScreen else maxWidth
            toHeight = (height * (toWidth / width.toFloat())).toInt()
        } else {
            val maxHeight = ViewUtils.dpToPx(200)
            toHeight = maxHeight
            toWidth = (width * (toHeight / height.toFloat())).toInt()
        }

        layoutParams.width = toWidth
        layoutParams.height = toHeight

        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        val toDraw = drawable as? BitmapDrawable

        // Drawing a recycled bitmap makes Canvas throw, so the drawable is dropped and the view
        // draws nothing instead.
        if (toDraw?.bitmap?.isRecycled == true) {
            this.setImageDrawable(null)
        }

        super.onDraw(canvas)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, and 0 for UNSPECIFIED.
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec)
        )
        // Caps the size with ImageView's maxWidth and maxHeight.
        val mw = if (measuredWidth > maxWidth) maxWidth else measuredWidth
        val mh = if (measuredHeight > maxHeight) maxHeight else measuredHeight
        // Takes the height only when it is positive and smaller than the width, otherwise the
        // width. For example, 600x400 gives 400, 400x600 gives 400, and 600x0 gives 600.
        val size = if (mh in 1 until mw) mh else mw
        val spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        // 15% of the side, so a 400 px square gets 60 px on each edge. It is computed even when
        // square is off.
        padding = (size / 20.0f * 3.0f).toInt()
        if (paddingEnabled) setPadding(padding, padding, padding, padding)
        else setPadding(0, 0, 0, 0)
        // A change made through setIsSquare takes effect only on the next measure pass.
        if (square)
            super.onMeasure(spec, spec)
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setDefault(img: Int) {
        defaultImage = img
    }

    fun setIsPadding(isPadding: Boolean) {
        paddingEnabled = isPadding
        // Before the first measure, padding is still 0, so this sets no padding. onMeasure applies
        // it later because paddingEnabled is kept.
        if (isPadding && padding != 0)
            setPadding(padding, padding, padding, padding)
        else
            setPadding(0, 0, 0, 0)
    }

    fun setIsSquare(square: Boolean) {
        this.square = square
    }

}
