/*
 * Draws a street scene scaled to a given width: backdrops first, then the street's arts, each from
 * bitmaps loaded asynchronously through Glide. setStreet is the entry point. It stores and sorts
 * the arts and backdrops, derives the colored-backdrop alpha from the street's unit progress, and
 * starts two loads per backdrop (original and gray-white) and one per art. Each load callback only
 * invalidates the view. When totalUnit is 100, it also rebuilds every art's draw cache on an IO
 * thread, sums the units and posts a "street-unit-changed" event on RxBus from the main thread.
 */
package com.evrarel.jalnonor.widget

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import io.reactivex.Observable
import io.reactivex.Emitter
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.bean.BackdropMultipleEntity
import com.evrarel.jalnonor.drawboard.BoardPainter
import com.evrarel.jalnonor.network.entity.Backdrop
import com.evrarel.jalnonor.network.entity.Street
import com.evrarel.jalnonor.network.entity.StreetArt
import com.cyroren.colour.utils.ImageProcessor
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import app.transform.GrayWhiteBitmapTransformation
import app.util2.BitmapUtils
import app.migration.DrawArtMigration
import com.hwangjr.rxbus.RxBus
import util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.trello.rxlifecycle3.LifecycleProvider

class DrawingStreetView(context: Context, attrs: AttributeSet): View(context, attrs) {

    companion object {

        /**
         * Orders by level ascending and, for equal levels, by mapx ascending; only the sign of the
         * result matters, e.g. levels 1 and 2 give -1. drawContent walks the list from the end, so
         * higher levels are drawn first and lower ones land on top.
         */
        private fun compareArts(o1: StreetArt, o2: StreetArt): Int {
            val value = o1.level - o2.level
            return if (value == 0f) o1.mapx - o2.mapx else if (value < 0f) -1 else 1
        }

        /**
         * Same ordering as compareArts, so backdrops follow the same stacking rule.
         */
        private fun compareBackdrops(o1: Backdrop, o2: Backdrop): Int {
            val value = o1.level - o2.level
            return if (value == 0f) o1.mapx - o2.mapx else if (value < 0f) -1 else 1
        }

        /**
         * This and the other invalidate callbacks only request a redraw; onDraw then uses whatever
         * bitmaps the maps hold at that moment.
         */
        private fun invalidateForBackdropLoaded(view: DrawingStreetView) = with(view) {
            redraw()
        }

        private fun invalidateForBackdropFailed(view: DrawingStreetView) = with(view) {
            redraw()
        }

        private fun invalidateForArtLoaded(view: DrawingStreetView) = with(view) {
            redraw()
        }

        private fun invalidateForArtFailed(view: DrawingStreetView) = with(view) {
            redraw()
        }

        /**
         * Runs on the main thread after prepareStreet completes; street must still be set because
         * it is dereferenced with !!.
         */
        private fun postStreetUnitChanged(view: DrawingStreetView) = with(view) {
            val e = Street.StreetUnitChangedEvent(street!!)
            RxBus.get().post("street-unit-changed", e)
        }

        private fun invalidateForStreetArtLoaded(view: DrawingStreetView) = with(view) {
            redraw()
        }

        private fun invalidateForStreetArtFailed(view: DrawingStreetView) = with(view) {
            redraw()
        }

        /**
         * The completion callback runs only after the street has been passed to DrawArtMigration.
         */
        private fun saveStreet(l: () -> Unit, street: Street) {
            DrawArtMigration.instance.manage(street)
            l.invoke()
        }

        private fun logError(throwable: Throwable) {
            throwable.printStackTrace()
        }

        /**
         * Runs on the IO scheduler inside prepareStreet's Observable. Arts whose drawArt is still
         * null after one refresh add nothing. For each remaining art it rebuilds the draw cache
         * with a blocking load, then adds totalUnit and rightUnit to the street's sums. A null
         * arts list leaves both totals at 0. Exceptions thrown here reach the Observable's error
         * handler, logError.
         */
        private fun computeStreetUnits(street: Street, view: DrawingStreetView, subscribe: Emitter<Street>) {
            var streetTotalUnit = 0L
            var streetRightUnit = 0L
            val streetArts = street.arts
            streetArts?.apply {
                for (streetArt in this) {
                    if (streetArt.drawArt == null) streetArt.refreshDrawArt()
                    if (streetArt.drawArt == null) continue
                    // Comes before the sums are read because renderDrawCache writes new unit
                    // totals into this drawArt.
                    view.renderDrawCache(streetArt, streetArt.imageUrl ?: "")
                    DrawArtMigration.instance.manage(streetArt.drawArt!!)
                    streetTotalUnit += streetArt.drawArt!!.totalUnit
                    streetRightUnit += streetArt.drawArt!!.rightUnit
                }
            }
            street.totalUnit = streetTotalUnit
            street.rightUnit = streetRightUnit
            // Emits once and completes, so the success branch runs once per prepareStreet call.
            subscribe.onNext(street)
            subscribe.onComplete()
        }

    }

