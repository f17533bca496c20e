/*
 * Shows one street of arts and lets the user open, favorite or share them. The street arrives
 * through KeyValueStore under "KEY_BASE_STREET", either as a Street, which is bound at once, or as
 * an id, which StreetFetcher loads before StreetLoadCallback binds it. Arts are sorted and paired
 * into rows for a horizontal list below a street view scaled to the screen width, with a progress
 * bar for correct units. RxBus draw events recompute the unit totals, save the street and may show
 * a completion dialog once per street id. The list's scroll offset is saved per street id and
 * restored after layout.
 */
package com.evrarel.jalnonor.activity

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import ads.interstitial.InterstitialAdRepo
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.LoadingActivity
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.adapter.StreetInfoAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.bean.StreetInfoEntity
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.network.entity.Street
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.widget.ArtLottieView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.core.KeyValueStore
import app.migration.DrawArtMigration
import app.ui.binding.DrawingScreenBinding
import app.dialog.ArtUnlockDialog
import app.dialog.CompleteDialog
import app.dialog.SubscribeDialog
import app.dialog.UnlockStreetDialogFragment
import com.hwangjr.rxbus.RxBus
import app.art.StreetFetcher
import network.StickerCallback
import network.myart.PaidSubChangedEvent
import util.ViewUtils
import app.util2.ClickDebouncer
import util.RewardConfig
import app.util2.RxImages
import app.util2.StorageHelper
import app.util2.getAppComponent
import app.util2.bundleOf

class StreetActivity: LoadingActivity(), View.OnClickListener {

    /**
     * Inflated in onCreate only after readStreetCache has found a street or an id.
     */
    private lateinit var binding: DrawingScreenBinding
    /**
     * Set by onResume and cleared by onPause; list taps are ignored through isScreenResumed while
     * it is false.
     */
    private var resumed = false
    private var street: Street? = null
    private var streetId: String? = null
    private var completeShown = false
    /**
     * Street height scaled to the screen width; stays 0 until bindStreetView runs, and
     * postLayoutScroll does nothing while it is 0.
     */
    private var scaledHeight = 0
    private var adapterHeight = 0
    private var infoAdapter: StreetInfoAdapter? = null
    /**
     * Running total of horizontal dx from the list's scroll listener, saved to prefs on every
     * scroll.
     */
    private var scrollOffset = 0
    /**
     * Offset read from prefs in onCreate; postLayoutScroll applies it once and then zeroes it.
     */
    private var initialScrollOffset =0
    private var screenWidth = 0
    /**
     * Street arts in sortArts order; onDrawChanged maps an art's position here to row i / 2 in
     * infos.
     */
    private val arts = mutableListOf<StreetArt>()
    private val infos = mutableListOf<StreetInfoEntity>()
    private var fetcher: StreetFetcher? = null
    private var progressBackground: Drawable? = null
    /**
     * Kept so the next loadBackground can clear it before starting a new request.
     */
    private var bgTarget: SimpleTarget<Bitmap>? = null

    companion object

    private fun showGuideFragment() {
        val dialog = UnlockStreetDialogFragment()
        dialog.showFragment(supportFragmentManager, "street_guide_fragment")
    }

    /**
     * Needs a "#RRGGBB" color: the track color is made by inserting 33 after '#', so "#ffffff"
     * becomes "#33ffffff", the same color at 0x33 alpha.
     */
    private fun createProgressDrawable(color: String): Drawable {
        val mainColor = Color.parseColor(color)
        // Same color with 0x33 alpha for the track
        val secondarycolor = Color.parseColor(
            color.replace(
                "#",
                "#33"
            )
        )
        val initialDrawable = GradientDrawable()
        initialDrawable.cornerRadius = ViewUtils.dp(2).toFloat()
        initialDrawable.setColor(mainColor)

        // Gravity 3 (Gravity.LEFT) with orientation 1 (ClipDrawable.HORIZONTAL) clips the rounded
        // fill from the left in proportion to the drawable level.
        val processDrawable = ClipDrawable(initialDrawable, 3, 1)

        val background = GradientDrawable()
        background.setColor(secondarycolor)
        background.cornerRadius = ViewUtils.dp(2).toFloat()

        // One ClipDrawable serves both the secondary and the main progress layer; updateProgress
        // sets both values to rightUnit, so they always agree.
        val progressLayers = arrayOf<Drawable>(background, processDrawable, processDrawable)
        val layerDrawable = LayerDrawable(progressLayers).apply {
            setId(0, android.R.id.background)
            setId(1, android.R.id.secondaryProgress)
            setId(2, android.R.id.progress)
        }

        return LayerDrawable(progressLayers)
    }

