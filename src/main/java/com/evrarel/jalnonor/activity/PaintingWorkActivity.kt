/*
 * Shows a finished pixel painting and lets the user replay it, save it as a video plus an image,
 * or share it as an uploaded link. onCreate takes the base art out of KeyValueStore and resolves
 * its DrawArt. initViews6 then either uses the draw units and color paths handed over under the
 * companion keys, or rebuilds them on an IO thread, and showPainting inflates the PaintingWork
 * view. Save, share and signature changes all go through requestPaintAction, which asks for
 * storage permission and has PaintingWork export a video, then hands the path to showResult by
 * action code (-1 prepare, 0 share, 1 save). A null path stores the request in pendingSave or
 * pendingShare and shows the saving tip, and a later -1 result re-issues it. A sliding tip bar
 * reports progress and outcomes.
 */
package com.evrarel.jalnonor.activity

import com.bumptech.glide.request.RequestOptions
import ads.interstitial.InterstitialAdRepo
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import network.ShareClient
import app.base.LoadingActivity
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observable
import com.evrarel.jalnonor.GodApp
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.bean.ShareInfo
import com.evrarel.jalnonor.bean.UserInfo
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.drawboard.BoardPainter
import com.evrarel.jalnonor.drawboard.PixelEditor
import com.evrarel.jalnonor.network.entity.WorkArt
import com.evrarel.jalnonor.wall.PaintingWork
import com.evrarel.jalnonor.widget.ShadowLayoutDaily
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import app.core.KeyValueStore
import app.ui.binding.ToolPanelBinding as ActivityPaintingWorkBinding
import app.migration.DrawArtMigration
import app.dialog.ShareRewardDialogFragment
import app.dialog.SignatureGuideDialogFragment
import app.dialog.SubscribeDialog
import app.dialog.ArtUnlockDialog
import util.ViewUtils.afterLayout
import util.ViewUtils.getApplication
import ext.dp
import app.transform.CropCircleTransformation
import com.bumptech.glide.Glide
import model.DrawUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.buffer
import okio.sink
import okio.source
import permission.PermissionHelper
import app.util2.ClickDebouncer
import util.ShareUtil
import app.util2.AppStorage
import app.util2.StorageHelper
import util.PropManager
import app.util2.Sha256Hasher
import app.util2.bundleOf
import app.util2.getAppComponent
import java.io.File

class PaintingWorkActivity : LoadingActivity() {

    /**
     * Inflated in onCreate only after the base art and DrawArt checks pass, so code on the
     * early-finish paths (such as onDestroy) must not touch it.
     */
    private lateinit var binding: ActivityPaintingWorkBinding
    /**
     * Null until the painting is inflated. Both initViews6 (by findViewById) and showPainting
     * assign it, and every use goes through a safe call.
     */
    private var paintingWork: PaintingWork? = null
    /**
     * Removed from KeyValueStore in onCreate and put back under the same key when the home button
     * reopens CreateArtActivity.
     */
    private var baseArt: Any? = null
    /**
     * Travels with baseArt through KeyValueStore, with false when the stored value is missing or
     * not a Boolean.
     */
    private var baseArtByMy = false
    /**
     * The DrawArt of the base art. It is persisted by saveArtFiles and fetchShareInfo and holds
     * the share URL cache and the reward state.
     */
    private var drawArt: DrawArt? = null
    /**
     * Absolute path of the DrawArt cache image, set only when hasDrawCache is true. generateUnits
     * reads pixels from it, or starts from an empty matrix when it is null or empty.
     */
    private var drawCachePath: String? = null
    /**
     * Written by decodeUnits on the IO thread and read on the main thread in the subscriber.
     * decodeUnits replaces null with an empty list so the later !! holds.
     */
    private var colorPaths: List<*>? = null
    /**
     * Side length of the unit grid. It is overwritten with art.size when the base art is a
     * WorkArt.
     */
    private var drawUnitSize: Int = 50
    /**
     * Computed by updateSignatureView and applied to artContainer. artCard gets this width plus 24
     * dp.
     */
    private var drawAreaWidth: Int = 0
    private var drawAreaHeight: Int = 0
    /**
     * Set when a save or share is requested while the export callback still gives a null path. It
     * is cleared when the next -1 result re-issues the request.
     */
    private var pendingSave: Boolean = false
    private var pendingShare: Boolean = false
    /**
     * Icon resource id of the share channel waiting for a pending share. It is passed on as drawId
     * to requestPaintAction(0, ...).
     */
    private var pendingShareDrawId: Int? = null
    /**
     * Kept from onCreateOptionsMenu so the replay callback in lockControls can make the reset item
     * visible.
     */
    private var optionsMenu: Menu? = null

    // Signature state
    private var signatureShown: Boolean = false

    // Tip animation
    private var tipAnimator: ValueAnimator? = null
    /**
     * One shared instance, so removeCallbacks in showTipBar can cancel a hide scheduled by an
     * earlier tip.
     */
    private val hideTipRunnable = Runnable { hideTipBar() }

    // Default drawable for tip bar
    private val defaultDrawable by lazy {
        // Loaded once and reused. The progress animator changes the level of this same instance
        // that tvTip shows as its left icon, so the visible icon follows the animation.
        ContextCompat.getDrawable(getApplication(this), R.drawable.palette_gray)
    }