    private var street: Street? = null
    private var arts: MutableList<StreetArt>? = null
    private var backdrops: MutableList<Backdrop>? = null
    private val artPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backdropPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Starts true, so nothing is drawn until setStreet clears it.
     */
    private var paused = true
    /**
     * True only while drawContent runs; onIdle checks it so caches are not cleared mid-draw.
     */
    private var drawing = false
    /**
     * Keyed by art id; filled by loadArtImage callbacks and read by drawContent.
     */
    private val artBitmaps = HashMap<String, Bitmap>()
    /**
     * Kept per art id so a reload can cancel the earlier request first.
     */
    private val artTargets = HashMap<String, SimpleTarget<Bitmap>>()
    /**
     * Keyed by backdrop image URL; holds the original and gray-white bitmaps and their Glide
     * targets.
     */
    private val backdropEntities = HashMap<String, BackdropMultipleEntity>()
    /**
     * View width divided by street width, applied to every bitmap and map position when drawing.
     */
    private var scale = 0f
    /**
     * Opacity of colored backdrops, 0 to 255; null until setRightUnitPercent first runs.
     */
    private var alpha: Int? = null
    private var viewWidth = 0
    private var drawBoard : BoardPainter? = null
    private var host: LifecycleProvider<*>? = null

    init {
        init(context)
    }

    private fun sortArts(data: MutableList<StreetArt>) {
        data.sortWith(Comparator { o1, o2 -> compareArts(o1, o2) })
    }

    private fun sortBackdrops(data: MutableList<Backdrop>) {
        data.sortWith(Comparator { o1, o2 -> compareBackdrops(o1, o2) })
    }

    private fun init(context: Context) {}

    /**
     * Tries one refresh if drawArt is missing and loads nothing if it stays null. With
     * hasDrawCache it loads drawCacheFile, otherwise the art's imageUrl.
     */
    private fun loadArt(art: StreetArt, success: () -> Unit, failed: () -> Unit) {
        if (art.drawArt == null) art.refreshDrawArt()
        val image = art.drawArt
        val imageUrl = art.imageUrl
        if (image == null) return
        if (image.hasDrawCache) {
            loadArtImage(art, image.drawCacheFile, success, failed)
        } else {
            loadArtImage(art, imageUrl, success, failed)
        }
    }