    /**
     * Sorts by index ascending, then by mapx ascending for equal indexes. For index 2 against 1
     * the offset is 1, so the comparator returns 1 and the index-1 art comes first.
     */
    private fun sortArts(data: MutableList<StreetArt>) {
        data.sortWith { a1, a2 ->
            val offset = a1.index - a2.index
            if (offset == 0) {
                return@sortWith a1.mapx - a2.mapx
            }

            return@sortWith if (offset < 0) -1 else 1
        }
    }
    /**
     * Does nothing when fetcher is null, which happens when only a Street, with no id, was handed
     * in; results arrive in StreetLoadCallback.
     */
    private fun loadStreet() {
        showLoading {
            fetcher?.execute(StreetLoadCallback(this))
        }
    }
    /**
     * Stores the art under "KEY_BASE_ART" before any branch, so each screen or dialog opened below
     * can read it. Checks run in a fixed order: a finished art opens the wall screen whatever the
     * plan; a "subscription" art shows the subscribe dialog to non-subscribers; a locked
     * "advanced" art shows the unlock dialog; free users pass through the interstitial;
     * subscribers go straight to painting.
     */
    private fun openStreet(art: StreetArt) {
        if (art.drawArt == null) {
            art.refreshDrawArt()
        }
        KeyValueStore.getInstance().put("KEY_BASE_ART", art)
        // Relies on refreshDrawArt having set drawArt when it was null.
        if (art.drawArt!!.drawCompleted) {
            startActivity(Intent(this, PaintingWallActivity::class.java))
            return
        }
        if (art.type == "subscription" && !BillingManager.get().isPaidSubscriber) {
            // The title is stored before the dialog opens so SubscribeDialog can read it.
            KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.feature_locked))
            SubscribeDialog().showFragment(supportFragmentManager, "unlock-advanced")
            return
        }
        if (art.type == "advanced" && !art.drawArt!!.unlocked && !BillingManager.get().isPaidSubscriber) {
            ArtUnlockDialog().showFragment(supportFragmentManager, "unlock-advanced")
            return
        }
        if (!BillingManager.get().isPaidSubscriber) {
            if (!isFinishing) {
                val ad = InterstitialAdRepo.getInstance()
                if (ad.isAdReady()) {
                    // Painting opens only from the ad's completion callback.
                    ad.showAd(this) {
                        startActivity(Intent(this, ColorPaintActivity::class.java))
                    }
                } else {
                    // With no ad ready, a load starts for a later open and painting opens at once,
                    // without waiting.
                    ad.loadAd(this)
                    startActivity(Intent(this, ColorPaintActivity::class.java))
                }
            }
            return
        }
        startActivity(Intent(this, ColorPaintActivity::class.java))
    }
    /**
     * The art's image is loaded first and nothing else happens unless it succeeds; a load error
     * only shows a retry toast. A long press toggles the favorite, saves it, notifies listeners
     * and hands the new state to longClick; a normal tap goes on to openStreet.
     */
    private fun openArt(art: StreetArt, isLong: Boolean = false, longClick: ((Boolean) -> Unit)? = null) {
        RxImages.loadBitmapAsync(this, art.imageUrl, success = {
            if (isLong) {
                if (art.drawArt == null) {
                    art.refreshDrawArt()
                }
                val drawArt = art.drawArt!!
                drawArt.isFavorite = !drawArt.isFavorite
                // The timestamp is updated on both adding and removing a favorite.
                drawArt.favoriteUpdateDate = System.currentTimeMillis()
                DrawArtMigration.getInstance().save(drawArt)
                drawArt.notifyDrawFavorite()
                if (drawArt.isFavorite) {
                    // Analytics are logged only when the art becomes a favorite, not when it is
                    // removed.
                    getAppComponent()
                        .logEvent("collect", bundleOf("name" to art.id.orEmpty(), "type" to "5"))
                        .logEventStub("classify_finish", bundleOf("name" to art.id.orEmpty(), "type" to "5"))
                }
                longClick?.invoke(drawArt.isFavorite)
            } else {
                openStreet(art)
            }
        }, error = {
            showToast(R.string.network_error_retry)
        })
    }

    private fun loadBackground(from: String) {
        // Clearing the old target stops a late bitmap from an earlier URL from replacing the new
        // one.
        bgTarget?.let { Glide.with(this).clear(it) }
        bgTarget = Glide.with(this)
            .asBitmap().load(from)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    binding.previewImage.scaleType = ImageView.ScaleType.FIT_XY
                    binding.previewImage.setImageBitmap(resource)
                    val drawable = binding.previewImage.drawable
                    if (drawable is BitmapDrawable) {
                        // Clearing all paint flags turns off bitmap filtering, so the FIT_XY
                        // stretch is drawn without smoothing.
                        drawable.paint?.flags = 0
                    }
                }

                override fun onLoadFailed(drawable: Drawable?) {
                    super.onLoadFailed(drawable)
                }
            })
    }
    /**
     * Reads street with !!, so it runs only after a street is set. Long unit counts are narrowed
     * to Int for the ProgressBar: rightUnit 30 of totalUnit 120 fills a quarter of the bar.
     */
    private fun updateProgress() {
        if (progressBackground == null) {
            progressBackground = createProgressDrawable("#ffffff")
            binding.progressBar.progressDrawable = progressBackground
        }
        val r = street!!
        val rightUnit = r.rightUnit.toInt()
        val totalUnit = r.totalUnit.toInt()
        val ps = r.progressStr
        binding.titleText.text = (ps + "%")
        binding.progressBar.max = totalUnit
        binding.progressBar.progress = rightUnit
        binding.progressBar.secondaryProgress = rightUnit
    }

    /**
     * Loading ends in finish: on error it waits out the minimum loading time measured from
     * getStartAt, then shows the empty view if no arts are bound, or just hides the overlay.
     */
    inner class StreetLoadCallback(private val activity: StreetActivity) : StickerCallback {
        override fun start() {

        }

        override fun error(error: HttpError) {

        }

        override fun finish(error: HttpError?) {
            if (error != null) {
                RxImages.runAfterMinDelay(activity.getStartAt()) {
                    if (activity.arts.size == 0) {
                        activity.stopAnimation()
                        activity.showEmptyView()
                    } else {
                        activity.hideLoading(null, {}, null)
                    }
                }
            } else {
                activity.hideLoading(null, {}, null)
            }
        }

        /**
         * Rebuilds arts and infos from the fetched street, binds the views, pushes the rows to the
         * adapter and then reapplies the post-layout sizing and scroll.
         */
        override fun success() {
            activity.street = activity.fetcher!!.getValue() as Street
            activity.bindStreetData()
            activity.bindStreetView()
            activity.infoAdapter?.setNewData(activity.infos)
            activity.postLayoutScroll()
        }
    }
    /**
     * scaledHeight keeps the street's aspect ratio at screen width; width 750, height 1500 on a
     * 1080 px screen gives 1080 * 1500 / 750 = 2160. Multiplying before dividing limits integer
     * truncation.
     */
    private fun bindStreetView() {
        updateProgress()
        scaledHeight = screenWidth * street!!.height / street!!.width
        binding.streetView.layoutParams?.height = scaledHeight
        binding.previewImage.layoutParams?.height = scaledHeight
        loadBackground(street?.bgUrl ?: "")
        // A null or empty bgColor falls back to white.
        binding.revealLayout.setBackgroundColor(Color.parseColor(street!!.bgColor?.takeIf { it.isNotEmpty() } ?: "#FFFFFF"))
        binding.streetView.setStreet(street!!, screenWidth,this)
    }
    /**
     * Change animations are turned off so refreshNotifyItemChanged redraws a row in place. Padding
     * views are added as header and footer, and every scroll stores the running offset under
     * "<id>_STREET_SCROLL_OFFSET", with "defult" standing in for a missing street.
     */
    private fun setupInfoList() {
        binding.colorList.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        (binding.colorList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        infoAdapter = StreetInfoAdapter(object : StreetInfoAdapter.OnStreetClickListener {
            override fun onStreetSelected(art: StreetArt) {
                if (!isScreenResumed) {
                    return
                }
                openArt(art)
            }

            override fun onStreetLongPressed(art: StreetArt, view: ArtLottieView) {
                if (!isScreenResumed) {
                    return
                }
                openArt(art, true) {
                    view.animateFavorite(it)
                }
            }
        })
        infoAdapter?.addHeaderView(layoutInflater.inflate(R.layout.layout_street_list_pading, null), -1, RecyclerView.HORIZONTAL)
        infoAdapter?.addFooterView(layoutInflater.inflate(R.layout.layout_street_list_pading, null), -1, RecyclerView.HORIZONTAL)
        infoAdapter?.setNewData(infos)
        binding.colorList.adapter = infoAdapter
        binding.colorList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollOffset += dx
                StorageHelper.putPref(ViewUtils.application(this), "${street?.id ?: "defult"}_STREET_SCROLL_OFFSET", scrollOffset)
            }
        })
    }

    private fun setClickListeners() {
        binding.undoButton.setOnClickListener(this)
        binding.redoButton.setOnClickListener(this)
    }

    /**
     * Waits until viewBg is laid out, then gives the list whatever height the street view leaves:
     * 2400 - 2160 = 240. It runs in onCreate and again after a fetch; the first call returns early
     * while scaledHeight is 0, which keeps initialScrollOffset for the later call.
     */
    private fun postLayoutScroll() {
        ViewUtils.runWhenLaidOut(binding.viewBg) {
            if (scaledHeight == 0) {
                return@runWhenLaidOut
            }
            adapterHeight = binding.viewBg.height - scaledHeight
            infoAdapter?.setMaxHeight(adapterHeight)
            infoAdapter?.notifyDataSetChanged()
            if (initialScrollOffset!= 0) {
                // The scroll listener adds the consumed dx to scrollOffset, which starts at 0, so
                // the saved total carries on from the restored position.
                binding.colorList.scrollBy(initialScrollOffset, 0)
                initialScrollOffset = 0
            }
        }
    }


    /**
     * Two guards: completeShown stops repeats in this session while a dialog is pending or open,
     * and the per-street pref stops repeats across launches. The pref is cleared only once the
     * dialog is actually shown after layout.
     */
    private fun showCompleteIfNeeded() {
        val showComplete = StorageHelper.getBooleanPref(ViewUtils.application(this),"${street?.id ?: "defult"}_STREET_SHOW_COMPLETE", true)
        if (!completeShown && showComplete) {
            ViewUtils.runWhenLaidOut(binding.tvTitle) {
                val dialog = CompleteDialog()
                dialog.setDismissListener { completeShown = false }
                dialog.showFragment(supportFragmentManager, "street_complete_fragment")
                StorageHelper.putPref(ViewUtils.application(this),"${street?.id ?: "defult"}_STREET_SHOW_COMPLETE", false)
            }
            completeShown = true
        }
    }

    /**
     * Runs the fetch again under the loading overlay.
     */
    override fun onCloseRequested() {
        loadStreet()
    }

    /**
     * The undo button is debounced and goes back; the redo button logs level_share and hands the
     * street on under "KEY_BASE_STREET".
     */
    override fun onClick(v: View) {
        if (v == binding.undoButton) {
            if (ClickDebouncer.isDuplicateTap()) {
                return
            }
            onBackPressed()
        } else if (v == binding.redoButton) {
            getAppComponent().logEvent("level_share", null).logEventStub("level_share", null)
            // With no correct units yet, the guide dialog is shown instead.
            if (street!!.rightUnit == 0L) {
                showGuideFragment()
                return
            }
            if (!street!!.hasShared) {
                // Rewards are filled in only while still 0, so values set earlier are kept.
                if (street!!.shareRewardBrush == 0){
                    street!!.shareRewardBrush = RewardConfig.instance.brushReward()
                }
                if (street!!.shareRewardBucket == 0) {
                    street!!.shareRewardBucket = RewardConfig.instance.bucketReward()
                }
            }
            KeyValueStore.getInstance().put("KEY_BASE_STREET", street!!)
            startActivity(Intent(this, PaintingStreetActivity::class.java))
        }
    }

    /**
     * Removing the entry consumes it, so the handoff is read only once. A Street sets both fields;
     * a String gives only an id to fetch; anything else leaves both empty and closes the screen.
     */
    private fun readStreetCache() {
        val obj = KeyValueStore.getInstance().map.remove("KEY_BASE_STREET")
        when (obj) {
            is Street -> {
                street = obj
                streetId = obj.id
            }
            is String -> {
                streetId = obj
            }
        }
        if (street == null && streetId.isNullOrEmpty()) {
            finish()
            return
        }
    }

    /**
     * Returns early while no street is set, as in onCreate before a fetch. ratio is height over
     * width, so a 300 x 600 art gets 2.0.
     */
    private fun bindStreetData() {
        val st = street ?: return
        arts.clear()
        val aa = st.arts

        aa?.forEach { a ->
            a.ratio = a.height.toFloat() / a.width
            arts.add(a)
        }
        sortArts(arts)

        infos.clear()
        // Each list item holds two arts
        (0..arts.size step 2).forEach {
            // The range is inclusive: with 5 arts it visits 0, 2 and 4, giving rows (0,1), (2,3)
            // and (4); with 4 arts the pass at 4 adds nothing.
            val art = StreetInfoEntity()
            if (it < arts.size) {
                art.addStreetArt(arts[it])
            }

            if (it + 1 < arts.size) {
                art.addStreetArt(arts[it + 1])
            }

            // Empty rows from the last inclusive step are dropped.
            if (!art.streets.isNullOrEmpty()) infos.add(art)

        }
        // The level number shown is one-based.
        binding.tvTitle.text = getString(R.string.level) + getString(R.string.street_progress, st.index + 1)
    }
    /**
     * Registers on RxBus before anything else. The fetcher exists only when an id is known, and
     * the saved offset is read with the streetId key, which matches street.id when a Street was
     * handed in. Then a Street is bound directly, or a fetch starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
        readStreetCache()
        // readStreetCache has already called finish here; returning avoids touching binding, which
        // was never inflated.
        if (street == null && streetId.isNullOrEmpty()) {
            return
        }
        if (streetId?.length ?: 0 > 0) {
            fetcher = StreetFetcher(bindUntilDestroy(), streetId!!)
        }
        binding = DrawingScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        screenWidth = resources.displayMetrics.widthPixels
        initialScrollOffset = StorageHelper.getIntPref(ViewUtils.application(this),"${streetId ?: "defult"}_STREET_SCROLL_OFFSET", 0)
        bindStreetData()
        setClickListeners()
        initViews()
        setupInfoList()
        binding.previewImage.scaleType = ImageView.ScaleType.FIT_CENTER
        if (street != null) {
            bindStreetView()
        } else {
            loadStreet()
        }
        postLayoutScroll()
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    @Subscribe(tags = [Tag("draw-changed")], thread = EventThread.MAIN_THREAD)
    fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
        // Arts are matched by id against the event art's uuid; events for arts outside this street
        // are ignored.
        val i = arts.indexOfFirst { it.id == event.art.uuid }
        if (i < 0) {
            return
        }
        arts[i].drawArt = event.art
        // Each row holds two sorted arts, so art i sits in row i / 2.
        val index = i / 2
        infoAdapter?.refreshNotifyItemChanged(index)
        // Totals are rebuilt from every art, with a missing drawArt counting 0, then saved on the
        // street.
        var totalUnit = 0L
        var rightUnit = 0L
        for (art in arts) {
            totalUnit += art.drawArt?.totalUnit ?: 0L
            rightUnit += art.drawArt?.rightUnit ?: 0L
        }
        val r =  street
        if (r != null) {
            r.rightUnit = rightUnit
            r.totalUnit = totalUnit
            DrawArtMigration.getInstance().save(r)
        }
        updateProgress()
        binding.streetView.refreshArt(arts[i])
        street?.let {
            // When both sums are 0 this check also passes.
            if (rightUnit >= totalUnit) {
                showCompleteIfNeeded()
            }
            it.uploadDrawPath(null)
        }
    }

    @Subscribe(tags = [Tag("PAID_SUB_CHANGED")], thread = EventThread.MAIN_THREAD)
    fun onPaidSubChanged(ev: PaidSubChangedEvent) {
        // Subscription changes alter lock states, so every row is rebound.
        infoAdapter?.notifyDataSetChanged()
    }
    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        street?.let {
            val index = (it.index + 1).toString()
            // Logs the one-based level number on each resume.
            it.getAppComponent().logEvent("level_pv", it.bundleOf("number" to index)).logEventStub("level_pv", it.bundleOf("number" to index))
        }
    }
    val isScreenResumed: Boolean
        get() = resumed

    @Subscribe(tags = [Tag("street-unit-changed")], thread = EventThread.MAIN_THREAD)
    fun onDrawChanged(event: Street.StreetUnitChangedEvent) {
        street?.refresh()
        updateProgress()
    }
}
