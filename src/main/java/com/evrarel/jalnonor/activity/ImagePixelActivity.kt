/*
 * Lets the user turn one image into pixel art. The source URL is read once from KeyValueStore, and
 * two seek bars set the cell size and colour level; each change re-runs a Glide preview through
 * the pixel, capture, colour and gray transformations. Confirming renders the image again on an IO
 * thread, saves it as a PNG, records a PixelArt through DrawArtMigration and hands it to routeArt.
 * routeArt publishes the art under KEY_BASE_ART and picks the next step: a screen, a subscribe or
 * unlock dialog, or an interstitial ad before painting. While any render runs, leftIcon is
 * disabled and progressBar is shown.
 */
package com.evrarel.jalnonor.activity

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import ads.interstitial.InterstitialAdRepo
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.base.LoadingActivity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.PixelArt
import app.core.KeyValueStore
import app.ui.binding.AdjustSeekBarBinding
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import ext.onClick
import ext.release
import app.migration.DrawArtMigration
import app.transform.CaptureBitmapTransformation
import app.transform.ColorBitmapTransformation
import app.transform.GrayBitmapTransformation
import com.bumptech.glide.Glide
import app.transform.PixelBitmapTransformation
import app.util2.AppStorage
import app.util2.Md5Hasher
import app.util2.bundleOf
import app.util2.getAppComponent
import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.util.Log
import java.io.File
import java.io.FileOutputStream

