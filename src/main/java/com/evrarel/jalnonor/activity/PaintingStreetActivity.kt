/*
 * Shows a street picture built from several stacked artworks, and lets the user export it as a
 * video plus image or share a link to an uploaded video. onCreate takes the Street handed over
 * through KeyValueStore and decodes its stored path bytes; if none are usable it rebuilds them on
 * an IO thread from every StreetArt in buildColorPaths. The second icon, the channel list and the
 * view-ready and signature hooks all call refreshPreview, which asks PaintingStreetView for a
 * video file and routes the answer to handleShareResult by a type code. The pendingSave,
 * pendingShare and pendingDrawId fields carry a request across the wait for a null path until a
 * type -1 result arrives. Sharing fetches a server timestamp and uploads the video only when the
 * Street holds no unexpired share URL, then launches a text share for the chosen channel.
 */
package com.evrarel.jalnonor.activity

import ads.interstitial.InterstitialAdRepo
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import model.ColorPath
import model.DrawUnit2
import com.hwangjr.rxbus.RxBus
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.GodApp
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.bean.ShareInfo
import com.evrarel.jalnonor.bean.UserInfo
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.drawboard.BoardPainter
import com.evrarel.jalnonor.network.entity.Street
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.wall.PaintingStreetView
import com.evrarel.jalnonor.widget.ShadowLayoutDaily
import com.cyroren.colour.utils.ImageProcessor
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.safedk.android.utils.Logger
import app.ui.binding.RevealLayoutBinding2
import app.migration.DrawArtMigration
import app.dialog.ShareRewardDialogFragment
import app.dialog.SignatureGuideDialogFragment
import ext.dp
import util.ViewUtils.getApplication
import ext.afterLayout
import util.ViewUtils.recycleBitmap
import app.transform.CropCircleTransformation
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.buffer
import okio.sink
import okio.source
import app.core.KeyValueStore
import permission.PermissionHelper
import app.util2.AppStorage
import app.util2.ClickDebouncer
import util.PropManager
import app.util2.RxImages
import app.util2.Sha256Hasher
import util.ShareUtil
import app.util2.StorageHelper
import app.util2.bundleOf
import app.util2.getAppComponent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PaintingStreetActivity: LoadingActivity() {
    /**
     * Inflated only after a Street has been found; onCreate returns before this point otherwise,
     * so no method may read it earlier.
     */
    private lateinit var binding: RevealLayoutBinding2

    /**
     * Loaded once and used by both setupViews and showBanner; showBanner sweeps its drawable level
     * from 0 to 10000 to animate it beside textOne.
     */
    private val placeholderDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(getApplication(this), R.drawable.act_loading_drable)
    }

    /**
     * Pixel size of the picture frame, set by updateSignatureView from the screen width and the
     * street's width-to-height ratio.
     */
    private var canvasWidth = 0
    private var canvasHeight = 0

    /**
     * Last applied signature setting; updateSignatureView compares the stored preference against
     * it to decide whether a silent preview refresh is needed.
     */
    private var signatureEnabled = false
    /**
     * Set when a save or share request got a null path because the video was not ready yet; the
     * next type -1 result in handleShareResult consumes it.
     */
    private var pendingSave = false
    private var pendingShare = false
    /**
     * Channel icon id remembered for a deferred share, so the replayed request targets the same
     * channel.
     */
    private var pendingDrawId: Int? = null

    /**
     * Holds the share upload chain so onDestroy can dispose it.
     */
    private var subscription: io.reactivex.disposables.Disposable? = null
    private var streetView: PaintingStreetView? = null
    /**
     * Merged paths of all arts in street coordinates, filled either from the stored bytes in
     * onCreate or by buildColorPaths.
     */
    private var colorPaths: MutableList<ColorPath>? = null
    /**
     * Sorted by sortArts in setupViews; buildColorPaths walks it from the last element to the
     * first.
     */
    private var streetArts: MutableList<StreetArt>? = null

    private var street: Street? = null
    private var menu: Menu? = null
    /**
     * Time the last share intent was launched; onActivityResult ignores a return that comes within
     * 5000 ms of it.
     */
    private var lastShareTime: Long = 0
    /**
     * Total drawing time in seconds summed over the arts; showStreetContent splits it into hours,
     * minutes and seconds.
     */
    private var usedTime = 0
    /**
     * Infinite spinner animation; it is cancelled when the banner changes, when the hide animation
     * ends and in onDestroy.
     */
    private var progressAnimator: ValueAnimator? = null
    /**
     * A single instance so that showBanner can remove the previously posted hide before posting a
     * new one.
     */
    private val hideBannerRunnable = Runnable { hideBanner() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)

        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_logo)
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)

            setCustomView(R.layout.act_toolbar_text_daily)
            customView.findViewById<TextView?>(R.id.textView)?.apply {
                visibility = View.VISIBLE
                setText(R.string.daily)
            }
        }

        // remove takes the street out of the shared store, so it is consumed once; without a
        // Street the screen has nothing to show and finishes.
        val e = KeyValueStore.getInstance().map.remove("KEY_BASE_STREET")
        if (e is Street) street = e
        if (street == null) {
            finish()
            return
        }

        binding = RevealLayoutBinding2.inflate(layoutInflater)
        setContentView(binding.root)

        // setupViews must run before the path handling below, because it fills streetArts, which
        // the summing loop and buildColorPaths read with !!.
        setupViews()

        initViews()

        // A non-empty stored path is decoded with the old or the new decoder according to
        // isChangePath. An old-format record is handed back through uploadDrawPath, flagged and
        // saved, so the old decoder runs at most once per record.
        val drawDrawPath = street?.drawPath
        if (drawDrawPath != null && drawDrawPath.isNotEmpty()) {
            street?.drawPath?.let { storedPath ->
                if (!street!!.isChangePath) {
                    colorPaths = street!!.getColorPathsFromByteArrayOld(storedPath)
                    street!!.uploadDrawPath(storedPath)
                    street!!.isChangePath = true
                    DrawArtMigration.getInstance().save(street!!)
                } else {
                    colorPaths = street!!.getColorPathsFromByteArray(storedPath)
                }
            }
        } else {
            // With no stored path there is nothing to decode; the record is only flagged and
            // saved.
            if (!street!!.isChangePath) {
                street!!.isChangePath = true
                DrawArtMigration.getInstance().save(street!!)
            }
        }

        // With no usable paths, the paths are rebuilt behind the loading view and then shown.
        // Otherwise buildColorPaths is skipped, so the used time it would sum is added up here
        // instead.
        if (colorPaths.isNullOrEmpty()) {
            loadStreet(street!!) { showStreetContent(colorPaths!!, usedTime) }
        } else {
            for (i in streetArts!!.size - 1 downTo 0) {
                usedTime += streetArts!![i].drawArt?.usedTime ?: 0
            }
            showStreetContent(colorPaths!!, usedTime)
        }

        // This runs after showStreetContent may already have called updateSignatureView
        // synchronously; with the preference on, that call saw false here and issued a silent
        // refresh.
        signatureEnabled = StorageHelper.getBooleanPref(getApplication(this), "key-share_signature", false)

        // The guide appears on the first visit only, because the flag is cleared right after.
        if (StorageHelper.getBooleanPref(getApplication(this), "SIGNATURE_SHOW_GUIDE", true)) {
            showGuide()
            StorageHelper.putPref(getApplication(this), "SIGNATURE_SHOW_GUIDE", false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let { menuInflater.inflate(R.menu.act_painting_street, it) }
        // The lookup is posted so it runs after the current message. By then the menu item's view
        // can be found by id, and the consuming long-click handler suppresses the default
        // long-press handling.
        Handler().post { attachLongClickListener() }
        // Kept so that enableActions can reveal action_about later.
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    private fun attachLongClickListener() {
        try {
            val view = findViewById<View?>(R.id.action_about)
            view?.setOnLongClickListener { true }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregisters from the bus, disposes a running share chain and stops the spinner before the
     * view goes away.
     */
    override fun onDestroy() {
        RxBus.get().unregister(this)
        subscription?.apply {
            if (!isDisposed) dispose()
        }
        progressAnimator?.cancel()
        super.onDestroy()
    }

    /**
     * Grants the share reward at most once per street. It needs both reward counts to be non-zero
     * and hasShared to be false. A return within 5 s of launching the share is ignored: for a
     * share at t and a return at t+3000, nothing is granted and hasShared stays false, so a later
     * share can still earn it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val e = street ?: return

        if (requestCode == ShareUtil.SHARE_REQUEST_CODE) {
            if (e.shareRewardBrush != 0 && e.shareRewardBucket != 0 && !e.hasShared) {
                if (System.currentTimeMillis() - lastShareTime < 5000) return
                e.hasShared = true
                PropManager.addBrush(e.shareRewardBrush)
                PropManager.addBucket(e.shareRewardBucket)
                // The reward labels are hidden and the street is persisted through uploadStreet;
                // the street then goes to the dialog under KEY_SHARE_ITEM.
                binding.textFour.visibility = View.INVISIBLE
                binding.viewTwo.visibility = View.INVISIBLE
                binding.textFive.visibility = View.INVISIBLE
                binding.textSix.visibility = View.INVISIBLE
                uploadStreet()

                KeyValueStore.getInstance().put("KEY_SHARE_ITEM", street!!)
                ShareRewardDialogFragment().show(this.supportFragmentManager, "share_success")
            }
        }
    }

    /**
     * Non-subscribers see an interstitial when one is ready, and openStreetList runs after it
     * closes. Otherwise the list opens directly, and this activity is not finished here.
     */
    override fun onBackPressed() {
        if (!BillingManager.get().isPaidSubscriber) {
            val interstitialAdRepo = InterstitialAdRepo.getInstance()
            if (interstitialAdRepo.isAdReady()) {
                interstitialAdRepo.showAd(this) {
                    openStreetList()
                }
                return
            }
        }
        openStreetList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Unlike the back path, the home item also finishes this screen after handing the
                // street back.
                KeyValueStore.getInstance().put("KEY_BASE_STREET", street!!)
                startActivitySafe(this, Intent(this, StreetActivity::class.java))
                finish()
                return true
            }

            R.id.action_about -> {
                // Goes through the same ad-gated navigation as Back, then falls through to the
                // superclass result.
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun openStreetList() {
        // Puts the street back under the same key that onCreate consumes.
        KeyValueStore.getInstance().put("KEY_BASE_STREET", street!!)
        startActivitySafe(this, Intent(this, StreetActivity::class.java) )
    }

    /**
     * Repeats the background rebuild and display that onCreate uses when it has no stored paths.
     */
    override fun onCloseRequested() = loadStreet(street!!) { showStreetContent(colorPaths!!, usedTime) }

    /**
     * buildColorPaths runs in the create block. subscribeOn applies to the source wherever it sits
     * in the chain, so that block runs on an IO thread. On success, on the main thread, the
     * loading view is hidden, the street is saved with the drawPath that buildColorPaths just set,
     * and complete runs. On error, the empty view appears once runAfterMinDelay allows, measured
     * from getStartAt().
     */
    private fun loadStreet(street: Street, complete: () -> Unit) {
        showLoading {
            Observable.create<Street> { emitter ->
                buildColorPaths()
                emitter.onNext(street)
                emitter.onComplete()
            }.compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe ({ loaded ->
                        hideLoading(null, {}, null)
                        DrawArtMigration.getInstance().save(loaded)
                        complete()
                    }, {
                        e ->
                        e.printStackTrace()
                        RxImages.runAfterMinDelay(getStartAt()) { reloadStreet() }
                    }, {})
        }
    }

    private fun reloadStreet() {
        stopAnimation()
        showEmptyView()
    }

    /**
     * Dims and disables the first icon until PaintingStreetView reports it has loaded. That
     * callback, set through setOnLoaded, re-enables the icon and reveals action_about.
     */
    private fun disableActions() {
        binding.firstIcon?.isEnabled = false
        binding.firstIcon?.alpha = 0.5f
        streetView?.setOnLoaded { enableActions() }
    }

    private fun enableActions() {
        binding.firstIcon?.isEnabled = true
        binding.firstIcon?.alpha = 1.0f
        menu?.findItem(R.id.action_about)?.isVisible = true
    }

    /**
     * Slides the banner in from 40 dp below only when it is hidden; a visible banner only changes
     * its text and icon. showReplay swaps in the spinning drawable. Each call reschedules the auto
     * hide: 60000 ms when showProgress is set, otherwise 2000 ms.
     */
    private fun showBanner(text: String, showProgress: Boolean = false, showReplay: Boolean = false) {
        if (binding.frameTwo.visibility == View.GONE) {
            binding.frameTwo.visibility = View.VISIBLE
            val value = dp(40).toFloat()
            val bannerAnimator = ObjectAnimator.ofFloat(binding.linearTwo, "translationY", value, 0f)
            bannerAnimator.duration = 400
            bannerAnimator.start()
        }

        if (showReplay) {
            progressAnimator?.cancel()
            progressAnimator = ValueAnimator.ofInt(0, 10000).apply {
                interpolator = LinearInterpolator()
                addUpdateListener {
                    placeholderDrawable?.level = it.animatedValue as Int
                }
                repeatCount = ValueAnimator.INFINITE
                duration = 1500
                start()
            }
            binding.textOne.setCompoundDrawablesWithIntrinsicBounds(placeholderDrawable, null, null, null)
        } else {
            progressAnimator?.cancel()
            binding.textOne.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        binding.textOne.text = text

        binding.frameTwo.removeCallbacks(hideBannerRunnable)
        binding.frameTwo.postDelayed(hideBannerRunnable, if (showProgress) 60000L else 2000L)
    }

    private fun showWorksHandlingBanner() {
        showBanner(getString(R.string.works_handling), true, true)
    }

    /**
     * Slides the banner down by 40 dp and sets it to GONE only when the animation ends, so
     * showBanner sees GONE and animates it in again next time. A banner that is not visible is
     * left untouched.
     */
    private fun hideBanner() {
        if (binding.frameTwo.visibility == View.VISIBLE) {
            val bannerAnimator = ObjectAnimator.ofFloat(binding.linearTwo, "translationY", 0f, dp(40).toFloat())
            bannerAnimator.duration = 400
            bannerAnimator.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) { }
                override fun onAnimationEnd(animation: Animator) {
                    binding.frameTwo.visibility = View.GONE
                    progressAnimator?.cancel()
                }
                override fun onAnimationCancel(animation: Animator) { }
                override fun onAnimationStart(animation: Animator) { }
            })
            bannerAnimator.start()
        }
    }

    /**
     * Inflates painting_street into the stub, finds the street view and sizes the frame before
     * binding the merged paths. The ready hook is set only when there is at least one path.
     */
    private fun showStreetContent(colorPaths: List<ColorPath>, time: Int?) {
        binding.stub?.apply {
            layoutResource = R.layout.painting_street
            inflate()

            streetView = this@PaintingStreetActivity.findViewById(R.id.street_view)
            updateSignatureView()
            streetView?.bindStreet(street!!, colorPaths, this@PaintingStreetActivity)
            if (colorPaths.firstOrNull() != null) {
                streetView?.afterLayout { onStreetViewReady() }
            }

            // Example: time 3725 gives 1 hour, (3725-3600)/60 = 2 minutes and 3725 % 60 = 5
            // seconds; since it is below 7200, the hours-and-minutes text is used and the seconds
            // are dropped. Time 125 gives 2 minutes and 5 seconds. From 7200 up, a fixed text is
            // shown.
            val usedHours = (time ?: 0) / 3600
            val usedMinutes = ((time?:0) - usedHours * 3600) / 60
            val usedSeconds = (time?:0) % 60

            binding.textSeven?.text = when {
                time == null -> ""
                time < 3600 -> {
                    when {
                        usedMinutes ==0 -> getString(R.string.street_used_time_seconds, usedSeconds)
                        usedSeconds == 0 -> getString(R.string.street_used_time_minutes, usedMinutes)
                        else -> getString(R.string.street_used_time_the_minutes_and_seconds, usedMinutes, usedSeconds)
                    }
                }
                time < 2 * 3600 -> {
                    when {
                        usedMinutes == 0 -> getString(R.string.street_used_time_hours, usedHours)
                        else -> getString(R.string.street_used_time_hours_and_minutes, usedHours, usedMinutes)
                    }
                }
                else -> getString(R.string.more_used_time)
            }
        }
    }

    private fun onStreetViewReady() {
        // Waits 500 ms after layout, then disables actions and asks for a type -1 preview, which
        // also completes any pending save or share.
        binding.textFour?.postDelayed({ onStreetViewReadyDelayed() }, 500)
    }

    private fun onStreetViewReadyDelayed() {
        disableActions()
        refreshPreview(-1, null)
    }

    /**
     * Wires both icons and the horizontal channel list. The reward labels show only when both
     * reward counts are non-zero and the street has not been shared yet. streetArts is filled
     * here, with an empty list when the street has no arts, and sorted.
     */
    private fun setupViews() {
        binding.secondIcon.apply {
            setOnClickListener { onShareClick() }
        }

        binding.firstIcon.apply {
            setOnClickListener { onSaveClick(it) }
        }

        binding.recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@PaintingStreetActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = ShareChannelAdapter()
        }

        var showShareReward = false

        if (street!!.shareRewardBrush != 0 && street!!.shareRewardBucket != 0 && !street!!.hasShared) {
            val brushIcon = ContextCompat.getDrawable(getApplication(this), R.drawable.ic_small_brush)
            // The bounds are set by hand to 24 dp, but setCompoundDrawablesWithIntrinsicBounds
            // resets them to the drawable's own size.
            brushIcon?.apply { setBounds(0, 0, dp(24), dp(24)) }
            binding.textFive.setCompoundDrawablesWithIntrinsicBounds(brushIcon, null, null, null)

            val bucketIcon = ContextCompat.getDrawable(getApplication(this), R.drawable.ic_small_bucket)
            bucketIcon?.apply { setBounds(0, 0, dp(24), dp(24)) }
            binding.textSix.setCompoundDrawablesWithIntrinsicBounds(bucketIcon, null, null, null)

            binding.textFive.text = getString(R.string.daily_share_reward, street!!.shareRewardBrush.toString())
            binding.textSix.text = getString(R.string.daily_share_reward, street!!.shareRewardBucket.toString())

            showShareReward = true
        }

        if (!showShareReward) {
            binding.textFour.visibility = View.INVISIBLE
            binding.viewTwo.visibility = View.INVISIBLE
            binding.textFive.visibility = View.INVISIBLE
            binding.textSix.visibility = View.INVISIBLE
        }

        binding.textOne.setCompoundDrawablesWithIntrinsicBounds(placeholderDrawable, null, null, null)
        streetArts = street!!.arts ?: ArrayList()
        streetArts?.apply { sortArts(this) }
    }

    private fun onShareClick() {
        // Type 1 is the save branch in handleShareResult, even though the caller is named for
        // sharing.
        refreshPreview(1, null)
    }

    /**
     * Only disables the tapped view and the actions; they come back when the street view next
     * reports loaded through setOnLoaded.
     */
    private fun onSaveClick(view: View) {
        view.isEnabled = false
        disableActions()
    }

    /**
     * The storage request comes first, and a false result from its callback drops the request
     * without any message. The video path from the street view goes to handleShareResult with the
     * same type and channel id. silent is passed on to requestVideoFile.
     */
    private fun refreshPreview(callbackFlag: Int, drawId: Int? = null, silent: Boolean = false) {
        PermissionHelper.get().requestStorage(getApplication(this), object : PermissionHelper.Callback {
            override fun onResult(isSubscriber: Boolean) {
                if (!isSubscriber) return

                streetView?.requestVideoFile(silent) {
                    handleShareResult(callbackFlag, drawId, it)
                }
            }
        })
    }

    /**
     * Runs on the IO thread from loadStreet. Arts are processed from the last to the first. For
     * each art, its image is rendered into a unit grid and its paths are decoded, converting
     * old-format ones once. Only paths whose colour index matches the grid cell are kept.
     * Earlier-added paths under this art's units are removed, and the kept paths are shifted by
     * the art's map offset and appended.
     */
    private fun buildColorPaths() {
        // An existing list is not cleared here; new paths are appended to whatever it holds.
        if (colorPaths == null) colorPaths = ArrayList()

        // Reset because the loop below sums the time again from every art.
        usedTime = 0
        // The unit grid of the last loaded art is kept for the following iterations
        var bgPaths: Array<Array<DrawUnit2>>? = null
        for (i in streetArts!!.indices.reversed()) {
            val arts = streetArts!![i].drawArt?.drawPath

            val drawArt = streetArts!![i].drawArt
            if (drawArt != null) {
                // renderUnitGrid blocks until the image has loaded, which is why this loop must
                // stay off the main thread.
                bgPaths = renderUnitGrid(drawArt, streetArts!![i].imageUrl!!)
            }

            val path: ArrayList<ColorPath>?
            if (arts == null || arts.isEmpty()) {
                if (drawArt != null && !drawArt.isChangePath) {
                    drawArt.isChangePath = true
                    DrawArtMigration.getInstance().save(drawArt)
                }
                path = null
            } else {
                // Old-format bytes are decoded with the old reader, re-encoded through
                // BoardPainter.pathsToBytes, stored on the art and flagged, so the next run takes
                // the new-format branch.
                path = if (!streetArts!![i].drawArt!!.isChangePath) {
                    val preGetPaths = DrawArt.getColorPathsFromByteArrayOld(arts)
                    val state = BoardPainter(preGetPaths)
                    streetArts!![i].drawArt!!.uploadDrawPath(state.pathsToBytes())
                    streetArts!![i].drawArt!!.isChangePath = true
                    DrawArtMigration.getInstance().save(streetArts!![i].drawArt!!)
                    preGetPaths
                } else {
                    DrawArt.getColorPathsFromByteArray(arts)
                }
            }


            // The grid is indexed as [y][x]. Example: a path at x=3, y=2 with colorIndex 5 is kept
            // only when grid[2][3].state is 5.
            var subPaths: ArrayList<ColorPath> = path ?: ArrayList()
            val grid = bgPaths
            if (grid != null) {
                val ret = ArrayList<ColorPath>()
                subPaths.forEach { colorPath ->
                    val a = grid[colorPath.y.toInt()][colorPath.x.toInt()].state
                    if (colorPath.colorIndex == a) ret.add(colorPath)
                }
                subPaths = ret
            }

            // The first art processed, at index size-1, is skipped, since nothing has been added
            // before it.
            if (i != streetArts!!.size - 1) {
                removeOverlappingPaths(bgPaths, streetArts!![i].mapx, streetArts!![i].mapy)
            }

            // The kept ColorPath objects are shifted in place. Example: with mapx 10, x 3 becomes
            // 13.
            subPaths.forEach {
                it.x = (it.x + streetArts!![i].mapx).toShort()
                it.y = (it.y + streetArts!![i].mapy).toShort()
            }
            colorPaths!!.addAll(subPaths)

            usedTime += streetArts!![i].drawArt?.usedTime ?: 0
        }

        // Stores the merged bytes on the street; loadStreet saves the street afterwards.
        street?.uploadDrawPath(street!!.convertPathsToByteArray(colorPaths!!))
    }

    /**
     * Skips null units and units whose state is 0. Each remaining unit becomes a ColorPath at its
     * shifted position with its own colour index and alpha, and one equal entry is removed from
     * colorPaths under ColorPath equality. A null or empty grid changes nothing.
     */
    private fun removeOverlappingPaths(newUnit: Array<Array<DrawUnit2>>?, mapx: Int, mapy: Int) {
        if (newUnit == null || newUnit.isEmpty()) return

        newUnit.forEach {
            row ->
            row.forEach {
                if (it == null || it.state == 0) return@forEach

                val colorPath = ColorPath((it.x + mapx).toShort(), (it.y + mapy).toShort(), it.colorIndex, it.alpha)

                if (colorPaths?.contains(colorPath) == true) colorPaths?.remove(colorPath)
            }
        }
    }

    /**
     * Loads the art image synchronously through the Glide future, then reads the pixels of it and
     * of a grayscale copy. It releases the request and recycles the copy. When drawPool holds
     * colours, units are built against them, keyed by colour value; otherwise they are built from
     * the pixel colours alone.
     */
    private fun renderUnitGrid(drawArt: DrawArt?, drawUrl: String): Array<Array<DrawUnit2>> {
        val future = Glide.with(this).asBitmap().load(drawUrl).submit()
        val sourceBitmap = future.get()
        val grayscaleBitmap = ImageProcessor.toGrayscale(sourceBitmap!!)
        val  grayscalePixels = BoardPainter.readBitmapPixels(grayscaleBitmap)
        val pixels = BoardPainter.readBitmapPixels(sourceBitmap)
        Glide.with(this).clear(future)
        if (grayscaleBitmap != null) recycleBitmap(grayscaleBitmap)

        val drawPoolBytes = drawArt!!.drawPool
        val map = if (drawPoolBytes != null && drawPoolBytes.isNotEmpty()) {
            val colors = DrawArt.getColorPoolsFromByteArray(drawPoolBytes)
            colors.map { it.color to it }.toMap()
        } else {
            null
        }

        val allUnits = arrayListOf<Int>()
        val calculateStatus = arrayListOf<model.ColorPool>()
        val units = if (map == null || map.isEmpty()) {
            BoardPainter.buildUnitsFromColors(pixels, grayscalePixels, sourceBitmap.width, allUnits)
        } else {
            BoardPainter.buildUnitsWithSkinColors(pixels, grayscalePixels, map, sourceBitmap.width, allUnits, calculateStatus)
        }

        return units
    }

    private fun showGuide() {
        SignatureGuideDialogFragment().show(this.supportFragmentManager, "guide_signature_fragment")
    }

    private fun updateSignatureView() {
        // Takes the first stored UserInfo, if any, for the name and avatar shown with the
        // signature.
        val userInfo = DrawArtMigration.getInstance().query(UserInfo::class.java) { }.firstOrNull()
        val dm = resources.displayMetrics

        val enableSignature = StorageHelper.getBooleanPref(getApplication(this), "key-share_signature", false)
        // Example for a 1080 px wide screen at density 3: with the signature on, the width is 1080
        // - 240 = 840; with it off, 1080 - 180 = 900. A street of 100 by 150 then gives heights of
        // 1260 and 1350. The height uses integer division.
        if (enableSignature) {
            binding.imageA.visibility = View.VISIBLE
            binding.imageB.visibility = View.VISIBLE
            binding.textThree.visibility = View.VISIBLE
            binding.imageD.visibility = View.VISIBLE
            binding.viewThree.visibility = View.VISIBLE
            binding.viewOne.visibility = View.VISIBLE

            binding.textThree.text = userInfo?.userName ?: ""
            binding.imageC.setBackgroundResource(R.drawable.bg_daily_signature)
            canvasWidth = dm.widthPixels - dp(28) - dp(28) - dp(12) - dp(12)
            canvasHeight = canvasWidth * street!!.height / street!!.width

            if (userInfo?.userAvatarFile?.exists() == true) {
                // Memory and disk caching are both skipped, so a replaced avatar file is read
                // again rather than served from a cache.
                Glide.with(this)
                        .load(userInfo?.userAvatarFile)
                        .transform(CropCircleTransformation())
                        .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(true)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.ic_person))
                        .into(binding.imageA)
                binding.imageA.visibility = View.VISIBLE
            } else {
                binding.imageA.visibility = View.GONE
            }
        } else {
            binding.imageA.visibility = View.GONE
            binding.imageB.visibility = View.GONE
            binding.textThree.visibility = View.GONE
            binding.imageD.visibility = View.GONE
            binding.viewThree.visibility = View.GONE
            binding.viewOne.visibility = View.GONE

            binding.imageC.background = null
            canvasWidth = dm.widthPixels - dp(30) - dp(30)
            canvasHeight = canvasWidth * street!!.height / street!!.width
        }

        binding.imageE.apply {
            var param = layoutParams
            param.width = canvasWidth
            param.height = canvasHeight
            layoutParams = param
        }

        // The content container is 24 dp wider than the picture frame.
        binding.contentLayout.apply {
            var param = layoutParams
            param.width = canvasWidth + dp(24)
            layoutParams = param
        }

        // A changed signature setting triggers a silent type -1 preview refresh, once the frame
        // above is set.
        if (signatureEnabled != enableSignature) {
            this.signatureEnabled = enableSignature
            refreshPreview(-1, null, true)
        }
    }

    /**
     * Re-applies the signature layout when the bus posts a user change under the "user-changed"
     * tag.
     */
    @Subscribe(tags = [Tag("user-changed")])
    fun onUserChanged(event: UserInfo.UserChangedEvent) { updateSignatureView() }

    /**
     * Persists the street through DrawArtMigration on an IO thread, and only when the street has
     * an id. The error and completion callbacks do nothing.
     */
    private fun uploadStreet() {
        if (street == null) return
        if (street!!.id == null) return

        Observable.create<Unit> {
            DrawArtMigration.getInstance().save(street!!)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {}, {})
    }

    /**
     * Lists only the share channels whose target package is installed. The last icon has no
     * package and always stays. The icon resource id doubles as the channel key that flows through
     * refreshPreview into shareToChannel.
     */
    inner class ShareChannelAdapter: RecyclerView.Adapter<ShareChannelHolder>() {
        private var shareIconIds = intArrayOf(R.drawable.ic_share_whatsapp, R.drawable.ic_share_messenger,
                R.drawable.ic_share_instagram, R.drawable.ic_share_facebook,
                R.drawable.ic_share_snapchat, R.drawable.ic_share_twitter, R.drawable.ic_share_more)

        private val shareChannels = shareIconIds.filter { iconId ->
            val pkg = when(iconId) {
                R.drawable.ic_share_whatsapp -> "com.whatsapp"
                R.drawable.ic_share_messenger -> "com.facebook.orca"
                R.drawable.ic_share_instagram -> "com.instagram.android"
                R.drawable.ic_share_facebook -> "com.facebook.katana"
                R.drawable.ic_share_snapchat -> "com.snapchat.android"
                R.drawable.ic_share_twitter -> "com.twitter.android"
                else -> null
            }

            if (pkg != null) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, and that drops the icon from the list.
                    getApplication(this@PaintingStreetActivity).packageManager.getPackageInfo(pkg, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    return@filter false
                }
            }

            true
        }

        /**
         * One colour is computed per remaining icon; an icon not listed here gets the same
         * fallback colour that bindHolder uses.
         */
        private val shareColors = shareChannels.associate {
            iconId -> iconId to Color.parseColor(when(iconId) {
                R.drawable.ic_share_whatsapp -> "#407ED321"
                R.drawable.ic_share_messenger -> "#40747CF5"
                R.drawable.ic_share_instagram -> "#40D741F6"
                R.drawable.ic_share_facebook -> "#404A90E2"
                R.drawable.ic_share_snapchat -> "#40FCD728"
                R.drawable.ic_share_twitter -> "#402AC7FF"
                else -> "#40ECA45A"
            })
        }

        fun bindHolder(holder: ShareChannelHolder, position: Int) {
            holder.iconId = shareChannels[position]
            holder.setShadowColor(shareColors[shareChannels[position]] ?: Color.parseColor("#40ECA45A"))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareChannelHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_share_channel, parent, false)
            return ShareChannelHolder(itemView)
        }

        override fun getItemCount(): Int {
            return shareChannels.size
        }

        override fun onBindViewHolder(holder: ShareChannelHolder, position: Int) {
            bindHolder(holder, position)
        }
    }

    inner class ShareChannelHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * The cast requires the item layout's root to be a ShadowLayoutDaily.
         */
        private val shadowLayout = itemView as ShadowLayoutDaily
        private val iconView: ImageView = itemView.findViewById(R.id.iconView)

        /**
         * Setting the id also updates the shown icon, so bindHolder needs only this assignment.
         */
        var iconId = 0
        set(value) {
            field = value
            iconView.setImageResource(value)
        }

        fun setShadowColor(color: Int) { shadowLayout.setShadowColor(color) }

        init {
            iconView.setOnClickListener (this)
        }

        /**
         * Debounced taps send a type 0 request carrying this holder's icon id.
         */
        override fun onClick(view: View) {
            if (ClickDebouncer.isDuplicateTap()) return
            refreshPreview(0, iconId)
        }
    }

    /**
     * Sorts ascending by level, with equal levels ordered by mapx. Example: levels 1.0 and 0.5 put
     * the 0.5 art first, so buildColorPaths processes the 1.0 art first.
     */
    private fun sortArts(xs: MutableList<StreetArt>) {
        xs.sortWith { first, second ->
            val levelSub = first.level - second.level
            when {
                levelSub == 0f -> first.mapx.minus(second.mapx)
                levelSub < 0 -> -1
                else -> 1
            }
        }
    }

    /**
     * Rebuilds the names of the previous export: without a timestamp when lastSaveTime is 0,
     * otherwise with it. Example: lastSaveTime 1234 and id 42 give DoPixel_1234_42.mp4 and .jpg.
     * Existing files are deleted and removed from the media index.
     */
    private fun deleteOldExports() {
        val fileExportedName: String
        val imageExportedName: String

        val lastSaveTime = street!!.lastSaveTime
        if (lastSaveTime == 0L) {
            fileExportedName = "DoPixel_${street!!.id}.mp4"
            imageExportedName = "DoPixel_${street!!.id}.jpg"
        } else {
            fileExportedName = "DoPixel_${lastSaveTime}_${street!!.id}.mp4"
            imageExportedName = "DoPixel_${lastSaveTime}_${street!!.id}.jpg"
        }
        val videoFile = File(AppStorage.videoDir, fileExportedName)
        if (videoFile.exists()) {
            videoFile.delete()
            ShareUtil.removeMedia(this, videoFile.absolutePath)
        }
        val imageFile = File(AppStorage.videoDir, imageExportedName)
        if (imageFile.exists()) {
            imageFile.delete()
            ShareUtil.removeMedia(this, imageFile.absolutePath)
        }
    }

    // type: 1 = save, 0 = share, -1 = preview refreshed; a null path means the video is still being generated
    private fun handleShareResult(type: Int, drawID: Int?, path: String?) {
        // A null path means the video is still being made. A save or share is marked pending, and
        // a share also keeps its channel. The spinner banner stays up to 60 s while the next type
        // -1 result is awaited.
        if (path == null) {
            if (type == 1) pendingSave = true
            if (type == 0) {
                pendingShare = true
                pendingDrawId = drawID
            }
            showBanner(getString(R.string.works_handling), true, true)
            return
        }

        // An empty path makes type 1 show the generation banner instead of saving, and makes type
        // 0 do nothing.
        val empty = path.isEmpty()
        when (type) {
            1 -> {
                if (!empty) {
                    requestSaveStreet(path)
                } else {
                    showBanner(getString(R.string.sucessful_generation))
                }
            }
            0 -> {
                if (!empty) {
                    ShareUtil.registerMedia(getApplication(this), path)
                    shareIfExists(path, drawID)
                }
            }
            -1 -> {
                // A pending save is replayed by clicking the second icon, which issues a type 1
                // request again. A save takes priority, so a pending share waits for the following
                // type -1 result.
                if (pendingSave) {
                    pendingSave = false
                    binding.secondIcon.callOnClick()
                } else {
                    if (pendingShare) {
                        pendingShare = false
                        // The replayed share uses the remembered channel and logs an event named
                        // after the street id.
                        refreshPreview(0, pendingDrawId)
                        getAppComponent()
                                .logEvent("share_share", bundleOf("name" to (street!!.id ?: "")))
                                .logEventStub("share_share", bundleOf("name" to (street!!.id ?: "")))
                        pendingDrawId = null
                    } else {
                        hideBanner()
                    }
                }
            }
        }
    }

    /**
     * Asks for storage again before writing; a false callback result skips the save.
     */
    private fun requestSaveStreet(path: String) {
        PermissionHelper.get().requestStorage(getApplication(this), object : PermissionHelper.Callback {
            override fun onResult(isSubscriber: Boolean) {
                if (!isSubscriber) return

                saveStreetFiles(path)
            }
        })
    }

    /**
     * Old exports are deleted on the calling thread first. Then, on IO, a new timestamp in seconds
     * is stored on the street and saved, so the next deleteOldExports finds these names. The video
     * and the shared image are copied into videoDir, and on the main thread both are scanned and
     * the success banner is shown. Errors are only printed.
     */
    private fun saveStreetFiles(path: String): io.reactivex.disposables.Disposable {
        deleteOldExports()
        return Observable.create<Array<String>> {
            val timestamp = System.currentTimeMillis() / 1000
            street!!.lastSaveTime = timestamp
            DrawArtMigration.getInstance().save(street!!)

            val videoFile = File(AppStorage.videoDir, "DoPixel_${timestamp}_${street!!.id}.mp4")
            val imageFile = File(AppStorage.videoDir, "DoPixel_${timestamp}_${street!!.id}.jpg")

            File(path).source().use { source ->
                videoFile.sink().buffer().use { videoSink ->
                    videoSink.writeAll(source)
                    videoSink.flush()
                }
            }

            AppStorage.shareImageFile.source().use { imageSource ->
                imageFile.sink().buffer().use { imageSink ->
                    imageSink.writeAll(imageSource)
                    imageSink.flush()
                }
            }

            it.onNext(arrayOf(videoFile.path, imageFile.path))
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    for (filePath in it) ShareUtil.scanMedia(filePath)

                    showBanner(getString(R.string.export_success))
                }, { e -> e.printStackTrace() })
    }

    /**
     * Prints the error and shows the failure banner, which hides after 2 s.
     */
    private fun onShareError(e: Throwable) {
        e.printStackTrace()
        showBanner(getString(R.string.share_failure))
    }

    private fun onShareComplete() { }

    /**
     * Shows the spinner banner, fetches the server time and passes it to uploadShareVideo, then
     * handles the result on the main thread. The chain is kept in subscription so onDestroy can
     * dispose it.
     */
    private fun shareVideo(filePath: String, drawID: Int?) {
        val app = getApplication(this) as GodApp
        val videoFile = File(filePath)

        showWorksHandlingBanner()

        subscription = ShareClient.getShareService()
                .getTimestamp()
                .flatMap { uploadShareVideo(this, app, videoFile, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ onShareInfoReceived(drawID, it) }, { onShareError(it) }, { onShareComplete() })
    }

    /**
     * Only a fresh upload, where isCache is false, updates the stored URL and expiry and saves the
     * street; a cached result is shared as it is.
     */
    private fun onShareInfoReceived(drawID: Int?, info: ShareInfo) {
        if (!info.isCache) {
            street!!.shareUrl = info.shareUrl
            street!!.expireDate = info.expiredDate
            uploadStreet()
        }
        shareToChannel(info.shareUrl, drawID)
        hideBanner()
    }

    /**
     * Maps the icon id to an analytics channel flag and a target package. The more icon logs a
     * flag but has no package, so the text goes out without a target package. An unknown id logs
     * nothing.
     */
    private fun shareToChannel(url: String, drawID: Int?) {
        val flag: String?
        val packageName: String?
        when (drawID) {
            R.drawable.ic_share_whatsapp -> {
                flag = "1"
                packageName = "com.whatsapp"
            }
            R.drawable.ic_share_messenger -> {
                flag = "2"
                packageName = "com.facebook.orca"
            }
            R.drawable.ic_share_instagram -> {
                flag = "3"
                packageName = "com.instagram.android"
            }
            R.drawable.ic_share_facebook -> {
                flag = "4"
                packageName = "com.facebook.katana"
            }
            R.drawable.ic_share_snapchat -> {
                flag = "5"
                packageName = "com.snapchat.android"
            }
            R.drawable.ic_share_twitter -> {
                flag = "6"
                packageName = "com.twitter.android"
            }
            R.drawable.ic_share_more -> {
                flag = "7"
                packageName = null
            }
            else -> {
                flag = null
                packageName = null
            }
        }

        if (flag != null) {
            getAppComponent()
                    .logEvent("share_share", bundleOf("channel" to flag))
                    .logEventStub("share_share", bundleOf("channel" to flag))
        }

        if (packageName != null) {
            // When the target app is missing, the method returns before lastShareTime is set, so
            // no intent is launched and the reward check is not armed.
            try {
                getApplication(this).packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                return
            }
        }

        // Set just before the launch, so that onActivityResult measures its 5 s window from this
        // moment.
        lastShareTime = System.currentTimeMillis()

        val title = getApplication(this).getString(R.string.app_name)
        // The message reuses the used-time text already shown in textSeven, followed by the URL on
        // a new line.
        val message = getApplication(this).getString(R.string.share_hint, binding.textSeven.text) + '\n' + url
        ShareUtil.shareText(this, title, message, packageName)
    }

    /**
     * A missing file is skipped without a banner.
     */
    private fun shareIfExists(filePath: String, drawID: Int?) {
        if (File(filePath).exists()) shareVideo(filePath, drawID)
    }

    /**
     * The server time must parse as a Long; if it does not, the error ends up in onShareError. An
     * upload happens when no URL is stored or the server time is past expireDate. Example: with
     * expireDate 5000, a server time of 4999 reuses the URL and 5001 uploads again. The request is
     * signed with a SHA-256 of the server time, a fixed string and the app's secret key.
     */
    private fun uploadShareVideo(activity: PaintingStreetActivity,
                                 app: GodApp,
                                 file: File, serverTime: String): io.reactivex.ObservableSource<ShareInfo> {
        val timestamp = serverTime.toLong()
        return if (activity.street?.shareUrl.isNullOrEmpty() || timestamp > activity.street!!.expireDate) {
            ShareClient.getShareService().share(
                    app.getShareAppKey(),
                    Sha256Hasher.sha256(serverTime + "com.evrarel.dopixel" + app.getShareSecretKey()),
                    serverTime,
                    "android",
                    MultipartBody.Part.createFormData("file", file.name,
                            file.asRequestBody("video/mp4".toMediaType())))
        } else {
            // Marked as cached, so onShareInfoReceived does not overwrite or save the street
            // again.
            Observable.create {
                it.onNext(ShareInfo(activity.street!!.shareUrl!!, activity.street!!.expireDate, true))
                it.onComplete()
            }
        }
    }

    /**
     * A null intent returns without starting anything; the log line is written first in either
     * case.
     */
    private fun startActivitySafe(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        context.startActivity(intent ?: return)
    }

    companion object
}