    // Share tracking
    private var shareSubscription: io.reactivex.disposables.Disposable? = null
    /**
     * Set just before a share is launched. onActivityResult grants the share reward only when at
     * least 5000 ms have passed since then.
     */
    private var lastShareTime: Long = 0L

    /**
     * Inflates the painting stub, passes the units and color paths to PaintingWork, and writes the
     * used time into tvUsedTime. When the first color path is non-null, it waits for layout plus
     * 500 ms, then starts a replay and requests a -1 export. usedTime is in seconds. For example,
     * 3725 gives hours 1, minutes (3725 - 3600) / 60 = 2 and seconds 5. Because it is under 7200
     * and minutes is not zero, the hours-and-minutes string gets (1, 2). For 125 the
     * minutes-and-seconds string gets (2, 5).
     */
    private fun showPainting(units: Array<Array<DrawUnit>>, colorPaths: List<*>, usedTime: Int?) {
        val stub = binding.paintingStub
        if (stub != null) {
            stub.inflate()
            val work = findViewById<PaintingWork>(R.id.paintingWork)
            paintingWork = work
            work?.setDrawData(units, colorPaths)
            // With no color paths, or a null first entry, there is no automatic replay and no
            // preparatory export.
            if (colorPaths.firstOrNull() != null) {
                paintingWork?.let { view ->
                    afterLayout(view) {
                        // afterLayout makes the replay start only once PaintingWork has been laid
                        // out. The 500 ms post on tvUsedTime adds a further delay on the main
                        // thread.
                        binding.tvUsedTime?.postDelayed({
                            lockControls()
                            // Action -1 prepares the export. Its result lands in the -1 branch of
                            // showResult, which re-issues a pending save or share, or hides the
                            // tip bar.
                            requestPaintAction(-1, null)
                        }, 500)
                    }
                }
            }

            val hours = (usedTime ?: 0) / 3600
            val minutes = ((usedTime ?: 0) - hours * 3600) / 60
            val seconds = (usedTime ?: 0) % 60
            // A null usedTime gives empty text. Values of 7200 s or more all use one string with
            // no arguments, and the branch for under 7200 s never shows seconds.
            val usedTimeText = if (usedTime == null) {
                ""
            } else if (usedTime < 3600) {
                if (minutes == 0) {
                    getString(2131886617, seconds)
                } else if (seconds == 0) {
                    getString(2131886616, minutes)
                } else {
                    getString(2131886612, minutes, seconds)
                }
            } else if (usedTime < 7200) {
                if (minutes == 0) {
                    getString(2131886615, hours)
                } else {
                    getString(2131886613, hours, minutes)
                }
            } else {
                getString(2131886614)
            }
            binding.tvUsedTime.text = usedTimeText
        }
    }

    /**
     * Wires the save and replay buttons and the share channel list, then loads the painting either
     * from the handed-over data or by decoding drawArt in the background.
     */
    private fun initViews6() {
        paintingWork = findViewById(R.id.paintingWork)

        binding.btnSave.setOnClickListener {
            // Action 1 is the save. showResult routes a non-empty path to requestSave, and an
            // empty one to the "unable to save" tip.
            requestPaintAction(1, null)
        }

        binding.btnReplay.setOnClickListener {
            // The button stays disabled until the replay started by lockControls reports
            // completion.
            it.isEnabled = false
            lockControls()
        }

        // Horizontal row of share channels. ShareAdapter builds it once and keeps only the
        // channels whose app is installed, plus the generic one.
        binding.shareList?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.shareList?.adapter = ShareAdapter()

        // The hand-over is removed from KeyValueStore, so it is used at most once. If either part is
        // missing, both are rebuilt from drawArt.
        val unitsResult = KeyValueStore.get().items.remove(DRAW_UNITS_KEY) as? Array<Array<DrawUnit>>
        val colorPathsResult = KeyValueStore.get().items.remove(DRAW_PATHS_KEY) as? List<*>

        // Sets the default icon before any tip is shown, so it already carries the drawable the
        // progress animation drives.
        binding.tvTip.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null)

        // Sizes the art container, and shows or hides the signature views, before the painting is
        // inflated into it.
        updateSignatureView()

