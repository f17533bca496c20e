/*
 * Shows a finished colouring board as a replaying wall, exports the replay as a video, and turns
 * that export into a gallery save or an upload with a share link. onCreate takes the art from
 * KeyValueStore, and initViews5 then shows the board handed over from the colour screen, or
 * rebuilds it on an IO thread. Once the wall is laid out, the replay runs and a background export
 * starts. Save and share taps pass through checkStoragePermission into handleDrawResult. If the
 * export is not ready yet, the pending flags hold the request until the type -1 result replays it.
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
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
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
import app.core.KeyValueStore
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.GodApp
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.bean.ShareInfo
import com.evrarel.jalnonor.bean.UserInfo
import com.evrarel.jalnonor.billing.BillingManager
import model.ColorPath
import com.evrarel.jalnonor.drawboard.BoardPainter
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.PixelArt
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.wall.PaintingWall
import com.evrarel.jalnonor.widget.ShadowLayoutDaily
import com.cyroren.colour.utils.ImageProcessor
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import app.ui.binding.RevealLayoutBinding2 as ActivityPaintingWallBinding
import app.migration.DrawArtMigration
import app.dialog.SignatureGuideDialogFragment
import app.dialog.ShareRewardDialogFragment
import app.dialog.SubscribeDialog
import app.dialog.ArtUnlockDialog
import ext.afterLayout
import ext.app
import ext.dp
import ext.recycleSafely
import app.transform.CropCircleTransformation
import io.reactivex.Observable
import model.DrawUnit2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.buffer
import okio.sink
import okio.source
import permission.PermissionHelper
import app.util2.ClickDebouncer
import app.util2.AppStorage
import app.util2.Sha256Hasher
import app.util2.StorageHelper
import util.PropManager
import util.ShareUtil
import app.util2.getAppComponent
import app.util2.bundleOf
import java.io.File

/**
 * Shows the finished artwork as a replayable wall, exports it as a video, and saves or shares it.
 * The art arrives through KeyValueStore under KEY_BASE_ART and is removed on read, so each launch
 * consumes it once.
 */
class PaintingWallActivity : LoadingActivity() {

    // progress icon of the tip bar
    private val placeholderDrawable by lazy { loadPlaceholderDrawable() }
    private lateinit var binding: ActivityPaintingWallBinding
    /**
     * Set when a share tap arrives before the export is ready; the type -1 result then repeats the
     * share, using pendingDrawId as the channel icon.
     */
    private var pendingDraw = false
    private var pendingDrawId: Int? = null
    /**
     * Holds the upload chain started in uploadShareVideo so onDestroy can dispose it; each new
     * upload replaces the reference.
     */
    private var shareSubscription: io.reactivex.disposables.Disposable? = null
    /**
     * May be null until showDrawResult inflates stubWall and looks the view up again; every use
     * goes through a safe call.
     */
    private var paintingWall: PaintingWall? = null
    /**
     * Typed Any because five art types are accepted; the close action puts it back into
     * KeyValueStore for the colour screen.
     */
    private var baseArt: Any? = null
    private var isMyArt: Boolean = false
    private var drawArt: DrawArt? = null
    private var imageUrl: String? = null
    /**
     * Filled by resolveDrawUnits on the IO thread, which never leaves it null when it returns
     * normally; onDrawUnitsLoaded relies on that.
     */
    private var colorPaths: List<ColorPath>? = null
    /**
     * Kept so that unlockShareButton can reveal the menu_ok item once a replay finishes.
     */
    private var optionsMenu: Menu? = null
    /**
     * The signature setting the wall was last laid out for; updateUserUi compares it with the
     * stored preference to decide whether to force a re-export.
     */
    private var showSignature = false
    /**
     * Set when a save tap arrives before the export is ready; the type -1 result then clicks
     * btnSave again.
     */
    private var pendingShareSave = false
    /**
     * Wall size in pixels, computed by updateUserUi and applied to layoutWall, and to layoutCard
     * widened by 24 dp.
     */
    private var drawWidth: Int = 0
    private var drawHeight: Int = 0
    /**
     * Time in milliseconds when the last share intent was launched; onActivityResult ignores a
     * share result that returns within 2 s of it.
     */
    private var lastShareTime = 0L