    /**
     * Needs setStreet to have put a BackdropMultipleEntity under key e; without one every block
     * below is skipped. Earlier targets are cleared so their late results cannot overwrite new
     * bitmaps. Both loads use the same URL: the plain image goes to oBitmap, the
     * GrayWhiteBitmapTransformation copy to gBitmap. Each success increments loadedCount and calls
     * f, and each failure calls g.
     */
    private fun loadBackdrop(e: String, f: (() -> Unit)?, g: (() -> Unit)?) {
        backdropEntities[e]?.apply {
            oGlideTarget?.also { Glide.with(this@DrawingStreetView).clear(it) }
        }
        backdropEntities[e]?.apply {
            gGlideTarget?.also { Glide.with(this@DrawingStreetView).clear(it) }
        }
        val activity = context as? Activity
        // No Glide load is started for an Activity that is finishing.
        if (activity != null && activity.isFinishing) return

        backdropEntities[e]?.apply {
            oGlideTarget = Glide.with(context)
                    .asBitmap()
                    .load(e)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            backdropEntities[e]?.oBitmap = resource
                            loadedCount++
                            f?.invoke()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            g?.invoke()
                        }
                    })
        }

        backdropEntities[e]?.apply {
            this.gGlideTarget = Glide.with(context)
                    .asBitmap()
                    .load(e)
                    .apply(RequestOptions.bitmapTransform(GrayWhiteBitmapTransformation()))
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            backdropEntities[e]?.gBitmap = resource
                            loadedCount++
                            f?.invoke()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            g?.invoke()
                        }
                    })

        }
    }

    /**
     * Cancels the art's previous target, then chooses by the type of from. A File is loaded
     * bypassing Glide's memory and disk caches, so a rewritten cache file is read afresh. A String
     * is loaded with the gray-white transformation. Any other value, including null, starts no
     * load.
     */
    private fun loadArtImage(e: StreetArt, from: Any?, f: (() -> Unit)?, g: (() -> Unit)?) {
        val target = artTargets[e.id ?: ""]
        if (target != null) Glide.with(this).clear(target)
        if (from is File) {
            val activity = context as? Activity
            if (activity != null && activity.isFinishing) return
            artTargets[e.id ?: ""] = Glide.with(context)
                    .asBitmap()
                    .load(from)
                    .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            artBitmaps[e.id ?: ""] = resource
                            f?.invoke()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            g?.invoke()
                        }
                    })
        }
        if (from is String) {
            val activity = context as? Activity
            if (activity != null && activity.isFinishing) return
            artTargets[e.id ?: ""] = Glide.with(context)
                    .asBitmap()
                    .load(from)
                    .apply(RequestOptions.bitmapTransform(GrayWhiteBitmapTransformation()))
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            artBitmaps[e.id ?: "default"] = resource
                            f?.invoke()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            g?.invoke()
                        }
                    })
        }

    }

    /**
     * Blocks on get, so it has to run off the main thread; computeStreetUnits calls it on the IO
     * scheduler. From one decoded image it reads color pixels and grayscale pixels, and a fresh
     * BoardPainter turns them into unit data lists and color paints. It then recounts pools and
     * writes unit totals into streetArt.drawArt, which must be non-null.
     */
    private fun renderDrawCache(streetArt: StreetArt, drawUrl: String) {
        drawBoard = BoardPainter(ArrayList())
        val drawCacheFuture = Glide.with(this).asBitmap().load(drawUrl).submit()

        // Blocks the calling (background) thread until the image is loaded.
        val bmp = drawCacheFuture.get()
        val drawCacheGrayBmp = ImageProcessor.toGrayscale(bmp)
        val drawCacheEmptyData = BoardPainter.readBitmapPixels(drawCacheGrayBmp)
        val drawCacheColorData = BoardPainter.readBitmapPixels(bmp)

        // The request is released once both pixel arrays are read; the gray copy is recycled next
        // since only its pixel data is needed.
        Glide.with(this).clear(drawCacheFuture)

        if (drawCacheGrayBmp != null) ViewUtils.recycleBitmap(drawCacheGrayBmp)

        val streetArtBitmapUnitDataList = mutableListOf<Int>()
        val artBitmapUnitEmptyDataList = mutableListOf<Int>()

        val gS = drawBoard!!.buildAndUpload(streetArt.drawArt!!, drawCacheColorData, drawCacheEmptyData, bmp.width, streetArtBitmapUnitDataList, artBitmapUnitEmptyDataList)
        val allPaints = BoardPainter.createColorPaints(streetArtBitmapUnitDataList, artBitmapUnitEmptyDataList)
        BoardPainter.recountPools(allPaints, gS, true)
        BoardPainter.updateArtUnitTotals(allPaints, streetArt.drawArt!!)
    }

    private fun redraw() {
        invalidate()
    }

    /**
     * Marks the view paused and drops cached bitmaps unless a draw is under way.
     */
    private fun onIdle() {
        paused = true
        if (drawing) return

        clearCaches()
    }

    /**
     * Only the bitmap maps are emptied; artTargets and the arts and backdrops lists remain.
     */
    private fun clearCaches() {
        artBitmaps.clear()
        backdropEntities.clear()
    }

    /**
     * Draws nothing until arts is set. Every backdrop is drawn before any art, each list from last
     * to first, so after sorting the first element is painted last.
     */
    private fun drawContent(canvas: Canvas) {
        val arts = arts ?: return
        val backdrops = backdrops
        if (backdrops != null) {
            for (i in backdrops.size - 1 downTo 0) {
                val art = backdrops[i]
                // Gray backdrop first, then the colored one faded in by the street's progress.
                val gBitmap = backdropEntities[art.imageUrl ?: ""]?.gBitmap
                if (gBitmap != null && !gBitmap.isRecycled) {
                    BitmapUtils.drawBitmapAt(canvas, gBitmap, scale, art.mapx.toFloat(), art.mapy.toFloat(), artPaint)
                }
                // At alpha 0 only the gray image shows; at 255 the colored image fully covers it.
                if (alpha == null || alpha != 0) {
                    backdropPaint.alpha = alpha ?: 0
                    if (backdropPaint.alpha != 0) {
                        val oBitmap = backdropEntities[art.imageUrl ?: ""]?.oBitmap
                        if (oBitmap != null && !oBitmap.isRecycled) {
                            BitmapUtils.drawBitmapAt(canvas, oBitmap, scale, art.mapx.toFloat(), art.mapy.toFloat(), backdropPaint)
                        }
                    }
                }
            }
        }
        for (i in arts.size - 1 downTo 0) {
            val art = arts[i]

            val bitmap = artBitmaps[art.id]
            if (bitmap != null && !bitmap.isRecycled) {
                BitmapUtils.drawBitmapAt(canvas, bitmap, scale, art.mapx.toFloat(), art.mapy.toFloat(), artPaint)
            }
        }
    }

    /**
     * Runs computeStreetUnits on the IO scheduler and delivers on the main thread, tied to the
     * host through bindToLifecycle. On success, saveStreet then calls complete; errors are only
     * printed.
     */
    private fun prepareStreet(street: Street, complete: () -> Unit) {

        Observable.create<Street> {
            computeStreetUnits(street, this, it)
        }.compose(host?.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { saveStreet(complete, it) },
                        { logError(it) }
                )
    }

    /**
     * Incremented on each successful backdrop load, two per backdrop when both succeed; reset in
     * setStreet.
     */
    private var loadedCount = 0
    private var artCount = 0
    private var backdropCount = 0
    /**
     * host is stored before prepareStreet binds to it, and alpha is set before the backdrops load.
     * scale maps street coordinates to pixels, e.g. viewWidth 1080 over a street width of 2160
     * gives 0.5.
     */
    fun setStreet(street: Street, viewWidth: Int, activity: LifecycleProvider<*>) {
        paused = false
        host = activity

        this.street = street
        // When the street has arts, this is that same list, so sortArts reorders street.arts in
        // place.
        arts = (this.street?.arts ?: ArrayList<StreetArt>()) as MutableList<StreetArt>
        backdrops = this.street?.backdrops
        this.viewWidth = viewWidth
        scale = viewWidth.toFloat() / street.width
        artCount = arts?.size ?: 0
        arts?.apply {
            sortArts(this)
        }
        backdrops?.apply {
            sortBackdrops(this)
        }
        setRightUnitPercent(this.street!!.totalUnit, this.street!!.rightUnit)
        backdropCount = if (alpha == null || alpha != 0) {
            backdrops?.size ?: 0
        } else {
            backdrops?.size ?: 0
        }
        loadedCount = 0
        backdrops?.apply {
            for (art in this) {
                backdropEntities[art.imageUrl ?: "default"] = BackdropMultipleEntity()
                loadBackdrop(art.imageUrl ?: "", { invalidateForBackdropLoaded(this@DrawingStreetView) }, { invalidateForBackdropFailed(this@DrawingStreetView) })
            }
        }
        arts?.apply {
            for (art in this) {
                loadArt(art, { invalidateForArtLoaded(this@DrawingStreetView) }, { invalidateForArtFailed(this@DrawingStreetView) })
            }
        }
        if (this.street!!.totalUnit == 100L) prepareStreet(this.street!!, {
            postStreetUnitChanged(this@DrawingStreetView)
        })
    }

    /**
     * Recomputes alpha from the street's current totals and reloads one art; setStreet must have
     * run first.
     */
    fun refreshArt(streetArt: StreetArt) {
        setRightUnitPercent(this.street!!.totalUnit, this.street!!.rightUnit)
        loadArt(streetArt, { invalidateForStreetArtLoaded(this@DrawingStreetView) }, { invalidateForStreetArtFailed(this@DrawingStreetView) })
    }

    // Maps the completed share of units to an alpha value from 0 to 255.
    private fun setRightUnitPercent(totalUnit: Long, rightUnit: Long) {
        // Example: totalUnit 200 and rightUnit 100 give 100 / (200 / 255f) = 127.5, truncated to
        // 127; a zero total gives 0 and equal totals give 255.
        val a = when {
            totalUnit == 0L -> 0
            totalUnit == rightUnit -> 255
            else -> rightUnit / (totalUnit / 255f)
        }.toInt()

        if (alpha == null || alpha != a) {
            alpha = a
        }
    }


    /**
     * The drawing flag brackets drawContent so onIdle never clears bitmaps while they are being
     * drawn.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (paused) return
        drawing = true
        drawContent(canvas)
        drawing = false
        if (paused) {
            onIdle()
        }
    }

}