        // Fast path: both parts were handed over, so nothing needs decoding. drawArt is known to
        // be non-null here because onCreate returns early otherwise.
        if (colorPathsResult != null && unitsResult != null) {
            showPainting(unitsResult, colorPathsResult, drawArt!!.usedTime)
        } else {
            // Slow path: decoding, including a blocking Glide load, runs on the IO scheduler, and
            // showPainting runs on the main thread.
            Observable.create<Array<Array<DrawUnit>>> { emitter ->
                val units = decodeUnits(drawArt)
                // With no units nothing is emitted, so the stream only completes and showPainting
                // is never called.
                if (units != null) {
                    emitter.onNext(units)
                }
                emitter.onComplete()
            }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    // colorPaths cannot be null here because decodeUnits sets it to an empty list
                    // before the units are emitted.
                    showPainting(it, colorPaths!!, drawArt!!.usedTime)
                }, { error ->
                    error.printStackTrace()
                })
        }
    }

    /**
     * Runs on the IO thread. It sets the colorPaths field from the DrawArt's drawPath bytes as a
     * side effect, and returns units only when drawArt is non-null.
     */
    private fun decodeUnits(drawArt: DrawArt?): Array<Array<DrawUnit>>? {
        var d: Array<Array<DrawUnit>>? = null
        val drawPath = drawArt?.drawPath
        if (drawPath != null && drawPath.isNotEmpty()) {
            // An empty or missing drawPath leaves colorPaths as it was. The null check below then
            // turns a null value into an empty list.
            colorPaths = DrawArt.getColorPathsFromByteArray(drawPath)
        }

        if (drawArt != null) {
            d = generateUnits()
        }

        if (colorPaths == null) {
            this.colorPaths = ArrayList<Any>()
        }

        return d
    }

    /**
     * Builds the unit grid from pixel colors: either the pixels of the cached image loaded through
     * Glide, or an empty matrix of drawUnitSize. futureTarget.get() blocks, so this must stay off
     * the main thread, as it does when called from decodeUnits.
     */
    private fun generateUnits(): Array<Array<DrawUnit>> {
        val colors: IntArray
        val cachePath = drawCachePath

        if (cachePath != null && cachePath.isNotEmpty()) {
            val futureTarget = Glide.with(this)
                .asBitmap()
                .load(drawCachePath)
                .submit()
            // Waits for the load to finish. A failed load throws here and reaches the error
            // handler of the Observable in initViews6.
            val bitmap = futureTarget.get()
            colors = BoardPainter.readBitmapPixels(bitmap!!)
            // Releases the Glide request once the pixels have been copied into the colors array.
            Glide.with(this).clear(futureTarget)
        } else {
            colors = PixelEditor.createEmptyMatrix(drawUnitSize)
        }

        // Passed to buildUnits but not read afterwards in this method.
        val colorPaints = ArrayList<Int>()
        return PixelEditor.buildUnits(
            colors,
            drawUnitSize,
            colorPaints
        ) as Array<Array<DrawUnit>>
    }

    /**
     * Gives the view of the reset menu item a long-click listener that consumes the event. The
     * lookup happens inside try/catch, so a missing view or a failure only prints a stack trace.
     */
    private fun onBoardLongClickSetup() {
        try {
            val boardView = findViewById<View>(R.id.action_reset)
            boardView?.setOnLongClickListener {
                return@setOnLongClickListener true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Grants the share reward once per DrawArt. This requires the share request code, a non-zero
     * brush and bucket reward, hasShared still false, and at least 5 s since the share was
     * launched. It then adds the props, persists the art, and shows the reward dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (drawArt == null) return
        drawArt?.let {
            if (requestCode == ShareUtil.SHARE_REQUEST_CODE) {
                if (it.shareRewardBrush == 0) return
                if (it.shareRewardBucket == 0) return

                if (!it.hasShared) {
                    if (System.currentTimeMillis() - lastShareTime < 5000L) return

                    val uuid = it.uuid
                    // hasShared is set before persisting, so a repeated result for the same art
                    // returns at the check above.
                    it.hasShared = true
                    PropManager.addBrush(it.shareRewardBrush)
                    PropManager.addBucket(it.shareRewardBucket)

                    // Despite its name, fetchShareInfo saves drawArt on the IO thread and notifies
                    // on completion, so the hasShared flag is stored.
                    fetchShareInfo()

                    // The art is placed in KeyValueStore before the dialog opens, the same way
                    // objects are handed between screens elsewhere in this activity.
                    KeyValueStore.get().put("KEY_SHARE_ITEM", it)
                    val shareSuccessDialog = ShareRewardDialogFragment()
                    shareSuccessDialog.showDialog(supportFragmentManager, "share_success")
                }
            }
        }
    }

    /**
     * Registered with RxBus in onCreate and unregistered in onDestroy. A user change refreshes the
     * signature name, the avatar and the layout size.
     */
    @Subscribe(tags = [Tag("user-changed")])
    fun onUserChanged(event: UserInfo.UserChangedEvent) {
        updateSignatureView()
    }

    /**
     * Routes an export result by action code. A null path stores the request and shows the saving
     * tip. For example, tapping save during the preparatory export gives null, so pendingSave is
     * set. When the -1 result later arrives with a path, btnSave.callOnClick requests action 1
     * again. Action 0 shares the file, and action 1 saves it.
     */
    private fun showResult(shareType: Int, drawId: Int?, path: String?) {
        if (path == null) {
            if (shareType == 1) {
                pendingSave = true
            }
            if (shareType == 0) {
                pendingShare = true
                pendingShareDrawId = drawId
            }
            showSavingTip()
            return
        }

        // An empty path counts as a failed export: a save shows the failure tip, and a share does
        // nothing.
        val emptyFile = path.isEmpty()
        when (shareType) {
            -1 -> {
                // If both are pending, only the save is re-issued and pendingShare stays set.
                when {
                    pendingSave -> {
                        pendingSave = false
                        binding.btnSave.callOnClick()
                    }
                    pendingShare -> {
                        pendingShare = false
                        requestPaintAction(0, pendingShareDrawId)
                        pendingShareDrawId = null
                    }
                    else -> {
                        hideTipBar()
                    }
                }
            }
            0 -> {
                if (!emptyFile) {
                    // The exported file is registered with the media store before the upload and
                    // share begin.
                    ShareUtil.registerMedia(getApplication(this), path)
                    shareExistingFile(path, drawId)
                }
            }
            1 -> {
                if (!emptyFile) {
                    requestSave(path)
                } else {
                    showTipBar(getString(R.string.unable_save_here), isLong = false, showProgress = false)
                }
            }
        }
    }

    /**
     * Asks for storage permission again before copying the files. A denial drops the save with no
     * tip.
     */
    private fun requestSave(path: String) {
        val requestStorageCallback = object : PermissionHelper.Callback {
            override fun onResult(isGranted: Boolean) {
                if (!isGranted) return
                saveArtFiles(path)
            }
        }

        PermissionHelper.get().requestStorage(getApplication(this), requestStorageCallback)
    }

    /**
     * A long tip with the animated icon, hidden after 20000 ms unless another tip or hideTipBar
     * comes first.
     */
    private fun showSavingTip() {
        showTipBar(getString(R.string.save_the_video), isLong = true, showProgress = true)
    }

    /**
     * The bar slides in only when hidden. If it is already showing, only text and icon change.
     * Each call replaces any pending hide: 20000 ms for long tips, 2000 ms otherwise.
     */
    private fun showTipBar(text: String, isLong: Boolean = false, showProgress: Boolean = false) {
        if (binding.tipBar.visibility == View.GONE) {
            binding.tipBar.visibility = View.VISIBLE
            // Slides the content up from TIP_SLIDE_DP below its place to 0 over TIP_SLIDE_MS.
            val show = ObjectAnimator.ofFloat(binding.tipContent, "translationY", dp(TIP_SLIDE_DP).toFloat(), 0f)
            show.duration = TIP_SLIDE_MS
            show.start()
        }

        if (showProgress) {
            // Animate compound drawable level (0->10000) to simulate rotation
            tipAnimator?.cancel()
            // Cancels any earlier animator so only one drives the drawable level. This one repeats
            // every 1500 ms until a tip without progress, the end of the hide animation, or
            // onDestroy cancels it.
            val animator = ValueAnimator.ofInt(0, 10000)
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener { animation ->
                val drawable = defaultDrawable
                if (drawable != null) {
                    drawable.level = animation.animatedValue as Int
                }
            }
            animator.repeatCount = ValueAnimator.INFINITE
            animator.duration = 1500
            animator.start()
            this.tipAnimator = animator
            binding.tvTip.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null)
        } else {
            tipAnimator?.cancel()
            // Tips without progress stop the animation and remove the icon.
            binding.tvTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        binding.tvTip.text = text

        // For example, a long tip at 0 s followed by a short tip at 5 s hides at 7 s, not at 20 s.
        binding.tipBar.removeCallbacks(hideTipRunnable)
        binding.tipBar.postDelayed(hideTipRunnable, (if (isLong) LONG_TIP_HIDE_MS else TIP_HIDE_MS).toLong())
    }

    /**
     * Only acts when the bar is visible. It slides the content down by TIP_SLIDE_DP, then sets the
     * bar to GONE and stops the icon animation when the slide ends.
     */
    private fun hideTipBar() {
        if (binding.tipBar.visibility == View.VISIBLE) {
            val hide = ObjectAnimator.ofFloat(binding.tipContent, "translationY", 0f, dp(TIP_SLIDE_DP).toFloat())
            hide.duration = TIP_SLIDE_MS
            hide.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    binding.tipBar.visibility = View.GONE
                    tipAnimator?.cancel()
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
            })
            hide.start()
        }
    }

    /**
     * Disables the replay button at half opacity while PaintingWork replays. The completion
     * callback restores it and makes the reset menu item visible.
     */
    private fun lockControls() {
        binding.btnReplay.isEnabled = false
        binding.btnReplay.alpha = 0.5f
        paintingWork?.replay {
            binding.btnReplay.isEnabled = true
            binding.btnReplay.alpha = 1.0f
            optionsMenu?.findItem(R.id.action_reset)?.isVisible = true
        }
    }

    /**
     * Shared entry point for exports. color is the action code (-1, 0 or 1) and index is the share
     * channel's icon id. Both go unchanged to showResult, and isComplete goes to exportVideo. A
     * denied permission ends the request silently.
     */
    private fun requestPaintAction(color: Int, index: Int?, isComplete: Boolean = false) {
        val requestStorageCallback = object : PermissionHelper.Callback {
            override fun onResult(isGranted: Boolean) {
                if (!isGranted) return

                paintingWork?.exportVideo(isComplete) { path ->
                    showResult(color, index, path)
                }
            }
        }

        PermissionHelper.get().requestStorage(getApplication(this), requestStorageCallback)
    }

    /**
     * Deletes the files from the previous save, then on the IO thread stamps lastSaveTime in
     * seconds, persists drawArt, and copies the exported video and the share image into videoDir.
     * For example, a time of 1234567 ms gives 1234 and the names DoPixel_1234_<uuid>.mp4 and .jpg.
     */
    private fun saveArtFiles(path: String): io.reactivex.disposables.Disposable {
        // Must run before lastSaveTime is overwritten below, because it rebuilds the old file
        // names from that value.
        deleteOldArtFiles()
        return Observable.create<Array<String>> { emitter ->
            val currentTime = System.currentTimeMillis() / 1000
            drawArt!!.lastSaveTime = currentTime

            DrawArtMigration.get().save(drawArt!!)

            val outputVideoFile = File(AppStorage.videoDir, "DoPixel_${currentTime}_${drawArt!!.uuid}.mp4")
            val outputWorkFile = File(AppStorage.videoDir, "DoPixel_${currentTime}_${drawArt!!.uuid}.jpg")
            File(path).source().use { videoSource ->
                outputVideoFile.sink().buffer().use { bufferedSink ->
                    bufferedSink.writeAll(videoSource)
                    bufferedSink.flush()
                }
            }

            // The jpg is a copy of AppStorage.shareImageFile, not a frame taken from the video.
            AppStorage.shareImageFile.source().use { source ->
                outputWorkFile.sink().buffer().use { sink ->
                    sink.writeAll(source)
                    sink.flush()
                }
            }

            // Both paths are emitted together, so each new file is scanned into the media store on
            // the main thread.
            emitter.onNext(arrayOf(outputVideoFile.path, outputWorkFile.path))
            emitter.onComplete()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                for (filePath in it) {
                    ShareUtil.scanMedia(filePath)
                }
                showTipBar(getString(R.string.tip_save_success), isLong = false, showProgress = false)
            }, { error ->
                error.printStackTrace()
                // Any failure while copying or persisting, including a missing source file, ends
                // here with the same tip used for an empty export path.
                showTipBar(getString(R.string.unable_save_here), isLong = false, showProgress = false)
            })
    }

    /**
     * Rebuilds the names of the last saved pair. A lastSaveTime of 0 means no stamped save yet, so
     * the unstamped names are tried. Each file that exists is deleted and removed from the media
     * store.
     */
    private fun deleteOldArtFiles() {
        val lastSaveTime = drawArt!!.lastSaveTime
        val videoName: String
        val imageName: String
        if (lastSaveTime == 0L) {
            videoName = "DoPixel_${drawArt!!.uuid}.mp4"
            imageName = "DoPixel_${drawArt!!.uuid}.jpg"
        } else {
            videoName = "DoPixel_${lastSaveTime}_${drawArt!!.uuid}.mp4"
            imageName = "DoPixel_${lastSaveTime}_${drawArt!!.uuid}.jpg"
        }

        val videoFile = File(AppStorage.videoDir, videoName)
        if (videoFile.exists()) {
            videoFile.delete()
            ShareUtil.removeMedia(this, videoFile.absolutePath)
        }

        val imageFile = File(AppStorage.videoDir, imageName)
        if (imageFile.exists()) {
            imageFile.delete()
            ShareUtil.removeMedia(this, imageFile.absolutePath)
        }
    }

    /**
     * Persists drawArt on the IO thread and calls notifyDrawChanged on the main thread once the
     * save completes. Errors are swallowed. It does nothing when there is no art or no uuid.
     */
    private fun fetchShareInfo() {
        if (drawArt == null || drawArt!!.uuid == null) return
        Observable.create<Unit> { emitter ->
            DrawArtMigration.get().save(drawArt!!)
            emitter.onComplete()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ }, { }, { drawArt!!.notifyDrawChanged() })
    }

    /**
     * Maps a channel icon id to an analytics channel value from "1" to "7" and, for app channels,
     * to a target package. The event is logged for any known icon. If the target app is not
     * installed, it returns before sharing and before lastShareTime is stamped. The shared text is
     * the share_phrase string built from the used-time text, followed by a line break and the URL.
     */
    private fun shareToChannel(shareUrl: String, drawId: Int?) {
        var packageName: String? = null
        val eventName = when (drawId) {
            R.drawable.iconWhatsappShare -> {
                packageName = "com.whatsapp"
                "1"
            }
            R.drawable.iconFacebookMessenger -> {
                packageName = "com.facebook.orca"
                "2"
            }
            R.drawable.iconInstagramShare -> {
                packageName = "com.instagram.android"
                "3"
            }
            R.drawable.iconFacebookShare -> {
                packageName = "com.facebook.katana"
                "4"
            }
            R.drawable.iconSnapchatShare -> {
                packageName = "com.snapchat.android"
                "5"
            }
            R.drawable.iconTwitterShare -> {
                packageName = "com.twitter.android"
                "6"
            }
            R.drawable.iconMoreShare -> "7"
            else -> null
        }

        if (eventName != null) {
            getAppComponent().logEvent("share_share", bundleOf("channel" to eventName))
                .logEventStub("share_share", bundleOf("channel" to eventName))
        }

        if (!packageName.isNullOrEmpty()) {
            try {
                getApplication(this).packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                return
            }
        }

        // Stamped right before the share is launched, so onActivityResult measures the 5 s from
        // this moment.
        lastShareTime = System.currentTimeMillis()
        ShareUtil.shareText(this, getApplication(this).getString(R.string.share_title),
            "${getApplication(this).getString(R.string.share_phrase, binding.tvUsedTime.text)}\n$shareUrl", packageName)
    }

    /**
     * Shares only when the exported file exists. Otherwise nothing happens.
     */
    private fun shareExistingFile(filePath: String, drawId: Int?) {
        val file = File(filePath)
        if (file.exists()) {
            shareFile(filePath, drawId)
        }
    }

    /**
     * Shows the saving tip, fetches the server timestamp, and either reuses the cached shareUrl or
     * uploads the video. The upload carries the app key, the timestamp and a SHA-256 signature
     * over the timestamp, a fixed string and the share secret. The reuse happens only when the URL
     * is set and the timestamp is not past expireDate. For example, a timestamp of 1000 with
     * expireDate 900 uploads again. A timestamp that is not a number throws in flatMap and ends
     * with the failure tip.
     */
    private fun shareFile(filePath: String, drawId: Int?) {
        val app = getApplication(this) as GodApp
        val file = File(filePath)

        showSavingTip()

        // Kept so onDestroy can dispose an upload still in progress.
        shareSubscription = ShareClient.getShareService()
            .getTimestamp()
            .flatMap { currentTimeStr ->
                val currentTime = currentTimeStr.toLong()
                if (drawArt?.shareUrl.isNullOrEmpty() || currentTime > drawArt!!.expireDate) {
                    ShareClient.getShareService()
                        .share(
                            app.getShareAppKey(),
                            Sha256Hasher.sha256(currentTimeStr + "com.evrarel.dopixel" + app.getShareSecretKey()),
                            currentTimeStr,
                            "android",
                            MultipartBody.Part.createFormData("file", file.name,
                                file.asRequestBody("video/mp4".toMediaType())))
                } else {
                    Observable.create<ShareInfo> { emitter ->
                        emitter.onNext(ShareInfo(drawArt!!.shareUrl!!, drawArt!!.expireDate, true))
                        emitter.onComplete()
                    }
                }
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ shareInfo ->
                if (!shareInfo.isCache) {
                    // A new URL and its expiry are stored on drawArt and persisted, so the next
                    // share within the expiry skips the upload.
                    drawArt!!.shareUrl = shareInfo.shareUrl
                    drawArt!!.expireDate = shareInfo.expiredDate
                    fetchShareInfo()
                }
                shareToChannel(shareInfo.shareUrl, drawId)
                hideTipBar()
            }, { error ->
                error.printStackTrace()
                showTipBar(getString(R.string.tip_share_failure), isLong = false, showProgress = false)
            }, { })
    }

    /**
     * Shown from onCreate only while the SIGNATURE_SHOW_GUIDE preference is still true.
     */
    private fun showSignatureGuide() {
        SignatureGuideDialogFragment().showDialog(supportFragmentManager, "guide_signature_fragment")
    }

    /**
     * Applies the signature preference. When it differs from signatureShown, the flag is updated
     * and a complete -1 export is requested. The art area width is the screen width minus 112 dp.
     * With the signature on, the height is the screen height minus 392 dp and both sides take the
     * smaller value. Measuring in dp, a 400 by 800 screen gives 288 wide and 408 tall, so the area
     * becomes 288 square. With the signature off, the height is the screen height minus 360 dp and
     * is not squared.
     */
    private fun updateSignatureView() {
        val userInfo = DrawArtMigration.get().query(UserInfo::class.java) { }.firstOrNull()
        val displayMetrics = resources.displayMetrics

        val showSignatureNew = StorageHelper.getBooleanPref(getApplication(this), "key-share_signature", false)

        val views = binding

        if (this.signatureShown != showSignatureNew) {
            this.signatureShown = showSignatureNew
            requestPaintAction(-1, null, true)
        }

        if (showSignatureNew) {
            views.ivAvatar.visibility = View.VISIBLE
            views.signatureLine.visibility = View.VISIBLE
            views.tvUserName.visibility = View.VISIBLE
            views.signatureLabel.visibility = View.VISIBLE
            views.signatureSpace.visibility = View.VISIBLE
            views.signatureLogo.visibility = View.VISIBLE

            // Without a stored user the name line is empty, but the other signature views stay
            // visible.
            val userName = userInfo?.userName ?: ""
            views.tvUserName.text = userName
            views.artFrame.setBackgroundResource(R.drawable.bg_art_signature)

            drawAreaWidth = displayMetrics.widthPixels - dp(44) - dp(44) - dp(12) - dp(12)
            drawAreaHeight = displayMetrics.heightPixels - dp(360) - dp(24) - dp(8)

            if (drawAreaWidth > drawAreaHeight) {
                drawAreaWidth = drawAreaHeight
            } else {
                drawAreaHeight = drawAreaWidth
            }

            val avatarFile = userInfo?.userAvatarFile
            if (avatarFile != null && avatarFile.exists()) {
                // Memory and disk caching are off, so the avatar file is read again on every
                // update instead of coming from a cache.
                val requestOptions = RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(R.drawable.profile_image)

                val avatarRequest = Glide.with(this)
                    .load(userInfo?.userAvatarFile)
                    .transform(CropCircleTransformation())
                    .apply(requestOptions)

                avatarRequest.into(views.ivAvatar)

                views.ivAvatar.visibility = View.VISIBLE
            } else {
                // A missing avatar file hides only the avatar. The rest of the signature still
                // shows.
                views.ivAvatar.visibility = View.GONE
            }
        } else {
            views.ivAvatar.visibility = View.GONE
            views.signatureLine.visibility = View.GONE
            views.tvUserName.visibility = View.GONE
            views.signatureLabel.visibility = View.GONE
            views.signatureSpace.visibility = View.GONE
            views.signatureLogo.visibility = View.GONE
            views.artFrame.background = null

            drawAreaWidth = displayMetrics.widthPixels - dp(44) - dp(44) - dp(12) - dp(12)
            drawAreaHeight = displayMetrics.heightPixels - dp(360)
        }

        val layetoutParams = views.artContainer.layoutParams
        layetoutParams.width = drawAreaWidth
        layetoutParams.height = drawAreaHeight
        views.artContainer.layoutParams = layetoutParams

        val layoutParams = views.artCard.layoutParams
        // The card is 24 dp wider than the art area, leaving room around the container.
        layoutParams.width = drawAreaWidth + dp(24)
        views.artCard.layoutParams = layoutParams
    }

    /**
     * Starts MainActivity without finishing this activity.
     */
    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * Non-subscribers see an interstitial first when one is ready. super.onBackPressed is never
     * called, so back only opens MainActivity and does not close this screen by itself.
     */
    override fun onBackPressed() {
        if (!BillingManager.get().isPaidSubscriber()) {
            if (InterstitialAdRepo.instance.isAdReady()) {
                InterstitialAdRepo.instance.showAd(this) { goToMain() }
                return
            }
        }
        goToMain()
    }

    // ShareAdapter inner class
    inner class ShareAdapter : RecyclerView.Adapter<ShareViewHolder>() {
        /**
         * The order here sets the order of the channel row. The last icon is the generic share
         * with no target package.
         */
        private var iconIds = intArrayOf(
            R.drawable.iconWhatsappShare,
            R.drawable.iconFacebookMessenger,
            R.drawable.iconInstagramShare,
            R.drawable.iconFacebookShare,
            R.drawable.iconSnapchatShare,
            R.drawable.iconTwitterShare,
            R.drawable.iconMoreShare
        )
        private val shareApps: List<Int>
        private val colorMap: Map<Int, Int>

        init {
            // Computed once when the adapter is built. Channels with a package are kept only if
            // that package is installed. The generic channel has a null package and is always
            // kept.
            shareApps = iconIds.indices
                .map { iconIds[it] }
                .filter {
                    val packageName: String? = when (it) {
                        R.drawable.iconWhatsappShare -> "com.whatsapp"
                        R.drawable.iconFacebookMessenger -> "com.facebook.orca"
                        R.drawable.iconInstagramShare -> "com.instagram.android"
                        R.drawable.iconFacebookShare -> "com.facebook.katana"
                        R.drawable.iconSnapchatShare -> "com.snapchat.android"
                        R.drawable.iconTwitterShare -> "com.twitter.android"
                        else -> null
                    }

                    if (!packageName.isNullOrEmpty()) {
                        try {
                            getApplication(this@PaintingWorkActivity).packageManager.getPackageInfo(packageName, 0)
                        } catch (e: PackageManager.NameNotFoundException) {
                            return@filter false
                        }
                    }
                    true
                }

            // Each remaining channel gets its own shadow color. Anything else falls back to the
            // same color that onBindViewHolder uses for a missing entry.
            colorMap = shareApps.map {
                val colorString = when (it) {
                    R.drawable.iconWhatsappShare -> "#407ED321"
                    R.drawable.iconFacebookMessenger -> "#40747CF5"
                    R.drawable.iconInstagramShare -> "#40D741F6"
                    R.drawable.iconFacebookShare -> "#404A90E2"
                    R.drawable.iconSnapchatShare -> "#40FCD728"
                    R.drawable.iconTwitterShare -> "#402AC7FF"
                    else -> "#40ECA45A"
                }
                it to Color.parseColor(colorString)
            }.toMap()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_share_channel, parent, false)
            return ShareViewHolder(view)
        }

        override fun getItemCount(): Int = shareApps.size

        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
            holder.bindIcon(shareApps[position])
            // The fallback matches the else color above, so a channel missing from colorMap still
            // gets the default shadow.
            holder.bindShadowColor(colorMap[shareApps[position]] ?: Color.parseColor("#40ECA45A"))
        }
    }

    // ShareViewHolder inner class
    inner class ShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * The root of item_share_channel must be a ShadowLayoutDaily, or this cast throws when a
         * holder is created.
         */
        private val shadowLayout: ShadowLayoutDaily = itemView as ShadowLayoutDaily
        private val icon: ImageView = itemView.findViewById(R.id.iconView)
        /**
         * Drawable id of the bound channel, sent as drawId so shareToChannel can pick the target
         * package.
         */
        private var iconId: Int = 0

        init {
            icon.setOnClickListener(this)
        }

        fun bindIcon(iconId: Int) {
            this.iconId = iconId
            icon.setImageResource(iconId)
        }

        fun bindShadowColor(color: Int) {
            shadowLayout.setShadowColor(color)
        }

        override fun onClick(v: View) {
            // Repeated taps are dropped before they can start a second export and upload.
            if (ClickDebouncer.isDuplicateTap()) return
            // Action 0 exports, then showResult passes the path through shareExistingFile and
            // shareFile to shareToChannel for this channel.
            requestPaintAction(0, iconId)
        }
    }

    /**
     * Sets up the custom action bar title, then takes the base art from KeyValueStore and resolves
     * its DrawArt, cache path and grid size. The screen finishes when the art, its DrawArt or its
     * uuid is missing. Only after these checks does it inflate the layout, build the views, log
     * the page view, and show the signature guide on the first visit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the early finish checks. onDestroy unregisters it and does not touch
        // binding, so the early exits are covered.
        RxBus.get().register(this)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.home_ic)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayShowCustomEnabled(true)
            actionBar.setCustomView(R.layout.title_view)
            val centerTitle = actionBar.customView.findViewById<TextView>(R.id.center_title)
            if (centerTitle != null) {
                centerTitle.visibility = View.VISIBLE
                centerTitle.setText(R.string.title_draw_success)
            }
        }

        // The base art is taken out of KeyValueStore, so it is consumed. Without it, the screen
        // closes.
        baseArt = KeyValueStore.get().items.remove("KEY_BASE_ART")
        baseArtByMy = (KeyValueStore.get().items.remove("KEY_BASE_ART_BY_MY") as? Boolean) ?: false
        if (baseArt == null) {
            finish()
            return
        }

        val art = baseArt as? WorkArt
        if (art != null) {
            if (art.drawArt == null) {
                // A WorkArt whose DrawArt has not been loaded is refreshed first, so drawArt
                // reflects the stored art.
                art.refreshDrawArt()
            }
            drawArt = art.drawArt
            val localDrawArt = art.drawArt
            if (localDrawArt != null && localDrawArt.hasDrawCache) {
                drawCachePath = art.drawArt!!.drawCacheFile.absolutePath
            }
            drawUnitSize = art.size
        }

        val currentArt = drawArt
        if (currentArt != null) {
            if (currentArt.uuid.isNullOrBlank()) {
                finish()
            }
        } else {
            finish()
        }

        if (drawArt == null) {
            // Clears any handed-over units and paths so they are not left in KeyValueStore after
            // this screen closes.
            KeyValueStore.get().remove(DRAW_PATHS_KEY).remove(DRAW_UNITS_KEY)
            finish()
            return
        }

        binding = ActivityPaintingWorkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews6()

        getAppComponent().logEvent("share_pv", null).logEventStub("share_pv", null)

        val share_signature = StorageHelper
        // Read after initViews6 has run, so this replaces whatever updateSignatureView set during
        // initViews6.
        signatureShown = share_signature.getBooleanPref(getApplication(this), "key-share_signature", false)

        val key_signature_show_guide = share_signature.getBooleanPref(getApplication(this), "SIGNATURE_SHOW_GUIDE", true)
        if (key_signature_show_guide) {
            showSignatureGuide()
            // The guide flag is cleared right after the dialog is shown, so it appears only once.
            share_signature.putPref(getApplication(this), "SIGNATURE_SHOW_GUIDE", java.lang.Boolean.FALSE)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            menuInflater.inflate(R.menu.paint, menu)
        }
        // Posted so the long-click setup runs after this method returns and the menu has been set
        // up.
        Handler().post { onBoardLongClickSetup() }
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Unregisters from RxBus, disposes an unfinished share request, and stops the tip icon
     * animation.
     */
    override fun onDestroy() {
        RxBus.get().unregister(this)
        shareSubscription?.let { if (!it.isDisposed) it.dispose() }
        tipAnimator?.cancel()
        super.onDestroy()
    }

    /**
     * The home button reopens CreateArtActivity with the same art. Subscription art needs a paid
     * subscriber, otherwise the subscribe dialog opens. Advanced art needs a subscriber or an
     * unlocked DrawArt, otherwise the unlock dialog opens. Non-subscribers see an interstitial
     * when one is ready, and otherwise one is loaded for later while the screen switches at once.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Go back to create art with the same art
                KeyValueStore.get().put("KEY_BASE_ART", baseArt!!)
                KeyValueStore.get().put("KEY_BASE_ART_BY_MY", baseArtByMy)

                var artType: String? = null
                val wallArt = baseArt
                if (wallArt is WorkArt) {
                    if (wallArt.type == "subscription" && !BillingManager.get().isPaidSubscriber()) {
                        // The title is stored before the dialog opens, in the same way as the
                        // other KeyValueStore hand-overs.
                        KeyValueStore.get().put("KEY_SUBSCRIBE_TITLE", getString(R.string.upgrade_and_unlock_all_features))
                        SubscribeDialog().showDialog(supportFragmentManager, "show_subscribe")
                        return true
                    }
                    artType = wallArt.type
                }

                if (artType == "advanced"
                    && !BillingManager.get().isPaidSubscriber()
                    && !drawArt!!.unlocked) {
                    ArtUnlockDialog().showDialog(supportFragmentManager, "unlock-advanced")
                    return true
                }

                if (!BillingManager.get().isPaidSubscriber()) {
                    if (!isFinishing) {
                        if (InterstitialAdRepo.instance.isAdReady()) {
                            InterstitialAdRepo.instance.showAd(this) {
                                startActivity(Intent(this, CreateArtActivity::class.java))
                                finish()
                            }
                        } else {
                            InterstitialAdRepo.instance.loadAd(this)
                            startActivity(Intent(this, CreateArtActivity::class.java))
                            finish()
                        }
                    }
                    // Non-subscribers return here whether or not the activity is finishing. Only
                    // subscribers reach the direct switch below.
                    return true
                }

                startActivity(Intent(this, CreateArtActivity::class.java))
                finish()
                return true
            }
            R.id.action_reset -> {
                // Reset behaves like back, then falls through to the default handling.
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        // Keys under which the draw units and color paths are handed over through KeyValueStore
        private val DRAW_UNITS_KEY = PaintingWorkActivity::class.java.name + ".drawUnits"
        private val DRAW_PATHS_KEY = PaintingWorkActivity::class.java.name + ".drawPaths"

        /**
         * Tip slide duration is TIP_SLIDE_MS ms and distance is TIP_SLIDE_DP dp. TIP_HIDE_MS and LONG_TIP_HIDE_MS are
         * the short and long hide delays in ms.
         */
        private const val TIP_SLIDE_MS = 400L
        private const val TIP_SLIDE_DP = 40
        private const val TIP_HIDE_MS = 2000
        private const val LONG_TIP_HIDE_MS = 20000

        /**
         * Exposes the keys so callers can put draw paths and units under them before starting this
         * activity.
         */
        fun getDrawPathsKey(): String = DRAW_PATHS_KEY

        fun getDrawUnitsKey(): String = DRAW_UNITS_KEY
    }
}