    /**
     * Loops the placeholder icon's level while a progress tip shows. It is cancelled by a plain
     * tip, when the panel finishes hiding, and in onDestroy.
     */
    private var tipAnimator: ValueAnimator? = null
    /**
     * A single instance, so showTipMessage can remove a pending hide before it posts a new one.
     */
    private val hideTipRunnable = Runnable { hideTipDelayed() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onDestroy unregisters this subscriber; until then, user-changed events reach
        // onUserChanged.
        RxBus.get().register(this)

        supportActionBar?.run {
            setHomeAsUpIndicator(R.drawable.ic_close_24dp)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            // The custom action bar view replaces the default title; its tvTitle is made visible
            // with the saving text.
            setCustomView(R.layout.layout_color_paint)
            customView.findViewById<TextView>(R.id.tvTitle)?.run {
                visibility = View.VISIBLE
                setText(R.string.str_saving_work)
            }
        }

        // get params
        baseArt = KeyValueStore.get().params.remove("KEY_BASE_ART")
        isMyArt = KeyValueStore.get().params.remove("KEY_BASE_ART_BY_MY") as? Boolean ?: false
        baseArt ?: run {
            finish()
            return
        }

        // Every supported art type is handled the same way: rebuild its DrawArt when it is absent,
        // then copy it and the image URL. An unknown type leaves drawArt null and ends the
        // activity below.
        if (baseArt is Art) {
            val art = baseArt as Art
            if (art.drawArt == null)  art.refreshDrawArt()
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (baseArt is ChallengeArt) {
            val art = baseArt as ChallengeArt
            if (art.drawArt == null)  art.refreshDrawArt()
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (baseArt is DayArt) {
            val art = baseArt as DayArt
            if (art.drawArt == null)  art.refreshDrawArt()
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (baseArt is StreetArt) {
            val art = baseArt as StreetArt
            if (art.drawArt == null)  art.refreshDrawArt()
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (baseArt is PixelArt) {
            val art = baseArt as PixelArt
            if (art.drawArt == null)  art.refreshDrawArt()
            drawArt = art.drawArt
            imageUrl = art.imageUrl
        }

        if (drawArt?.uuid.isNullOrBlank()) finish()
        if (drawArt == null || imageUrl.isNullOrEmpty()) {
            // The board handed over for this launch is cleared here, because initViews5, which
            // would otherwise consume it, is never reached.
            KeyValueStore.get().remove(DRAW_PATHS_KEY).remove(DRAW_UNITS_KEY)
            finish()
            return
        }

        // loading view
        binding = ActivityPaintingWallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Relies on binding being set and on drawArt being non-null, both ensured above.
        initViews5()

        // analysis
        getAppComponent().logEvent("share_pv", null).logEventStub("share_pv", null)

        // signature guide
        val profile = StorageHelper
        // Assigned after initViews5 has already run updateUserUi while this flag still held false.
        showSignature = profile.getBooleanPref(app, "key-share_signature", false)
        // The guide shows only while this flag is unset or true, and the flag is set to false
        // right after.
        if (profile.getBooleanPref(app, "SIGNATURE_SHOW_GUIDE", true)) {
            showSignatureGuide()
            profile.putPref(app, "SIGNATURE_SHOW_GUIDE", false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let { menuInflater.inflate(R.menu.menu_paint, it) }
        // 移除悬浮窗
        Handler().post {
            try {
                val longClickTarget = findViewById<View>(R.id.menu_ok) ?: return@post
                longClickTarget.setOnLongClickListener { v -> true }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        optionsMenu = menu

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The close button returns to ColorPaintActivity with the art and its ownership flag
            // put back into KeyValueStore, but only after the subscription, unlock and ad gates
            // below.
            android.R.id.home -> {
                KeyValueStore.get().put("KEY_BASE_ART", baseArt!!)
                KeyValueStore.get().put("KEY_BASE_ART_BY_MY", isMyArt)

                // unlock
                var isNext = true
                var arType: String? = null
                // For non-subscribers, only today's daily art passes; a past day opens the
                // subscribe dialog and stops. Today's art is then treated as advanced for the
                // unlock check below.
                if (baseArt is DayArt) {
                    // check billing
                    if (!BillingManager.get().isPaidSubscriber) {
                        val art = baseArt as DayArt
                        // check date
                        isNext = art.isToday
                        // past day should payment
                        if (!isNext) {
                            KeyValueStore.get().put("KEY_SUBSCRIBE_TITLE", getString(R.string.str_unlock_past_daily_hint))
                            val dlg = SubscribeDialog()
                            dlg.showDialog(supportFragmentManager, "show_subscribe")
                        } else {
                            arType = "advanced"
                        }
                    }
                }

                // A subscription-type art stops non-subscribers with the subscribe dialog;
                // StreetArt follows the same rule below. ChallengeArt and PixelArt only copy their
                // type.
                if (baseArt is Art) {
                    val art = baseArt as Art
                    arType = art.type
                    // check billing
                    if (arType == "subscription" && !BillingManager.get().isPaidSubscriber) {
                        KeyValueStore.get().put("KEY_SUBSCRIBE_TITLE", getString(R.string.str_unlock_sub_hint))
                        val dlg = SubscribeDialog()
                        dlg.showDialog(supportFragmentManager, "show_subscribe")
                        isNext = false
                    }
                }
                if (baseArt is ChallengeArt) {
                    val art = baseArt as ChallengeArt
                    arType = art.type
                }

                if (baseArt is PixelArt) {
                    val art = baseArt as PixelArt
                    arType = art.type
                }

                if (baseArt is StreetArt) {
                    val art = baseArt as StreetArt
                    arType = art.type
                    // check billing
                    if (arType == "subscription" && !BillingManager.get().isPaidSubscriber) {
                        KeyValueStore.get().put("KEY_SUBSCRIBE_TITLE", getString(R.string.str_unlock_sub_hint))
                        val dlg = SubscribeDialog()
                        dlg.showDialog(supportFragmentManager, "show_subscribe")
                        isNext = false
                    }
                }

                // Returning true keeps the user on this screen with the dialog that was just
                // shown.
                if (!isNext) {
                    return true
                }

                // Advanced art that a non-subscriber has not unlocked opens the unlock dialog
                // instead of leaving.
                if (arType == "advanced" && !BillingManager.get().isPaidSubscriber) {
                    if (!drawArt!!.unlocked) {
                        val dlg = ArtUnlockDialog()
                        dlg.showDialog(supportFragmentManager, "unlock-advanced")
                        return true
                    }
                }

                // Non-subscribers see a ready interstitial and leave from its callback. Otherwise
                // an ad is requested and the screen is left at once.
                if (!BillingManager.get().isPaidSubscriber) {
                    if (isFinishing) return true
                    val inter = InterstitialAdRepo
                    if (inter.instance.isAdReady()) {
                        inter.instance.showAd(this) {
                            openColorPaintAndFinish()
                        }

                    } else {
                        inter.instance.loadAd(this)

                        val intent = Intent(this, ColorPaintActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    return true
                }

                // Subscribers skip the ad and go straight to the colour screen.
                val intent = Intent(this, ColorPaintActivity::class.java)
                startActivity(intent)
                finish()
                return true
            }

            // This item is shown only after a replay ends (see unlockShareButton), and it leaves
            // the same way as Back.
            R.id.menu_ok -> {
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        // Disposing the upload chain stops its results from reaching the views after the activity
        // is destroyed.
        shareSubscription?.run {
            if (!isDisposed) {
                dispose()
            }
        }

        tipAnimator?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without an art there is nothing to reward.
        val artVal = drawArt ?: return

        if (requestCode == ShareUtil.SHARE_REQUEST_CODE) {
            // The reward is paid once: both counts must be non-zero and hasShared must be false,
            // and hasShared is set before the props are added.
            if (artVal.shareRewardBrush != 0 && artVal.shareRewardBucket != 0 && !artVal.hasShared) {
                // A result within 2 s of launching the share is ignored. For example, with
                // lastShareTime at 10000 ms and the result at 11500 ms, 1500 < 2000, so no reward
                // is paid.
                if (System.currentTimeMillis() - lastShareTime * 1 < 2 * 1000) return
                val uuid = artVal.uuid
                artVal.hasShared = true
                PropManager.addBrush(artVal.shareRewardBrush)
                PropManager.addBucket(artVal.shareRewardBucket)

                // INVISIBLE keeps the reward row's space, so the layout does not jump.
                binding.layoutReward.visibility = View.INVISIBLE
                binding.rewardLabel.visibility = View.INVISIBLE
                binding.tvRewardBrush.visibility = View.INVISIBLE
                binding.tvRewardBucket.visibility = View.INVISIBLE

                // Save Art
                requestShareInfo()

                // The reward dialog reads the shared art from KeyValueStore under this key.
                KeyValueStore.get().put("KEY_SHARE_ITEM", artVal)
                val showDlg = ShareRewardDialogFragment()
                showDlg.showDialog(supportFragmentManager, "share_success")
            }
        }
    }

    @Subscribe(tags = [Tag("user-changed")])
    fun onUserChanged(e: UserInfo.UserChangedEvent) {
        // Triggered by the RxBus user-changed tag; it refreshes the name, the avatar and the wall
        // size.
        updateUserUi()
    }

    override fun onBackPressed() {
        // Non-subscribers see a ready interstitial and move on from its callback. Any exception
        // from the ad code falls through to openNextScreen.
        try {
            if (!BillingManager.get().isPaidSubscriber) {
                val interstitialHelper = InterstitialAdRepo
                if (interstitialHelper.instance.isAdReady()) {
                    interstitialHelper.instance.showAd(this) { openNextScreen() }
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        openNextScreen()
    }

    // UI 相关
    private fun initViews5() {

        // Usually null at this point; showDrawResult looks the wall up again after inflating its
        // stub.
        paintingWall = findViewById(R.id.paintingWall)
        binding.btnSave.setOnClickListener { onSaveShareClick(it) }
        // btnReplay runs onShareButtonClick, which disables the button and replays the wall.
        binding.btnReplay.setOnClickListener { onShareButtonClick(it) }
        binding.rvShareChannels?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvShareChannels?.adapter = ShareChannelAdapter()

        // unlock reward
        val drawUnits = KeyValueStore.get().params.remove(DRAW_UNITS_KEY) as? Array<Array<DrawUnit2>>
        val paths = KeyValueStore.get().params.remove(DRAW_PATHS_KEY) as? List<ColorPath>
        // The reward row appears only while both reward counts are non-zero and the art has not
        // been shared.
        if (drawArt!!.shareRewardBrush != 0 && drawArt!!.shareRewardBucket != 0 && !drawArt!!.hasShared) {
            binding.tvRewardBrush.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(app, R.drawable.ic_brush)?.also { it.setBounds(0, 0, dp(24), dp(24)) },
                null, null, null
            )

            binding.tvRewardBucket.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(app, R.drawable.ic_bucket)?.also { it.setBounds(0, 0, dp(24), dp(24)) },
                null, null, null
            )

            binding.tvRewardBrush.text = getString(R.string.str_share_reward, drawArt!!.shareRewardBrush.toString())
            binding.tvRewardBucket.text = getString(R.string.str_share_reward, drawArt!!.shareRewardBucket.toString())
        } else {
            binding.layoutReward.visibility = View.INVISIBLE
            binding.rewardLabel.visibility = View.INVISIBLE
            binding.tvRewardBrush.visibility = View.INVISIBLE
            binding.tvRewardBucket.visibility = View.INVISIBLE
        }

        // The placeholder starts as the tip icon; showTipMessage animates its level during
        // progress tips.
        binding.tvTip.setCompoundDrawablesWithIntrinsicBounds(placeholderDrawable, null, null, null)
        updateUserUi()

        // The fast path uses the board handed over by the colour screen. Otherwise the units and
        // paths are rebuilt from the stored art on the IO thread and shown on the main thread.
        if (paths != null && drawUnits != null) {
            showDrawResult(drawUnits, paths, drawArt!!.usedTime)
        } else {
            Observable.create<Array<Array<DrawUnit2>>> { emitter ->
                val units = resolveDrawUnits(drawArt)
                // A null result completes without emitting, so no wall is shown; errors are only
                // printed.
                if (units != null) {
                    emitter.onNext(units)
                }
                emitter.onComplete()
            }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onDrawUnitsLoaded(it) }, { it.printStackTrace() })
        }
    }

    private fun onSaveShareClick(view: View) {
        // Analysis
        val analysis = getAppComponent()
        analysis.logEvent("share_save", bundleOf("name" to drawArt?.uuid.orEmpty())).logEventStub("share_save", bundleOf("name" to drawArt?.uuid.orEmpty()))

        // Type 1 asks for storage with the grant dialog, exports the video, and ends in
        // handleDrawResult as a gallery save.
        checkStoragePermission(1, null)
    }

    private fun showSignatureGuide() {
        val dlg = SignatureGuideDialogFragment()
        dlg.showDialog(supportFragmentManager, "guide_signature_fragment")
    }

    private fun openColorPaintAndFinish() {
        val intent = Intent(this, ColorPaintActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun onShareButtonClick(view: View) {
        // Stays disabled until unlockShareButton runs at the end of the replay.
        view.isEnabled = false
        lockShareButton()
    }

    private fun onDrawUnitsLoaded(units: Array<Array<DrawUnit2>>) {
        // colorPaths was set by resolveDrawUnits on the IO thread before this result was emitted.
        showDrawResult(units, colorPaths!!, drawArt!!.usedTime)
    }

    private fun loadPlaceholderDrawable(): Drawable? {
        val res = R.drawable.ic_refresh
        return ContextCompat.getDrawable(app, res)
    }

    /**
     * Runs on the IO thread. It turns the stored paths into colorPaths, migrating the old byte
     * format once, then decodes the board units from the art's image.
     */
    private fun resolveDrawUnits(art: DrawArt?): Array<Array<DrawUnit2>>? {
        val paths = art?.drawPath
        if (paths != null && paths.isNotEmpty()) {

            // Old-format paths are decoded, re-encoded by BoardPainter, written back with
            // uploadDrawPath, flagged and saved, so later runs take the branch below.
            if (!drawArt!!.isChangePath) {
                // convert paths stored in the old format
                colorPaths = DrawArt.getColorPathsFromByteArrayOld(paths)

                val path = BoardPainter(colorPaths as ArrayList<ColorPath>).pathsToBytes()
                drawArt!!.uploadDrawPath(path)
                drawArt!!.isChangePath = true

                // save path
                val d = DrawArtMigration.get()
                d.save(drawArt!!)

            } else {
                // paths already in the new format
                colorPaths = DrawArt.getColorPathsFromByteArray(paths)
            }

        } else {
            // nothing to convert, only mark the art as converted
            if (!drawArt!!.isChangePath) {
                drawArt!!.isChangePath = true

                val d = DrawArtMigration.get()
                d.save(drawArt!!)
            }
        }

        // Decodes whenever art is non-null; the also block leaves colorPaths as an empty list when
        // no paths were stored.
        return art?.let {
            decodeUnitsFromUrl(imageUrl!!)
        }.also {
            if (colorPaths == null) {
                colorPaths = arrayListOf()
            }
        }
    }

    private fun decodeUnitsFromUrl(drawUrl: String): Array<Array<DrawUnit2>>? {
        // Glide's submit().get() blocks until the bitmap is loaded, which is why this runs on the
        // IO thread arranged by initViews5.
        val placeHolder = Glide.with(this).asBitmap().load(drawUrl).submit()
        val b = placeHolder.get()!!
        // Pixels are read from the original bitmap and from a grayscale copy. The copy is recycled
        // after reading, and the original is released through Glide's clear.
        val raw = ImageProcessor.toGrayscale(b)

        val compressedMask = BoardPainter.readBitmapPixels(raw)
        val rawMask = BoardPainter.readBitmapPixels(b)
        Glide.with(this).clear(placeHolder)
        raw?.recycleSafely()

        // Stored colour pools are keyed by their colour; in toMap, a later pool with the same
        // colour replaces an earlier one.
        val colorPools = drawArt!!.drawPool
                ?.takeIf { it.isNotEmpty() }
                ?.let { DrawArt.getColorPoolsFromByteArray(it)
                        .map { it.color to it }
                        .toMap()
                }

        val returnColors = arrayListOf<Int>()
        val lockMask = arrayListOf<model.ColorPool>()
        // With pools, units are built by buildUnitsWithSkinColors. With no pools or an empty map,
        // buildUnitsFromColors uses the image pixels alone.
        return if (!colorPools.isNullOrEmpty()) {
            BoardPainter.buildUnitsWithSkinColors(rawMask, compressedMask, colorPools, b.width, returnColors, lockMask)
        } else {
            BoardPainter.buildUnitsFromColors(rawMask, compressedMask , b.width, returnColors)
        }
    }

    private fun showDrawResult(units: Array<Array<DrawUnit2>>?, paths: List<ColorPath>, usedTime: Int?) {
        // A ViewStub inflates only once, and this method runs once per launch from initViews5.
        binding.stubWall?.let {
            it.inflate()

            // Looked up after inflation, because the wall view only exists once the stub has been
            // replaced.
            paintingWall = findViewById(R.id.paintingWall)
            paintingWall?.setDrawData(units, paths)

            // With no paths nothing is replayed, so onWallLoaded never starts the replay and first
            // export.
            if (paths.firstOrNull() != null) {
                paintingWall?.let {
                    it.afterLayout { onWallLoaded() }
                }
            }

            // 画布时间
            val hours = (usedTime ?: 0) / 3600
            val minutes = ((usedTime ?: 0) - hours * 3600) / 60
            val seconds = (usedTime ?: 0) % 60
            binding.tvTime?.text = usedTime?.let {
                // Under an hour, 45 s shows seconds only, 120 s shows minutes only, and 90 s shows
                // 1 minute 30 seconds. From two hours on, a fixed long-time text is used. A null
                // usedTime leaves the label empty.
                if (it < 3600) {
                    if (minutes == 0) {
                        getString(R.string.str_artwork_seconds_spend, seconds)
                    } else if (seconds == 0){
                        getString(R.string.str_artwork_minutes_spend, minutes)
                    } else {
                        getString(R.string.str_artwork_base_time, minutes, seconds)
                    }

                } else if (it < 2 * 3600) {

                    if (minutes == 0) {
                        getString(R.string.str_artwork_hours_spend, hours)
                    } else {
                        getString(R.string.str_artwork_time, hours, minutes)
                    }

                } else {
                    getString(R.string.str_artwork_a_long_time)
                }
            }.orEmpty()
        }

    }

    private fun onWallLoaded() {
        // After 500 ms, the replay starts and a background export runs as type -1 without the
        // grant dialog, so a missing permission simply skips it.
        binding.layoutReward?.postDelayed({
            lockShareButton()

            checkStoragePermission(-1, null, false, false)

        }, 500)
    }

    private fun hideTipPanel() {
        // Slides the content 40 dp down over 400 ms, then removes the bar and stops the progress
        // loop. The content stays at 40 dp, which is where showTipMessage starts its slide-in.
        if (binding.layoutTip.visibility == View.VISIBLE) {
            val rlHeight = dp(40)
            val animator = ObjectAnimator.ofFloat(binding.layoutTipContent, "translationY", 0f, rlHeight.toFloat())
            animator.duration = 400
            animator.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    binding.layoutTip.visibility = View.GONE
                    tipAnimator?.cancel()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })

            animator.start()
        }

    }

    /**
     * Saves drawArt on an IO thread and calls notifyDrawChanged on the main thread once saving
     * completes. It is skipped when there is no art or no uuid, and errors are ignored.
     */
    private fun requestShareInfo() {
        drawArt?.run {
            uuid?.let {
                Observable.create<Unit> { persistArt(it) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ }, {}, {
                        drawArt!!.notifyDrawChanged()
                    })
            }
        }
    }

    /**
     * Only a granted request exports; a denial ends the flow without a tip. forceExport goes to
     * exportVideo, and each path it reports, null included, reaches handleDrawResult with the same
     * type and drawID.
     */
    private fun checkStoragePermission(type: Int, drawID: Int? = null, forceExport: Boolean = false, openGrantDialog: Boolean = true) {
        PermissionHelper.get().requestStorage(app, object : PermissionHelper.Callback {
            override fun onResult(granted: Boolean) {
                if (!granted) return
                paintingWall?.exportVideo(forceExport) {
                    handleDrawResult(type, drawID, it)
                }
            }

        }, openGrantDialog)
    }

    private fun openNextScreen() {
        // Challenge and street art not owned by the user return to their own screens. Street art
        // also hands over its Street, found by the art id, through KeyValueStore. Everything else
        // opens MainActivity. This activity is not finished here.
        val nextView = if (!isMyArt && baseArt is ChallengeArt) {
            Intent(this, ChallengeActivity::class.java)
        } else if (!isMyArt && baseArt is StreetArt) {
            DrawArtMigration.get().query(com.evrarel.jalnonor.network.entity.Street::class.java) { it.equalTo("arts.id", (baseArt as StreetArt).id) }.firstOrNull()?.let { KeyValueStore.get().put("KEY_BASE_STREET", it) }
            Intent(this, StreetActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }
        startActivity(nextView)
    }

    // type: -1 video ready, 0 share to a channel, 1 save to the gallery
    private fun handleDrawResult(
        type: Int,
        drawID: Int?,
        path: String?
    ) {
        // A null path is treated as the export still running, so the request is remembered and a
        // long progress tip is shown. A repeated share tap overwrites the remembered channel.
        if (path == null) {
            if (type == 1) {
                pendingShareSave = true
            }

            if (type == 0) {
                pendingDraw = true
                pendingDrawId = drawID
            }

            showTipMessage(getString(R.string.str_saving), isLongTip = true, isProgress = true)

        } else {
            // An empty path ends a share without a tip, and shows a retry tip for a save.
            val isPathEmpty = path.isEmpty()

            when (type) {
                0 -> {
                    if (!isPathEmpty) {
                        ShareUtil.registerMedia(app, path)
                        shareExistingFile(path, drawID)
                    }
                }

                1 -> {
                    if (!isPathEmpty) {
                        checkPermissionAndSave(path)
                    } else {
                        showTipMessage(getString(R.string.str_save_error_retry))
                    }
                }

                -1 -> {
                    // 需要保存
                    if (pendingShareSave) {
                        // A pending save takes precedence. A share pending at the same time stays
                        // flagged until a later type -1 result.
                        pendingShareSave = false
                        binding.btnSave.callOnClick()
                    } else if (pendingDraw) { // 需要分享
                        pendingDraw = false
                        // pendingDrawId is read before it is cleared, so the replayed share uses
                        // the channel tapped while waiting.
                        checkStoragePermission(0, pendingDrawId)
                        pendingDrawId = null
                    } else {
                        // With nothing pending, the export was a background one, so only the tip
                        // panel is hidden.
                        hideTipPanel()
                    }
                }
            }
        }
    }

    /**
     * Asks for storage again with the default grant dialog; only a grant copies the exported
     * files.
     */
    private fun checkPermissionAndSave(path: String) {
        PermissionHelper.get().requestStorage(app, object : PermissionHelper.Callback {
            override fun onResult(granted: Boolean) {
                if (!granted) return
                startShareUpload(path)
            }
        })
    }

    /**
     * Removes the files from the previous save and copies the export into the share directory on
     * an IO thread. It then registers the copies with the media store and shows a tip.
     */
    private fun startShareUpload(path: String): io.reactivex.disposables.Disposable {
        deleteOldShareFiles()
        val d = Observable.create<Array<String>> { exportShareFiles(path, it) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({deleteTempFiles(it)}, {logError(it)}, {})

        return d
    }

    /**
     * Maps the channel icon to an analytics id and a package name; the more icon has no package.
     * Analytics is logged first, and an uninstalled package then ends the share without a message.
     */
    private fun shareToChannel(url: String, drawID: Int?) {
        var appID: String? = null
        var appKey:String? = null

        when(drawID) {
            R.drawable.ic_share_whatsapp -> { appID = "1"; appKey = "com.whatsapp" }
            R.drawable.ic_share_messenger -> { appID = "2"; appKey = "com.facebook.orca" }
            R.drawable.ic_share_instagram -> { appID = "3"; appKey = "com.instagram.android"}
            R.drawable.ic_share_facebook -> { appID = "4"; appKey = "com.facebook.katana"}
            R.drawable.ic_share_snapchat -> { appID = "5"; appKey = "com.snapchat.android"}
            R.drawable.ic_share_twitter -> { appID = "6"; appKey = "com.twitter.android"}
            R.drawable.ic_share_more -> { appID = "7"; appKey = null}
        }

        if (appID != null) {
            // Analysis
            getAppComponent().logEvent("share_share", bundleOf("channel" to appID)).logEventStub("share_share", bundleOf("channel" to appID))
        }

        if (appKey != null) {
            try {
                //Check if package exists or not. If not then code
                //in catch block will be called
                app.packageManager.getPackageInfo(appKey, 0)

            } catch (e: PackageManager.NameNotFoundException) {
                return
            }

        }

        // Recorded just before launching, so onActivityResult can tell an immediate return from a
        // real share.
        lastShareTime = System.currentTimeMillis()
        // The message carries the timing text and then the share URL on its own line.
        ShareUtil.shareText(this, app.getString(R.string.str_share_image), "${app.getString(R.string.share_text_with_time, binding.tvTime.text)}\n$url", appKey)

    }

    /**
     * Only an existing file is uploaded; a missing file ends the share silently.
     */
    private fun shareExistingFile(filePath: String, drawID: Int?) {
        val shareFile = File(filePath)
        if (shareFile.exists()) {
            uploadShareVideo(filePath, drawID)
        }
    }

    /**
     * Fresh server info is stored on the art and persisted. Cached info was built from the art, so
     * it needs no save.
     */
    private fun onShareInfoReady(shareID: Int?, shareInfo: ShareInfo) {

        if (!shareInfo.isCache) {
            drawArt!!.shareUrl = shareInfo.shareUrl
            drawArt!!.expireDate = shareInfo.expiredDate
            requestShareInfo()
        }

        shareToChannel(shareInfo.shareUrl, shareID)
        hideTipPanel()
    }

    /**
     * Slides the bar in only when it is gone, so later tips only swap the text and the icon.
     */
    private fun showTipMessage(res: String, isLongTip: Boolean = false, isProgress: Boolean = false) {
        if (binding.layoutTip.visibility == View.GONE) {
            binding.layoutTip.visibility = View.VISIBLE
            val rlHeight = dp(40)
            val animator = ObjectAnimator.ofFloat(binding.layoutTipContent, "translationY", rlHeight.toFloat(), 0f)
            animator.duration = 400
            animator.start()
        }

        if (!isProgress){
            tipAnimator?.cancel()
            binding.tvTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            tipAnimator?.cancel()
            // Drawable levels run from 0 to 10000, so each 1500 ms loop sweeps the whole range,
            // repeating until cancelled.
            tipAnimator = ValueAnimator.ofInt(0, 10000).apply {
                interpolator = LinearInterpolator()
                addUpdateListener {
                    placeholderDrawable?.level = it.animatedValue as Int
                }
                repeatCount = ValueAnimator.INFINITE
                duration = 1500
                start()
            }
            binding.tvTip.setCompoundDrawablesWithIntrinsicBounds(placeholderDrawable, null, null, null)
        }

        binding.tvTip.text = res

        // Each call replaces any pending hide: after 20 s for long tips and 2 s otherwise.
        binding.layoutTip.removeCallbacks(hideTipRunnable)
        binding.layoutTip.postDelayed(hideTipRunnable, if (isLongTip) { 20 * 1000L } else { 2 * 1000L })
    }

    private fun hideTipDelayed() {
        hideTipPanel()
    }

    private fun showSavingTip() {
        showTipMessage(getString(R.string.str_saving), true, true)
    }

    private fun lockShareButton() {
        binding.btnReplay?.isEnabled = false
        binding.btnReplay?.alpha = 0.5f
        // The callback passed to replay re-enables the button and reveals the done item.
        paintingWall?.replay { unlockShareButton() }
    }

    private fun unlockShareButton() {
        binding.btnReplay?.isEnabled = true
        binding.btnReplay?.alpha = 1f
        optionsMenu?.run {
            findItem(R.id.menu_ok)?.isVisible = true
        }
    }

    /**
     * Fetches the server time first; while the art's share URL is still valid at that time, a
     * cached ShareInfo is emitted. Otherwise the mp4 is posted as multipart with the app key, a
     * SHA-256 signature over the timestamp, a fixed string and the secret key, the timestamp, and
     * the platform name.
     */
    private fun uploadShareVideo(filePath: String, drawID: Int?) {
        val app = (this.app as GodApp)
        val shareFile = File(filePath)
        Log.e("PaintingWallActivity", "file length: ${shareFile.length()}")
        showSavingTip()
        shareSubscription = ShareClient.getShareService().getTimestamp()
                .flatMap { currTime ->
                    val parsedTime = currTime.toLong()
                    Log.e("PaintingWallActivity", "currTime: $parsedTime")
                    val url = drawArt?.shareUrl
                    // Expiry example: with expireDate 500, a server time of 500 still reuses the
                    // URL, while 501 uploads again.
                    if (!url.isNullOrEmpty() && parsedTime <= drawArt!!.expireDate) {
                        return@flatMap Observable.create<ShareInfo> { emitShareInfo(it) }
                    }
                    return@flatMap ShareClient.getShareService().share(app.getShareAppKey(), Sha256Hasher.sha256(
                        currTime + "com.evrarel.dopixel" + app.getShareSecretKey()
                    ),
                        currTime,
                        "android",
                        MultipartBody.Part.createFormData(
                            "file",
                            shareFile.name,
                            shareFile.asRequestBody("video/mp4".toMediaType())
                        ))
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({onShareInfoReady(drawID, it)}, {showShareError(it)}, {})
    }

    private fun emitShareInfo(it: io.reactivex.ObservableEmitter<ShareInfo>) {
        // isCache true tells onShareInfoReady not to save the info back. shareUrl is non-null here
        // because the caller checked it.
        val elm = ShareInfo(drawArt!!.shareUrl!!, drawArt!!.expireDate, true)
        it.onNext(elm)
        it.onComplete()
    }

    private fun showShareError(it: Throwable) {
        it.printStackTrace()
        // Any upload or timestamp failure ends in a short error tip.
        showTipMessage(getString(R.string.str_share_error))
    }

    /**
     * Name example: for uuid abc, lastSaveTime 0 gives DoPixel_abc.mp4, and 12345 gives
     * DoPixel_12345_abc.mp4, matching the names exportShareFiles wrote last time.
     */
    private fun deleteOldShareFiles() {
        // delete old video file
        val lastSaveTime = drawArt!!.lastSaveTime
        val videoFileName: String
        val jpegFileName: String
        if (lastSaveTime == 0L) {
            videoFileName = "DoPixel_${drawArt!!.uuid}.mp4"
            jpegFileName = "DoPixel_${drawArt!!.uuid}.jpg"
        } else {
            videoFileName = "DoPixel_${lastSaveTime}_${drawArt!!.uuid}.mp4"
            jpegFileName = "DoPixel_${lastSaveTime}_${drawArt!!.uuid}.jpg"
        }

        val videoFile = AppStorage.shareDir().let {
            File(it, videoFileName)
        }

        // Each deleted file is also removed from the media store, so the gallery drops it.
        if (videoFile.exists()) {
            videoFile.delete()
            // refresh the media store
            ShareUtil.removeMedia(this, videoFile.absolutePath)
        }

        val jpegFile = AppStorage.shareDir().let {
            File(it, jpegFileName)
        }

        if (jpegFile.exists()) {
            jpegFile.delete()
            // refresh the media store
            ShareUtil.removeMedia(this, jpegFile.absolutePath)
        }

    }

    private fun exportShareFiles(s: String, it: io.reactivex.ObservableEmitter<Array<String>>) {
        // Runs on the IO thread, with time in seconds, so 12345678 ms gives 12345. The save time
        // is stored and the art saved before copying, so the next deleteOldShareFiles finds these
        // files.
        val currTime = System.currentTimeMillis() / 1000

        drawArt!!.lastSaveTime = currTime
        val d = DrawArtMigration.get()
        d.save(drawArt!!)

        val videoFileName = "DoPixel_${currTime}_${drawArt!!.uuid}.mp4"
        val videoFile = AppStorage.shareDir().let {
            File(it, videoFileName)
        }

        val jpegFileName = "DoPixel_${currTime}_${drawArt!!.uuid}.jpg"
        val jpegFile = AppStorage.shareDir().let {
            File(it, jpegFileName)
        }

        // use closes both source and sink even when a copy throws. RxJava delivers an exception
        // thrown here to logError.
        val fromSource = File(s).source()
        fromSource.use {
            val videoSink = videoFile.sink().buffer()
            videoSink.use {
                videoSink.writeAll(fromSource)
                videoSink.flush()
            }
        }

        // The second copy takes the frame image kept at AppStorage.shareImageFile.
        val frameSource = AppStorage.shareImageFile.source()
        frameSource.use {
            val jpegSink = jpegFile.sink().buffer()
            jpegSink.use {
                jpegSink.writeAll(frameSource)
                jpegSink.flush()
            }
        }

        it.onNext(arrayOf(videoFile.path, jpegFile.path))
        it.onComplete()
    }

    private fun deleteTempFiles(it: Array<String>) {
        // Scans each copied path so the gallery lists it, then shows the success tip.
        it.forEach {
            ShareUtil.scanMedia(it)
        }

        showTipMessage(getString(R.string.str_share_begin))
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
        showTipMessage(getString(R.string.str_save_error_retry))
    }

    private fun updateUserUi() {
        // Reads the first stored UserInfo and the signature preference. With the signature on, its
        // views are shown and the wall is squared; with it off, they are gone and a smaller height
        // margin is used.
        val info = DrawArtMigration.get().query(UserInfo::class.java) { }.firstOrNull()
        val displayMetrics = resources.displayMetrics
        val signatureOn = StorageHelper.getBooleanPref(app, "key-share_signature", false)
        if (signatureOn) {
            binding.ivAvatar.visibility = View.VISIBLE
            binding.signatureLabel.visibility = View.VISIBLE
            binding.tvUserName.visibility = View.VISIBLE
            binding.signatureLine.visibility = View.VISIBLE
            binding.signatureDecorEnd.visibility = View.VISIBLE
            binding.signatureDecorStart.visibility = View.VISIBLE
            binding.tvUserName.text = info?.userName.orEmpty()
            binding.layoutSignatureFrame.setBackgroundResource(R.drawable.bg_signature)

            // Example on a 1080 × 2340 px screen where 112 dp is 336 px and 440 dp is 1320 px:
            // width 744, maximum height 1020, and 744 < 1020, so the wall is 744 × 744.
            drawWidth = displayMetrics.widthPixels - dp(44) - dp(44) - dp(12) - dp(12)
            val maxHeight = displayMetrics.heightPixels - dp(440)
            drawHeight = maxHeight
            val width = drawWidth
            // keep the wall square
            if (width > maxHeight) {
                drawWidth = maxHeight
            } else {
                drawHeight = width
            }

            if (info?.userAvatarFile?.exists() == true) {
                // The avatar is loaded fresh, skipping both caches, and cropped to a circle;
                // without a file, the avatar view is hidden.
                Glide.with(this).load(info?.userAvatarFile).transform(CropCircleTransformation())
                    .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(R.drawable.ic_default_avatar))
                    .into(binding.ivAvatar)
                binding.ivAvatar.visibility = View.VISIBLE
            } else {
                binding.ivAvatar.visibility = View.GONE
            }
        } else {
            binding.ivAvatar.visibility = View.GONE
            binding.signatureLabel.visibility = View.GONE
            binding.tvUserName.visibility = View.GONE
            binding.signatureLine.visibility = View.GONE
            binding.signatureDecorEnd.visibility = View.GONE
            binding.signatureDecorStart.visibility = View.GONE
            binding.layoutSignatureFrame.background = null

            drawWidth = displayMetrics.widthPixels - dp(44) - dp(44) - dp(12) - dp(12)
            // With the signature off, the height is not squared against the width.
            drawHeight = displayMetrics.heightPixels - dp(380)
        }

        val wallParams = binding.layoutWall.layoutParams
        wallParams.width = drawWidth
        wallParams.height = drawHeight
        binding.layoutWall.layoutParams = wallParams

        val cardParams = binding.layoutCard.layoutParams
        cardParams.width = drawWidth + dp(24)
        binding.layoutCard.layoutParams = cardParams

        // A changed signature setting forces a new export once the card above is set, so the
        // video matches the screen.
        if (showSignature != signatureOn) {
            // On the first call from onCreate, showSignature is still false, so an enabled
            // signature forces an export here as well.
            showSignature = signatureOn
            // export the work again with the new signature setting
            checkStoragePermission(-1, null, true)
        }
    }

    /**
     * Saves on the calling IO thread, then completes, which runs requestShareInfo's completion
     * handler.
     */
    private fun persistArt(it: io.reactivex.ObservableEmitter<Unit>) {
        val d = DrawArtMigration.get()
        d.save(drawArt!!)
        it.onComplete()
    }

    // share images adapter
    inner class ShareChannelAdapter: RecyclerView.Adapter<ShareChannelViewHolder>() {

        // icon ids
        private val iconIds = intArrayOf(
            R.drawable.ic_share_whatsapp, R.drawable.ic_share_messenger, R.drawable.ic_share_instagram,
            R.drawable.ic_share_facebook, R.drawable.ic_share_snapchat, R.drawable.ic_share_twitter, R.drawable.ic_share_more)
        /**
         * Keeps only icons whose package is installed; the more icon has no package, so it is
         * always kept. Computed once, when the adapter is created.
         */
        private val channels: List<Int> = iconIds.filter {
            val appID = when(it) {
                R.drawable.ic_share_whatsapp -> "com.whatsapp"
                R.drawable.ic_share_messenger -> "com.facebook.orca"
                R.drawable.ic_share_instagram -> "com.instagram.android"
                R.drawable.ic_share_facebook -> "com.facebook.katana"
                R.drawable.ic_share_snapchat -> "com.snapchat.android"
                R.drawable.ic_share_twitter -> "com.twitter.android"
                else -> null
            }

            if (appID == null) return@filter true
            try {
                //Check if package exists or not. If not then code
                //in catch block will be called
                app.packageManager.getPackageInfo(appID, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                return@filter false
            }

            true
        }

        /**
         * Each remaining channel gets its own shadow colour; onBindViewHolder falls back to the
         * more icon's colour.
         */
        private val colorMap: Map<Int, Int> = channels.associate {
            it to when(it) {
                R.drawable.ic_share_whatsapp -> Color.parseColor("#407ED321")
                R.drawable.ic_share_messenger -> Color.parseColor("#40747CF5")
                R.drawable.ic_share_instagram -> Color.parseColor("#40D741F6")
                R.drawable.ic_share_facebook -> Color.parseColor("#404A90E2")
                R.drawable.ic_share_snapchat -> Color.parseColor("#40FCD728")
                R.drawable.ic_share_twitter -> Color.parseColor("#402AC7FF")
                else -> Color.parseColor("#40ECA45A")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareChannelViewHolder {
            val layoutInflate = LayoutInflater.from(parent.context)
            val view = layoutInflate.inflate(R.layout.item_share_channel, parent, false)
            return ShareChannelViewHolder(view)
        }

        override fun getItemCount(): Int {
            return channels.size
        }

        override fun onBindViewHolder(holder: ShareChannelViewHolder, position: Int) {
            // position indexes the filtered channel list, not the full icon array.
            holder.setIconRes(channels[position])
            holder.setShadowColor(colorMap[channels[position]] ?: Color.parseColor("#40ECA45A"))
        }
    }

    inner class ShareChannelViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * The root of item_share_channel must be a ShadowLayoutDaily, or this cast throws.
         */
        private val shadowLayout = itemView as ShadowLayoutDaily
        private val iconView: ImageView = itemView.findViewById(R.id.iconView)

        /**
         * The icon id doubles as the channel key that shareToChannel maps to a package.
         */
        private var boundIconId: Int = 0

        init {
            iconView.setOnClickListener(this)
        }

        fun setIconRes(iconId: Int) {
            boundIconId = iconId
            iconView.setImageResource(boundIconId)
        }

        fun setShadowColor(shadowColor: Int) {
            shadowLayout.setShadowColor(shadowColor)
        }

        override fun onClick(v: View?) {
            // Debounced taps are dropped; other taps start a type 0 export and share for this
            // channel.
            if (ClickDebouncer.isDuplicateTap()) {
                return
            }

            checkStoragePermission(0, boundIconId)
        }
    }

    companion object {
        /**
         * Keys are prefixed with the class name, e.g.
         * com.evrarel.jalnonor.activity.PaintingWallActivity.drawUnits, so they are unlikely to
         * clash with other KeyValueStore entries.
         */
        private val DRAW_UNITS_KEY = "${PaintingWallActivity::class.java.name}.drawUnits"
        private val DRAW_PATHS_KEY = "${PaintingWallActivity::class.java.name}.drawPaths"

        /** The keys under which the colour screen hands over the finished board. */
        fun getDrawUnitsKey(): String = DRAW_UNITS_KEY

        /**
         * Callers store an Array<Array<DrawUnit2>> under the units key and a List<ColorPath> under
         * the paths key before starting this activity.
         */
        fun getDrawPathsKey(): String = DRAW_PATHS_KEY
    }
}