class ImagePixelActivity : LoadingActivity() {
    private lateinit var binding: AdjustSeekBarBinding
    private var screenWidth = 0
    /**
     * Colour level passed to ColorBitmapTransformation; it starts at 32, matching the colour bar's
     * initial progress set in setupColorSeekBar.
     */
    private var colorLevel = 32
    /**
     * Raw size bar value; it stays 30 until a bar is released, so a tap preview or a confirm
     * before touching any bar uses a draw size of 50.
     */
    private var cellSize = 30F
    private var imageUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setCustomView(2131558429)
            val tvTitle: TextView? = customView.findViewById(R.id.action_title)
            if (tvTitle != null) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.setText(2131886195)
            }
        }

        binding = AdjustSeekBarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // remove consumes the entry, so the URL is read only once; with no string stored, the
        // activity closes before any listener is set up.
        imageUrl = KeyValueStore.getInstance().map.remove("KEY_BASE_URL") as? String ?: ""
        if (imageUrl.isEmpty()) {
            finish()
            return
        }

        setupSizeSeekBar()
        setupColorSeekBar()
        binding.leftIcon.setOnClickListener {
            // The logged size is the square of the draw size: for example, a size bar at 10 gives
            // 30 and logs "900".
            getAppComponent().logEvent("create_pic_edit_confirm", bundleOf("size" to (computeDrawSize() * computeDrawSize()).toString()))
                .logEventStub("create_pic_edit_confirm", bundleOf("size" to (computeDrawSize() * computeDrawSize()).toString()))
            generatePixelArt()
        }

        screenWidth = resources.displayMetrics.widthPixels
        // Tapping the image re-renders the preview with the current settings.
        binding.ivImage.onClick { loadPixelatedImage(computeDrawSize(), computeColorIndex()) }
        getAppComponent().logEvent("create_pic_edit_pv", null).logEventStub("create_pic_edit_pv", null)
    }

    private fun setupSizeSeekBar() {
        binding.appSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Both bars are read on release so neither value lags behind the other; nothing
            // renders while dragging, since onProgressChanged is empty.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                cellSize = binding.appSeekBar.progress.toFloat()
                colorLevel = binding.seekBar.progress
                loadPixelatedImage(computeDrawSize(), computeColorIndex())
            }
        })
    }

    private fun setupColorSeekBar() {
        // Aligns the bar with the colorLevel default before the listener is attached.
        binding.seekBar.progress = 32
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                cellSize = binding.appSeekBar.progress.toFloat()
                colorLevel = binding.seekBar.progress
                loadPixelatedImage(computeDrawSize(), computeColorIndex())
            }
        })
    }

    /**
     * Renders a preview only: the bitmap is shown but never saved, and the confirm button stays
     * disabled until it arrives.
     */
    private fun loadPixelatedImage(sample: Float, color: Int) {
        binding.leftIcon.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE
        // Neither the memory nor the disk cache is used, so every call decodes and transforms the
        // source again.
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .transform(
                PixelBitmapTransformation(sample),
                CaptureBitmapTransformation(sample),
                ColorBitmapTransformation(color),
                GrayBitmapTransformation()
            )
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .dontAnimate().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Clears any earlier Glide request tied to ivImage before the bitmap is set
                    // directly.
                    Glide.with(this@ImagePixelActivity).clear(binding.ivImage)
                    binding.ivImage.setImageBitmap(resource)
                    val drawable = binding.ivImage.drawable
                    (drawable as? BitmapDrawable)?.paint?.flags = 0
                    binding.leftIcon.isEnabled = true
                    binding.progressBar.visibility = View.GONE
                }

                override fun onLoadCleared(drawable: Drawable?) {
                    super.onLoadCleared(drawable)
                }
            })
    }

    /**
     * Offsets the bar value by 20, so a progress of 0 still gives a size of 20 and a progress of
     * 30 gives 50.
     */
    private fun computeDrawSize(): Float {
        return cellSize + 20F
    }

    private fun computeColorIndex(): Int {
        // The color count is the colour bar's level; for example, 32 gives 32.
        return colorLevel
    }

    // 生成最终图像并跳转到作品视图
    private fun generatePixelArt() {
        binding.leftIcon.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE

        // The Glide future's get blocks, so the body runs on the IO scheduler chosen by
        // subscribeOn, and results arrive on the main thread. A failure in loading, transforming
        // or writing reaches onGenerateError. This render leaves out the gray pass and applies
        // capture after colour.
        Observable.create { emitter: ObservableEmitter<String> ->
            val futureTarget = Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .transform(
                    PixelBitmapTransformation(computeDrawSize()),
                    ColorBitmapTransformation(computeColorIndex()),
                    CaptureBitmapTransformation(computeDrawSize()),
                )
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .submit()
            val bitmap = futureTarget.get()
            // With no bitmap, no path is emitted and the stream only completes.
            if (bitmap != null) {
                // The file name is an MD5 of a timestamp-based string, and the file is written
                // under AppStorage.externalRoot.
                val fileName = Md5Hasher.md5("PIXEL_${System.currentTimeMillis()}")
                val saveFile = File(AppStorage.externalRoot, fileName)
                FileOutputStream(saveFile).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos)
                    fos.flush()
                }
                bitmap.release()
                emitter.onNext(saveFile.absolutePath)
            }
            emitter.onComplete()
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // A result that arrives after the user left is dropped.
                    if (isDestroyed) return@subscribe
                    // The PixelArt's name is hashed from a fresh timestamp, so it is not tied to
                    // the saved file's name; the file path is stored with it.
                    val fileName = Md5Hasher.md5("PIXEL_${System.currentTimeMillis()}")
                    val pixelArt = PixelArt(fileName, it)
                    // The art is stored and its drawArt refreshed before routing, which reads
                    // drawArt.
                    DrawArtMigration.getInstance().insert(pixelArt)
                    pixelArt.refreshDrawArt()
                    onArtReady(pixelArt)
                },
                { onGenerateError(it) },
                { onGenerateComplete() },
            )
    }


    /**
     * Controls are restored after routing, which may already have finished the activity or opened
     * a dialog.
     */
    private fun onArtReady(art: PixelArt) {
        routeArt(art)

        binding.leftIcon.isEnabled = true
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Re-enables the confirm button so the user can try again.
     */
    private fun onGenerateError(e: Throwable) {
        Log.e("ImagePixelActivity", "Pixel art generation failed", e)
        showToast(R.string.notify_art_load_failed)
        binding.leftIcon.isEnabled = true
        binding.progressBar.visibility = View.GONE
    }

    private fun onGenerateComplete() {
    }

    /**
     * Chooses the next step, in this order. A finished drawing opens PaintingWallActivity. Unpaid
     * subscription art opens SubscribeDialog, and locked advanced art for non-subscribers opens
     * ArtUnlockDialog. Anything else opens ColorPaintActivity: at once for subscribers, otherwise
     * after an interstitial when one is ready. Only the branches that start an activity finish
     * this one.
     */
    private fun routeArt(art: PixelArt) {
        // When drawArt is missing, refreshDrawArt is called once and the field is read again.
        val drawArt = art.drawArt ?: run {
            art.refreshDrawArt()
            art.drawArt
        }
        drawArt?.notifyDrawChanged()
        art.drawArt?.drawUpdateDate = System.currentTimeMillis()

        val store = KeyValueStore.getInstance()
        // The art is published before any branch runs, so whichever screen or dialog follows can
        // read it under KEY_BASE_ART.
        store.put("KEY_BASE_ART", art)

        val drawCompleted = art.drawArt!!.drawCompleted
        if (drawCompleted) {
            startActivity(Intent(this, PaintingWallActivity::class.java))
            finish()
            return
        }

        // 拒绝访问，进入订阅流程
        if (art.type == "subscription" && !BillingManager.get().isPaidSubscriber) {
            store.put("KEY_SUBSCRIBE_TITLE", getString(2131886432))

            SubscribeDialog().showFragment(supportFragmentManager, "unlock-advanced")
            return
        }

        // 高级付费作品
        if (art.type == "advanced" && !art.drawArt!!.unlocked && !BillingManager.get().isPaidSubscriber) {
            ArtUnlockDialog().showFragment(supportFragmentManager, "unlock-advanced")
            return
        }

        if (BillingManager.get().isPaidSubscriber) {
            startActivity(Intent(this, ColorPaintActivity::class.java))
            finish()
        } else {
            if (!isDestroyed) {
                // When an ad is ready, navigation waits for the ad callback and is skipped if the
                // activity was destroyed in the meantime.
                if (InterstitialAdRepo.getInstance().isAdReady()) {
                    InterstitialAdRepo.getInstance().showAd(this) {
                        if (!isDestroyed) {
                            startActivity(Intent(this, ColorPaintActivity::class.java))
                            finish()
                        }
                    }
                } else {
                    // With no ad ready, one is loaded for a later turn and navigation is not
                    // delayed.
                    InterstitialAdRepo.getInstance().loadAd(this)

                    startActivity(Intent(this, ColorPaintActivity::class.java))
                    finish()
                }
            }
        }
    }

    companion object
}
