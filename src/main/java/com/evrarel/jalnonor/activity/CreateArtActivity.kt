/*
 * Runs a pixel-art editing screen. It takes an art record handed over through KeyValueStore and
 * builds a grid of DrawUnit on an IO thread, either from a Glide-decoded cache bitmap or from an
 * empty matrix, then gives that grid and a PixelEditor to the drawing board view. Tool buttons,
 * the swatch list, the color picker and the straw all write into the shared colorMod, which must
 * be pushed to the board after each change. Stickers loaded through Glide sit on a StickerView
 * that follows the board's pan and zoom through BoardCallback. Progress is saved on pause and from
 * a crash handler installed in onResume, and openStickerPanel hands the art and board state on to
 * PaintingWorkActivity through KeyValueStore.
 */
package com.evrarel.jalnonor.activity

import jalnonor.ui.ColorSwatchAdapter
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.LoadingActivity
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.animation.BoardCallback
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.ads.banner.BannerAdView
import com.evrarel.jalnonor.bean.ColorPaint
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.drawboard.BoardPainter
import com.evrarel.jalnonor.drawboard.PixelEditor
import com.evrarel.jalnonor.network.entity.WorkArt
import com.evrarel.jalnonor.widget.colorpicker.ColorPickerView
import com.evrarel.jalnonor.widget.slidingup.SlidingUpPanelLayout
import com.evrarel.jalnonor.widget.staw.StrawView
import com.evrarel.jalnonor.widget.sticker.StickerView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.ui.binding.StickerBoardBinding
import app.dialog.SubscribeDialog
import app.dialog.createFromResources
import network.myart.PaidSubChangedEvent
import common.contextOf
import ext.dp
import ext.recycleSafely
import app.art.StickersFetcher
import app.gallery.ElementTabFragment
import fragment.StatusBarStyleHost
import app.gallery.StickerElementFragment
import ads.interstitial.InterstitialAdRepo
import java.io.FileOutputStream
import model.ColorMod
import model.DrawUnit
import model.isEmptyPath
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import app.migration.DrawArtMigration
import ads.reward.RewardAdRepo
import sticker.DrawableSticker
import sticker.Sticker
import sticker.StickerOperationListener
import app.core.KeyValueStore
import app.util2.ClickDebouncer
import app.gallery.OnArtSelectedListener
import app.gallery.StickerPicker
import app.util2.getAppComponent
import app.util2.isRtlLayout
import app.util2.setLightStatusBar
import app.util2.setTransparentBars

class CreateArtActivity : LoadingActivity(), View.OnClickListener, ColorSwatchAdapter.OnSwatchListener,
    BoardCallback, StatusBarStyleHost, StickerPicker, OnArtSelectedListener {

    /**
     * Art record from the intent's WorkArt. When it is null, onCreate returns before wiring any
     * views or ads.
     */
    private var drawArt: DrawArt? = null
    /**
     * Absolute path of the art's cached PNG, set only when hasDrawCache is true. When non-empty,
     * buildUnits decodes this file instead of starting from an empty matrix.
     */
    private var drawCachePath: String? = null
    /**
     * Side length of the grid. It defaults to 50, is replaced by WorkArt.size, and is passed to
     * the tab fragments and to PixelEditor.createEmptyMatrix.
     */
    private var boardSize = 50
    private var tagsPageViewed = false
    private var destroyed = true
    /**
     * Taken from WorkArt.id, with an empty string when that is null. It is passed to each tab
     * fragment under "now-uuid".
     */
    private var artUuid = ""
    /**
     * Object removed from KeyValueStore under KEY_BASE_ART. openStickerPanel puts it back under
     * the same key before starting the next activity.
     */
    private var artData: Any? = null
    private var isMyArt = false
    /**
     * Palette shared with colorAdapter through refreshColorList. buildUnits fills it from
     * PRESET_COLORS whenever it is null or empty, and onNewIntent clears it so that refill happens
     * again.
     */
    private var colorList: ArrayList<ColorPaint>? = null
    private lateinit var binding: StickerBoardBinding
    /**
     * Created by loadBoardIfNeeded on the IO thread during loading. Until then it is null, which
     * is why many callers check it first.
     */
    private var pixelEditor: PixelEditor? = null
    private var tabPagerAdapter: FragmentPagerItemAdapter? = null
    private var fragmentItemList: FragmentPagerItems? = null
    /**
     * Mode saved by openTagsPanel while drawing is switched off. collapsePanel restores it and
     * clears it.
     */
    private var previousColorMod: ColorMod? = null
    /**
     * Current tool and color used by the board. Several methods replace this object instead of
     * changing it, so each change is followed by setColorMod on the board.
     */
    private var colorMod = ColorMod()
    private var startTimeMillis = 0L
    /**
     * Start of the current timed editing span. Zero means no timing, because there is no art or
     * the art is completed, and saveProgress then skips saving.
     */
    private var editStartTime = 0L
    /**
     * Handler that was in place before onResume. onPause restores it, and the crash path forwards
     * to it once the save is done.
     */
    private lateinit var mDefaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler
    private var stickerView: StickerView? = null
    /**
     * Records whether the board was zoomed when a panel change began. The end of that change calls
     * fitToScreen once and then clears the flag.
     */
    private var panelExpanded = false
    /**
     * Moved forward by onUnitsFilled at most once every 4000 ms.
     */
    private var lastToastTime = 0L
    private var adBanner: BannerAdView? = null
    /**
     * Palette index chosen by buildUnits, and -1 until then. The load subscriber uses it as the
     * initial swatch selection.
     */
    private var selectedColorIndex = -1
    private var colorAdapter: ColorSwatchAdapter? = null
    /**
     * Holds one StickersFetcher per tag so that repeated getAdHolder calls share a single
     * instance.
     */
    private val fragmentCache = mutableMapOf<String, StickersFetcher>()
    /**
     * Makes sure create_draw_changecolor is logged only once per activity instance.
     */
    private var colorChanging = false

    /**
     * Gives every StickerOperationListener callback an empty body, so StickerView has a listener
     * but nothing in the activity reacts to sticker events.
     */
    class NoOpStickerListener : StickerOperationListener {
        override fun onAdd(sticker: Sticker) {}
        override fun onSelect(sticker: Sticker) {}
        override fun onDelete(sticker: Sticker) {}
        override fun onDragEnd(sticker: Sticker) {}
        override fun onTouchDown(sticker: Sticker) {}
        override fun onZoomEnd(sticker: Sticker) {}
        override fun onFlip(sticker: Sticker) {}
        override fun onDoubleTap(sticker: Sticker) {}
        override fun onMove(sticker: Sticker) {}
        override fun onRotate(sticker: Sticker) {}
    }

    /**
     * RxBus registration comes first and is undone in onDestroy. readIntentArt may call finish,
     * but the layout is still inflated, so the lateinit binding exists for any later lifecycle
     * callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        RxBus.get().register(this)
        readIntentArt()
        destroyed = false
        
        // 使用ViewBinding初始化界面
        binding = StickerBoardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing drawArt means readIntentArt found no usable art. Nothing is wired, timed or
        // advertised in that case.
        if (drawArt == null) return
        setupListeners()
        startTimeMillis = System.currentTimeMillis()

        adBanner = BannerAdView(this)
        // The banner is added to the container only after it reports a loaded ad, and it replaces
        // whatever the container held before.
        adBanner!!.setBlockAdLoadedListener {
            binding.adContainer.removeAllViews()
            binding.adContainer.addView(adBanner)
        }

        // The banner object is always created, but it and the interstitial are loaded only for
        // non-subscribers.
        if (!BillingManager.get().isPaidSubscriber) {
            InterstitialAdRepo.getInstance().loadAd(this)
            adBanner?.loadAd()
        }

        getAppComponent().logEvent("create_draw_pv", null).logEventStub("create_draw_pv", null)
    }

    /**
     * Clears the reward-ad callbacks and undoes the RxBus registration made in onCreate, so
     * PAID_SUB_CHANGED is no longer delivered to this instance.
     */
    override fun onDestroy() {
        destroyed = true
        Log.e("adShowReward", "onDestroy removeAllCallback")
        RewardAdRepo.getInstance().clearCallbacks()
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("PAID_SUB_CHANGED")])
    fun onPaidSubChanged(event: PaidSubChangedEvent) {
        val paidSub = BillingManager.get().isPaidSubscriber
        if (paidSub) {
            binding.vipBadge?.visibility = View.GONE
        } else {
            binding.vipBadge?.visibility = View.VISIBLE
        }
    }

    /**
     * Reloads a new art into the same instance. The palette is cleared so buildUnits refills it,
     * and pixelEditor is dropped so loadBoardIfNeeded builds a fresh one. Then the grid is rebuilt
     * on the IO thread just as in the first load.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readIntentArt()
        updateStartTime()

        colorList?.clear()
        pixelEditor = null
        loadUnitsAsync()
        startTimeMillis = System.currentTimeMillis()
    }

    /**
     * Starts a background save of the board, then puts back the crash handler that onResume
     * replaced.
     */
    override fun onPause() {
        super.onPause()
        saveProgress()
        Thread.setDefaultUncaughtExceptionHandler(mDefaultUncaughtExceptionHandler)
    }

    /**
     * Because onPause restores the saved handler, each resume captures the original handler rather
     * than the wrapper. A crash therefore first saves progress and then reaches that original
     * handler.
     */
    override fun onResume() {
        super.onResume()
        updateStartTime()

        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> onUncaughtException(t, e) }
    }

    override fun onBackPressed() {
        // The condition is true when stickerView is null or holds no stickers, so the screen exits
        // directly. Otherwise the pending stickers are merged first and the exit runs in the apply
        // callback.
        if (stickerView?.isEmpty() != false) {
            onExitRequested()
        } else {
            stickerView?.applyStickers { onBackAfterSticker(this) }
        }
    }

    /**
     * The adapter starts with an empty item list. This must run before setupTabs, which adds to
     * fragmentItemList through a non-null assertion.
     */
    private fun initPager() {
        fragmentItemList = FragmentPagerItems(this)
        tabPagerAdapter = FragmentPagerItemAdapter(supportFragmentManager, fragmentItemList!!)
        binding.viewPager.adapter = tabPagerAdapter
    }

    /**
     * Runs on the IO thread from loadUnitsAsync, so the blocking Glide call is allowed here.
     * loadBoardIfNeeded runs first so pixelEditor is non-null when the units are built. After the
     * units, it makes sure a palette exists and selects its default swatch.
     */
    private fun buildUnits(): Array<Array<DrawUnit>>? {
        val boardUnitsData: IntArray
        loadBoardIfNeeded()
        if (drawCachePath?.isNotEmpty() == true) {
            val futureTarget = Glide.with(this)
                .asBitmap()
                .load(drawCachePath)
                .submit()
            // get() blocks until Glide has decoded the cache file. clear then releases the bitmap
            // back to Glide, after its pixels have been copied into the IntArray.
            boardUnitsData = BoardPainter.readBitmapPixels(futureTarget.get()!!)
            Glide.with(this)
                .clear(futureTarget)
        } else {
            boardUnitsData = PixelEditor.createEmptyMatrix(boardSize)
        }

        val boardList = ArrayList<Int>()
        @Suppress("UNCHECKED_CAST") val units = pixelEditor!!.buildUnits(boardUnitsData, boardSize, boardList) as Array<Array<DrawUnit>>
        if (colorList == null || colorList!!.size <= 0) {
            // Each hex string is parsed with Color.parseColor and turned into a ColorPaint, in
            // array order.
            colorList = PixelEditor.toColorPaints((PRESET_COLORS as? Array<String>)?.map { Color.parseColor(it) } ?: emptyList())
        }
        val index = PixelEditor.defaultColorIndex(colorList!!)
        // An index outside the palette leaves colorMod and selectedColorIndex as they were.
        if (index in 0..colorList!!.lastIndex) {
            // Mode indices are one-based, while palette positions are zero-based. For example,
            // default position 4 is stored in colorMod as index 5, and selectedColorIndex becomes
            // 4.
            colorMod.update(colorList!![index].color, index + 1)
            selectedColorIndex = index
        }
        return units
    }

    /**
     * A non-empty saved drawPath always replaces the editor with one built from its color paths.
     * With no saved path, an existing editor is kept, and an empty one is created only when none
     * exists.
     */
    private fun loadBoardIfNeeded() {
        val drawPath = drawArt!!.drawPath
        if (drawPath != null && drawPath.isNotEmpty()) {
            val colorPaths = DrawArt.getColorPathsFromByteArray(drawPath)
            pixelEditor = PixelEditor(colorPaths)
        }
        if (pixelEditor == null) {
            pixelEditor = PixelEditor(arrayListOf())
        }
    }

    private fun readIntentArt() {
        // remove() consumes each handoff value, so a second read sees only values that were put
        // again in the meantime.
        artData = KeyValueStore.get().map.remove("KEY_BASE_ART")
        isMyArt = KeyValueStore.get().map.remove("KEY_BASE_ART_BY_MY") as? Boolean ?: false

        // finish() does not stop this method or onCreate. onCreate therefore checks drawArt again
        // after this call returns.
        if (artData == null) {
            finish()
            return
        }

        (artData as? WorkArt)?.let { workArt ->
            if (workArt.drawArt == null) {
                workArt.refreshDrawArt()
            }

            drawArt = workArt.drawArt
            workArt.drawArt?.let {
                if (it.hasDrawCache) {
                    drawCachePath = workArt.drawArt!!.drawCacheFile.absolutePath
                }
            }
            boardSize = workArt.size
            artUuid = workArt.id ?: ""
        }
        // isNullOrBlank is also true when drawArt itself is null, so art without a uuid closes the
        // screen.
        if (drawArt?.uuid.isNullOrBlank()) {
            finish()
        }
    }

    companion object {
        private val TAG = CreateArtActivity::class.java.simpleName

        /**
         * This array and TAB_FRAGMENTS_CLASSES are read in parallel: title i goes with fragment
         * class i. setupTabs loops over the title indices, so both arrays need the same length.
         */
        private val TAB_TITLE_IDS = arrayOf(
            com.evrarel.jalnonor.R.string.stickers,
            com.evrarel.jalnonor.R.string.Patterns
        )
        private val TAB_FRAGMENTS_CLASSES = arrayOf(
            StickerElementFragment::class.java,
            ElementTabFragment::class.java
        )
        /**
         * 33 hex strings, parsed in order by buildUnits into the default palette whenever
         * colorList is empty.
         */
        private val PRESET_COLORS = arrayOf(
            "#000000", "#808080", "#FFFFFF", "#F874A5", "#D9578D",
            "#B9417E", "#FBA1A1", "#E97B86", "#CE5F72", "#FBC89B",
            "#E79678", "#C96E6C", "#FEECAA", "#EDC882", "#D3A166",
            "#E7F8C2", "#BFD998", "#98B877", "#C7F9ED", "#9BDDCF",
            "#77BDB2", "#8FF8FC", "#6CD5E8", "#51ACC9", "#85CCFA",
            "#669BE1", "#4E75C4", "#DCB5EA", "#B18ACB", "#8A6AAB",
            "#F3C6E7", "#D99BCA", "#BA7CAF"
        )
    }

    /**
     * Each tab's fragment receives its title text as "tag", the board size, and the art uuid. The
     * adapter is notified only after all tabs are added, and then the indicator is bound to the
     * pager.
     */
    private fun setupTabs() {
        for (i in TAB_TITLE_IDS.indices) {
            fragmentItemList!!.add(
                FragmentPagerItem.of(
                    getString(TAB_TITLE_IDS[i]), TAB_FRAGMENTS_CLASSES[i], Bundle().apply {
                        putString("tag", getString(TAB_TITLE_IDS[i]))
                        putInt("size", boardSize)
                        putString("now-uuid", artUuid)
                    }
                )
            )
        }
        tabPagerAdapter?.notifyDataSetChanged()
        binding.tabIndicator?.setViewPager(binding.viewPager!!)
    }

    /**
     * Caches one fetcher per tag. The transformer passed on the first call for a tag is the one
     * kept, and later calls with the same tag return that same instance and ignore their own
     * transformer.
     */
    fun getAdHolder(bindTransformer: ObservableTransformer<Any, Any>, tag: String): StickersFetcher {
        return fragmentCache[tag] ?: StickersFetcher(bindTransformer, tag).also {
            fragmentCache[tag] = it
        }
    }

    /**
     * Wires every view first and ends with initPager, setupTabs and loadUnitsAsync. Loading starts
     * last because its main-thread subscriber touches the recycler view and the drawing board
     * configured here.
     */
    private fun setupListeners() {
        stickerView = binding.stickerView
        binding.btnRestart?.setOnClickListener { onRestartClick(this, it) }
        // A long press on restart only exits the board preview.
        binding.btnRestart?.setOnLongClickListener { onBoardLongClick(this, it) }
        binding.btnBack?.setOnClickListener { onBackClick(this, it) }
        // The done button goes through onStrawReset, which merges stickers and then opens
        // PaintingWorkActivity.
        binding.btnDone?.setOnClickListener { onStrawReset(this, it) }

        // refreshColorList later casts this layout manager to LinearLayoutManager, so it must be
        // set before the first load finishes.
        binding.colorRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        if (BillingManager.get().isPaidSubscriber) {
            binding.vipBadge.visibility = View.GONE
        } else {
            binding.vipBadge.visibility = View.VISIBLE
        }
        binding.btnBrush.setOnClickListener(this)
        binding.btnBucket.setOnClickListener(this)
        binding.btnEraser.setOnClickListener(this)
        binding.btnPen.setOnClickListener(this)
        binding.btnMove.setOnClickListener(this)
        binding.btnTags.setOnClickListener(this)
        binding.btnCloseTags.setOnClickListener(this)
        // Mirrors the close icon in right-to-left layouts.
        if (contextOf(this).isRtlLayout()) {
            binding.btnCloseTags.rotation = 180f
        }
        binding.btnApplyStickers.setOnClickListener(this)
        updateToolIcons()
        // Dragging is disabled, so the panel moves only through btnMoreColors in onClick.
        binding.slidingLayout.setTouchEnabled(false)
        binding.btnMoreColors.setOnClickListener(this)
        binding.slidingLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {}

            // Both branches do the same thing: after any state change, the board is refit if it
            // was zoomed when the change began, and then the flag is cleared.
            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState,
                newState: SlidingUpPanelLayout.PanelState
            ) {
                if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED && newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    if (panelExpanded) binding.drawingBoardView.fitToScreen()
                    panelExpanded = false
                } else {
                    if (panelExpanded) binding.drawingBoardView.fitToScreen()
                    panelExpanded = false
                }
            }
        })
        
        
        binding.strawView.setCreateBoardView(binding.drawingBoardView)

        // The sticker layer is drawn over a white background, without handles or borders, and is
        // given the board view.
        stickerView?.setBackgroundColor(Color.WHITE)
        stickerView?.setShowIcons(false)
        stickerView?.setShowBorder(false)
        stickerView?.setCreateBoardView(binding.drawingBoardView)
        stickerView?.setOnStickerOperationListener(NoOpStickerListener())

        binding.strawView.onStrawOperationListener = object : StrawView.OnStrawOperationListener {
            // The sampled color goes into the currently selected swatch slot, using a one-based
            // index. It is ignored when no swatch is selected, because getSelectedIndex returns -1
            // or the adapter is null.
            override fun onStrawClicked(color: Int) {
                val selectedIndex = colorAdapter?.getSelectedIndex() ?: -1
                if (selectedIndex < 0) {
                    return
                }

                setColorAndIndex(color, selectedIndex + 1)
                binding.colorPicker.setColor(color, true)
            }

            override fun onStrawMoved(color: Int) {}
        }
        // Toggles the straw: it adds a default straw at 180 dp when none is present, and clears
        // the current one otherwise.
        binding.btnStraw.setTouchOnClickListener { onUndoClick(this, it) }
        binding.colorPicker.setOnColorChangedListener(object : ColorPickerView.OnColorChangedListener {
            // Holds the swatch color from before a drag, and 0 means not recorded yet. Live drags
            // only recolor the adapter; onColorSelected is what commits the color to colorMod.
            private var preColor = 0

            override fun onPickStart() {}

            override fun onColorSelected(color: Int) {
                val selectedIndex = colorAdapter?.getSelectedIndex() ?: -1
                if (selectedIndex < 0) {
                    return
                }

                setColorAndIndex(color, selectedIndex + 1)
                preColor = 0
                if (!colorChanging) {
                    colorChanging = true
                    getAppComponent().logEvent("create_draw_changecolor", null).logEventStub("create_draw_changecolor", null)
                }
            }

            override fun onStrawRequested() {
                binding.strawView.addDefaultStraw(dp(180))
            }

            override fun onPickEnd() {}

            override fun onColorChanging(color: Int) {
                val selectedIndex = colorAdapter?.getSelectedIndex() ?: -1
                if (selectedIndex < 0) {
                    return
                }
                // The color is recorded only on the first change event of a drag, because select
                // and reset set preColor back to 0.
                if (preColor == 0) {
                    preColor = colorList!![selectedIndex].color
                }
                colorAdapter?.updateColor(color, selectedIndex)
                colorAdapter?.notifyDataSetChanged()
            }

            // Puts the selected swatch back to its resetColor, then updates the adapter, colorMod
            // and the picker in that order.
            override fun onColorReset() {
                val selectedIndex = colorAdapter?.getSelectedIndex() ?: -1
                if (selectedIndex < 0) {
                    return
                }
                colorList!![selectedIndex].color
                val color = colorList!![selectedIndex].resetColor
                colorAdapter?.resetColor(selectedIndex)
                colorAdapter?.notifyDataSetChanged()
                setColorAndIndex(color, selectedIndex + 1)
                binding.colorPicker.setColor(color, false)
                this.preColor = 0
            }
        })

        initPager()
        setupTabs()
        loadUnitsAsync()
    }



    private fun toggleNoneMode() {
        // Returns early in Color mode, so the new mode here is always "Color". Only the color
        // value carries over, not the index.
        if (colorMod.isColor()) return
        val data = colorMod.color
        colorMod = ColorMod(if (colorMod.isColor()) "None" else "Color")
        colorMod.color = data
        binding.drawingBoardView.setColorMod(colorMod)
        updateToolIcons()
        if (colorMod.hasColorIndex()) {
            showColorSelection()
        } else {
            hideColorSelection()
        }
    }

    /**
     * Flips between Move and Color, keeping only the color value. The swatch selection is shown
     * either way.
     */
    private fun toggleMoveMode() {
        val data = colorMod.color
        colorMod = ColorMod(if (colorMod.isMove()) "Color" else "Move")
        colorMod.color = data
        binding.drawingBoardView.setColorMod(colorMod)
        updateToolIcons()
        showColorSelection()
    }

    private fun setColorAndIndex(color: Int, index: Int) {
        // In Bucket, Brush or Eraser mode, the color and index are changed in place so the tool
        // stays active. Otherwise colorMod is replaced by ColorMod(color, index), and the board is
        // updated only when that new object does not equal the current one.
        if (colorMod.isBucket() || colorMod.isBrush() || colorMod.isEraser()) {
            colorMod.color = color
            colorMod.index = index
            binding.drawingBoardView.setColorMod(colorMod)
        } else {
            val temp = ColorMod(color, index)
            if (temp != colorMod) {
                colorMod = temp
                binding.drawingBoardView.setColorMod(colorMod)
            }
        }
    }

    private fun loadUnitsAsync(): Disposable {
        // If buildUnits returns null, nothing is emitted and the observable just completes.
        // subscribeOn applies to the source wherever it sits in the chain, so buildUnits runs on
        // IO while the subscriber runs on the main thread.
        return Observable.create<Array<Array<DrawUnit>>> {
            val units = buildUnits()
            if (units != null) {
                it.onNext(units)
            }
            it.onComplete()
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The palette adapter is refreshed first because buildUnits has just set colorList
                // and selectedColorIndex. After that the board gets the mode, the units and the
                // editor, and the loading view is hidden.
                refreshColorList(colorList, selectedColorIndex)

                binding.drawingBoardView.setColorMod(colorMod)
                binding.drawingBoardView.setup(it, pixelEditor!!, this)
                binding.loadingView.visibility = View.GONE
                updateStartTime()

                updateToolIcons()
            }) {
                // On an error the stack trace is only printed, and the loading view stays visible.
                it.printStackTrace()
            }
    }

    private fun updateToolIcons() {
        // Only Bucket, Eraser and Color (pen) swap between colored and plain icons here, and the
        // icon of the active mode is the colored one.
        if (this.isFinishing) return

        var brushSelected = colorMod.isBucket()
        binding.btnBucket?.setImageResource(if (brushSelected) com.evrarel.jalnonor.R.drawable.painter_color else com.evrarel.jalnonor.R.drawable.painter_white)

        brushSelected = colorMod.isEraser()
        binding.btnEraser?.setImageResource(if (brushSelected) com.evrarel.jalnonor.R.drawable.tools_eraser_color else com.evrarel.jalnonor.R.drawable.tools_eraser)

        brushSelected = colorMod.isColor()
        binding.btnPen?.setImageResource(if (brushSelected) com.evrarel.jalnonor.R.drawable.tools_urge_color else com.evrarel.jalnonor.R.drawable.tools_urge)
    }

    /**
     * The first tap while the board is in preview only leaves the preview, and repeated taps are
     * debounced. A toast appears only when the editor is missing or empty and a non-null sticker
     * layer is empty. Otherwise a confirmation dialog runs resetDrawing when Clear is chosen.
     */
    private fun onRestartClick(activity: CreateArtActivity, view: View) {
        if (binding.drawingBoardView.exitPreview()) return
        if (ClickDebouncer.isDuplicateTap()) return
        val nothingToClear = (pixelEditor == null || pixelEditor!!.isEmpty()) && stickerView?.isEmpty() == true
        if (nothingToClear) {
            showToast(R.string.sticker_click)
            return
        }

        activity.createFromResources(
            R.string.all_undo_and_clear,
            R.string.attention
        ) {
            it.setPositiveButton(contextOf(this).getString(R.string.clear)) { resetDrawing(activity) }
            it.setNegativeButton(contextOf(this).getString(R.string.cancel))
        }.showFragment(
            activity.supportFragmentManager,
            "restart_fragment"
        )
    }

    private fun onBoardLongClick(activity: CreateArtActivity, view: View): Boolean {
        // Always returns true, so the long press is consumed whether or not a preview was open.
        if (activity.binding.drawingBoardView.exitPreview()) return true
        return true
    }

    private fun onBackClick(activity: CreateArtActivity, view: View) {
        activity.onBackPressed()
    }

    private fun onStrawReset(activity: CreateArtActivity, view: View) {
        if (ClickDebouncer.isDuplicateTap()) return
        // Unapplied stickers are merged into the board before continuing
        if (activity.stickerView != null && activity.stickerView?.isEmpty() == false) {
            activity.stickerView?.applyStickers {
                activity.openStickerPanel()
            }
        } else {
            activity.openStickerPanel()
        }
    }

    private fun onUndoClick(activity: CreateArtActivity, view: View) {
        activity.binding.strawView.apply { if (currentStraw == null) addDefaultStraw(dp(180)) else clearStraw() }
    }

    /**
     * Restores the mode that openTagsPanel saved, so drawing works again. The tags panel animates
     * from 0 to 293 dp over 300 ms. After a collapse it rests at 293 dp, and openTagsPanel then
     * moves it relative to that value.
     */
    private fun collapsePanel() {

        if (previousColorMod != null) colorMod = previousColorMod!!
        previousColorMod = null
        binding.drawingBoardView.setColorMod(colorMod)
        // The bottom margin is removed only when the color panel is collapsed. In that case the
        // zoom state is also recorded so the animation end can refit the board.
        if ( binding.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            panelExpanded = binding.drawingBoardView.isZoomed()
            val params = binding.drawingBoardView.layoutParams as FrameLayout.LayoutParams
            params.setMargins(0, 0, 0, dp(0))
            binding.drawingBoardView.layoutParams = params
        }

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300

        animator.addUpdateListener {
            val value = it.animatedValue as Float
            
            binding.tagsPanel?.translationY = value * dp(293)
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                if (panelExpanded) binding.drawingBoardView.fitToScreen()
                panelExpanded = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })

        animator.start()
    }

    private fun openTagsPanel() {
        // The tags page view is logged once per activity instance.
        if (!tagsPageViewed) {
            getAppComponent().logEvent("create_tags_pv", null).logEventStub("create_tags_pv", null)
            tagsPageViewed = true
        }
        // Drawing is disabled while the tags panel is open
        previousColorMod = colorMod
        colorMod = ColorMod("None")
        binding.drawingBoardView.setColorMod(colorMod)
        if (binding.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            panelExpanded = binding.drawingBoardView.isZoomed()
            val params = binding.drawingBoardView.layoutParams as FrameLayout.LayoutParams
            params.setMargins(0, 0, 0, dp(167))
            binding.drawingBoardView.layoutParams = params
        }

        // The animation is relative to the current translation. Starting from 293 dp, the panel
        // ends at 0.
        val startTranslationY = binding.tagsPanel.translationY
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300

        animator.addUpdateListener {
            val value = it.animatedValue as Float

            binding.tagsPanel?.translationY = startTranslationY - dp(293) * value
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                if (panelExpanded) binding.drawingBoardView.fitToScreen()
                panelExpanded = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })

        animator.start()
    }

    /**
     * Leaving a board preview takes priority over exiting. Non-subscribers with a ready
     * interstitial see the ad first and the activity finishes in its callback; everyone else
     * finishes at once.
     */
    private fun onExitRequested() {
        if (binding.drawingBoardView.exitPreview()) return
        destroyed = true
        if (!BillingManager.get().isPaidSubscriber) {
            val adRepo = InterstitialAdRepo.getInstance()
            if (adRepo.isAdReady()) {
                adRepo.showAd(this) { finishActivity() }
                return
            }
        }
        finishActivity()
    }

    private fun onBackAfterSticker(activity: CreateArtActivity) {
        activity.onExitRequested()
    }

    private fun openStickerPanel() {
        // Does nothing while the loading view shows, because the board has no units yet.
        val isVisible = binding.loadingView.isShown
        if (isVisible) return
        // 检查pixelEditor是否有内容
        if (pixelEditor == null || pixelEditor!!.isEmpty()) {
            showToast(R.string.sticker_click)
            return
        }

        // Adds the elapsed time to usedTime before the art object is handed on.
        accumulateUsedTime()
        // The share reward the work screen offers, assigned as StreetActivity does for a street:
        // only before the first share and only where still unset.
        drawArt?.takeIf { !it.hasShared }?.let {
            if (it.shareRewardBrush == 0) it.shareRewardBrush = util.RewardConfig.instance.brushReward()
            if (it.shareRewardBucket == 0) it.shareRewardBucket = util.RewardConfig.instance.bucketReward()
        }
        // Puts the art, the ownership flag, the board's current units and the editor's paths under
        // the keys that PaintingWorkActivity exposes, then starts that activity.
        KeyValueStore.get()
            .put("KEY_BASE_ART", artData!!)
        KeyValueStore.get()
            .put("KEY_BASE_ART_BY_MY", isMyArt)
        KeyValueStore.get()
            .put(PaintingWorkActivity.getDrawUnitsKey(), binding.drawingBoardView.drawingUnits)
        KeyValueStore.get()
            .put(PaintingWorkActivity.getDrawPathsKey(), pixelEditor!!.paths)
        startActivity(Intent(this, PaintingWorkActivity::class.java))
    }

    private fun onStickerToggle() {
        // Unlike onStrawReset, this does not wait for the apply callback. The panel starts
        // collapsing right after applyStickers is called.
        if (stickerView != null && stickerView?.isEmpty() == false) {
            stickerView?.applyStickers()
        }
        collapsePanel()
    }

    private fun showColorSelection() {
        colorAdapter?.showSelection()
    }

    private fun hideColorSelection() {
        colorAdapter?.hideSelection()
    }

    /**
     * Stickers are always cleared. The board itself is reset only when an editor exists and is not
     * empty, since the check is true for a null editor.
     */
    private fun resetDrawing(activity: CreateArtActivity) {
        activity.stickerView?.clearStickers()
        if (activity.pixelEditor?.isEmpty() != false) return
        activity.resetArt()
    }

    private fun finishActivity() {
        finish()
    }

    /**
     * Resets both the record and the screen: right counts, completion, share URL and usedTime are
     * cleared, the first swatch and mode index 1 are selected, and the board is cleared and refit.
     * The cleared path is then saved through DrawArtMigration, and the cache PNG is deleted.
     * colorList[0] requires a non-empty palette.
     */
    private fun resetArt() {
        if (TextUtils.isEmpty(drawArt!!.uuid)) return

        colorList?.forEach { it.rightCount = 0 }
        drawArt?.drawCompleted = false
        drawArt?.drawUpdateDate = System.currentTimeMillis()
        drawArt?.shareUrl = null
        refreshColorList(colorList, 0)
        drawArt?.usedTime = 0
        updateStartTime()

        previousColorMod = null
        colorMod.update(colorList!![0].color, 1)
        binding.drawingBoardView.setColorMod(colorMod)
        updateToolIcons()
        binding.drawingBoardView.clearBoard()
        binding.drawingBoardView.fitToScreen()

        drawArt!!.uploadDrawPath(null)
        DrawArtMigration.instance.update(drawArt!!)
        drawArt?.drawCacheFile?.let {
            if (it.exists()) it.delete()
        }
        drawArt?.notifyDrawChanged()
    }

    /**
     * Runs on an IO thread from saveProgress. The serialized path is uploaded only when the board
     * reports changes, but the record is always written through DrawArtMigration.
     */
    private fun saveArtFile() {
        val dataBytes = pixelEditor?.toByteArray()
        if (binding.drawingBoardView.hasChanges()) {
            drawArt?.uploadDrawPath(dataBytes)
        }

        DrawArtMigration.instance.update(drawArt!!)
        // An empty serialized path removes any old cache PNG.
        if (drawArt == null || isEmptyPath(dataBytes)) {
            if (drawArt!!.drawCacheFile.exists()) {
                drawArt!!.drawCacheFile.delete()
            }
        }

        // PNG is lossless, so the quality argument 0 has no effect. The rendered bitmap is
        // recycled once it has been written.
        if (dataBytes != null && dataBytes.isNotEmpty()) {
            val bitmap = binding.drawingBoardView.renderBitmap()
            FileOutputStream(drawArt!!.drawCacheFile).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos)
                fos.flush()
            }
            bitmap.recycleSafely()
        }
    }

    /**
     * Does nothing but call completed when no timing is active or the editor does not exist.
     * Otherwise it adds the elapsed time and saves on IO. On completion it notifies a draw change
     * and then calls completed; on an error it calls completed alone.
     */
    private fun saveProgress(completed: (() -> Unit)? = null) {
        if (editStartTime == 0L) {
            completed?.invoke()
            return
        }

        if (pixelEditor == null) {
            completed?.invoke()
            return
        }

        accumulateUsedTime()
        if ( drawArt?.uuid == null) return
        Observable.create<Unit> {
            saveArtFile()
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .subscribe ({
            }, {
                completed?.invoke()
            }, {
                drawArt!!.notifyDrawChanged()
                completed?.invoke()
            })
    }

    /**
     * Adds whole seconds since editStartTime, then restarts the span so no time is counted twice.
     * For example, a span from 10000 ms to 25700 ms adds 15 seconds, because the division
     * truncates 15.7.
     */
    private fun accumulateUsedTime() {
        if (editStartTime != 0L) {
            drawArt!!.usedTime =
                drawArt!!.usedTime + ((System.currentTimeMillis() - editStartTime) / 1000).toInt()
        }

        updateStartTime()
    }

    private fun updateStartTime() {
        // Timing runs only for art that exists and is not completed. Otherwise the value is 0,
        // which makes accumulateUsedTime and saveProgress skip.
        editStartTime = if (drawArt != null && !drawArt!!.drawCompleted) {
            System.currentTimeMillis()
        } else {
            0L
        }
    }

    /**
     * Forwards the crash to the original handler only after the save has finished or failed.
     */
    private fun onUncaughtException(t: Thread, e: Throwable) {
        saveProgress {
            mDefaultUncaughtExceptionHandler.uncaughtException(t, e)
        }
    }

    private fun toggleBucketMode() {
        // Returns early when Bucket is already active, so the new mode is always "Bucket". The
        // swatch selection is hidden in this mode.
        if (colorMod.isBucket()) {
            return
        }

        val data = colorMod.color
        colorMod = ColorMod(if (colorMod.isBucket()) "Color" else "Bucket")
        colorMod.color = data
        binding.drawingBoardView.setColorMod(colorMod)
        updateToolIcons()
        hideColorSelection()
    }

    private fun toggleBrushMode() {
        // Flips between Brush and Color, keeping only the color value, and shows the swatch
        // selection.
        val data = colorMod.color
        colorMod = ColorMod(if (colorMod.isBrush()) "Color" else "Brush")
        colorMod.color = data
        binding.drawingBoardView.setColorMod(colorMod)
        updateToolIcons()
        showColorSelection()
    }

    private fun toggleEraserMode() {
        // Returns early when Eraser is already active. The swatch selection is left as it is.
        if (colorMod.isEraser()) return
        val data = colorMod.color
        colorMod = ColorMod(if (colorMod.isEraser()) "Color" else "Eraser")
        colorMod.color = data
        binding.drawingBoardView.setColorMod(colorMod)
        updateToolIcons()
    }

    /**
     * The adapter is created and given its listener only once. Later calls reuse it, setting the
     * selection before the data and then notifying. A negative index skips scrolling; otherwise
     * the selected swatch is scrolled to the start edge.
     */
    private fun refreshColorList(models: ArrayList<ColorPaint>?, selectIndex: Int) {
        if (colorAdapter == null) {
            colorAdapter = ColorSwatchAdapter(models!!)

            binding.colorRecyclerView.adapter = colorAdapter
            colorAdapter!!.setSelectedIndex(selectIndex)
            colorAdapter!!.setListener(this)
        } else {
            colorAdapter!!.setSelectedIndex(selectIndex)
            colorAdapter!!.setData(models!!)
            colorAdapter!!.notifyDataSetChanged()
        }

        if (selectIndex >= 0) {
            (binding.colorRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(selectIndex, 0)
        }
    }

    /**
     * alpha = (2 * minScale - scale) / minScale, floored at 0. With minScale 1: scale 1 gives 1.0,
     * 1.5 gives 0.5, 1.95 gives 0.05 and hides the buttons because it is below 0.1, and 2 or more
     * gives 0.
     */
    private fun updateOverlayAlpha(scale: Float, minScale: Float) {
        var alpha = 0.0f
        val ex = (2 * minScale) - scale
        if (!(ex <= 0.0f)) {
            alpha = ex / minScale
        }


        binding.btnBack?.apply {
            this.alpha = alpha
            visibility = if (alpha < 0.1) View.GONE else View.VISIBLE
        }

        binding.btnDone?.apply {
            this.alpha = alpha
            visibility = if (alpha < 0.1) View.GONE else View.VISIBLE
        }

        binding.btnRestart?.apply {
            this.alpha = alpha
            visibility = if (alpha < 0.1) View.GONE else View.VISIBLE
        }
    }

    override fun onScaleChanged(scale: Float, minScale: Float) {
        updateOverlayAlpha(scale, minScale)
    }

    /**
     * Adapter positions are zero-based, so one is added to get the mode index. The picker is set
     * with false, as in onColorReset.
     */
    override fun onSwatchClick(color: Int, index: Int) {
        setColorAndIndex(color, index + 1)
        updateToolIcons()
        binding.colorPicker.setColor(color, false)
    }

    override fun onSwatchLongClick(color: Int, index: Int) {}

    /**
     * Does only bookkeeping. lastToastTime moves forward at most every 4000 ms, and the art's
     * update date is set to now on every fill.
     */
    override fun onUnitsFilled(
        units: Array<Array<DrawUnit>>,
        colorMod: ColorMod,
        fillUnit: DrawUnit?
    ) {
        val toastTime = System.currentTimeMillis()
        if (toastTime - lastToastTime > 4000) {
            lastToastTime = toastTime
        }

        drawArt?.drawUpdateDate = System.currentTimeMillis()
    }

    /**
     * The board's pan, zoom and grid-size callbacks are passed to the sticker layer so that
     * stickers stay aligned with the grid.
     */
    override fun onTransformEnd() {
        stickerView?.endTransform()
    }

    override fun onTranslate(tx: Float, ty: Float) {
        stickerView?.translateStickers(tx, ty)
    }

    override fun onScale(v: Float, scaleRatio: Float, centerWorldX: Float, centerWorldY: Float) {
        stickerView?.scaleStickers(v, scaleRatio, centerWorldX, centerWorldY)
    }

    /**
     * Sticker scale follows the grid cell size, and the layer is invalidated so it redraws at
     * once.
     */
    override fun onGridSizeChanged(gridSize: Float) {
        stickerView?.setStickerScale(gridSize)
        stickerView?.invalidate()
    }

    /**
     * Debounced. Each branch is chosen by comparing the clicked view with the views in the
     * binding.
     */
    override fun onClick(v: View) {
        if (ClickDebouncer.isDuplicateTap()) return


        when (v) {
            binding.btnBrush -> toggleBrushMode()
            binding.btnBucket -> toggleBucketMode()
            binding.btnEraser -> toggleEraserMode()
            binding.btnPen -> toggleNoneMode()
            binding.btnMove -> toggleMoveMode()
            binding.btnTags -> openTagsPanel()
            binding.btnCloseTags -> {
                // Closing the tags panel discards stickers that were not applied
                stickerView?.clearStickers()
                collapsePanel()
            }
            // Non-subscribers get the subscribe dialog, whose text and source are passed through
            // KeyValueStore; subscribers toggle the color panel.
            binding.btnMoreColors -> if (!BillingManager.get().isPaidSubscriber) {
                getAppComponent().logEvent("tip_create_change", null).logEventStub("tip_create_change", null)
                KeyValueStore.get().put("KEY_SUBSCRIBE_TITLE", getString(R.string.unlock_more_colors))
                KeyValueStore.get().put("KEY_SUBSCRIBE_CONTNET", getString(R.string.Steps_and_time_tips))
                KeyValueStore.get().put("KEY_SUBSCRIBE_BTN_S_TEXT", "")
                KeyValueStore.get().put("KEY_SUBSCRIBE_SOURCE", "13")
                KeyValueStore.get().put("KEY_SUBSCRIBE_SHOW", true)
                
                val dialog = SubscribeDialog()
                dialog.showFragment(supportFragmentManager, "unlock-advanced")
            } else {
                // Switches between COLLAPSED and ANCHORED, giving the board a 167 dp bottom margin
                // when anchored and none when collapsed. The zoom state is recorded so the panel
                // listener can refit the board.
                if (binding.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    panelExpanded = binding.drawingBoardView.isZoomed()
                    binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
                    val params = binding.drawingBoardView.layoutParams as FrameLayout.LayoutParams
                    params.setMargins(0, 0, 0, dp(167))
                    binding.drawingBoardView.layoutParams = params
                } else {
                    panelExpanded = binding.drawingBoardView.isZoomed()
                    binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                    val params = binding.drawingBoardView.layoutParams as FrameLayout.LayoutParams
                    params.setMargins(0, 0, 0, dp(0))
                    binding.drawingBoardView.layoutParams = params
                }
            }

            binding.btnApplyStickers -> onStickerToggle()
        }
    }

    /**
     * Glide decodes the bitmap on an IO thread by blocking on the future, and the sticker is built
     * on the main thread. A failure only prints the stack trace.
     */
    override fun onLoadSticker(url: Any?) {
        Observable.create<Bitmap> {
            val future = Glide.with(this)
                .asBitmap()
                .load(url)
                .submit()
            val bitmap = future.get()
            if (bitmap != null) it.onNext(bitmap)
            it.onComplete()
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe ({
                // Wrap the bitmap into a sticker
                val drawable = BitmapDrawable(resources, it)
                // Clearing all Paint flags also turns off bitmap filtering, so scaled sticker
                // pixels are not smoothed.
                drawable.paint?.flags = 0
                val sticker = DrawableSticker(drawable)

                // Snap to the board cell under the default position, if there is one
                val defaultSticker = stickerView!!.centerPointFor(sticker, 1, dp(167))
                var px = defaultSticker.x
                var py = defaultSticker.y
                // When a cell lies under the default point, that cell's bottom-right corner
                // becomes the target; otherwise the default point is used.
                binding.drawingBoardView.findCellAt(defaultSticker.x, defaultSticker.y)?.let { bottomRightItem ->
                    val targetCenter = bottomRightItem.rect
                    px = targetCenter.right
                    py = targetCenter.bottom
                }
                // The translation centers the sticker on the target point. For example, a
                // 100-pixel-wide sticker with px 300 gets its left edge at 250.
                sticker.getMatrix().postTranslate(px - sticker.getWidth() / 2, py - sticker.getHeight() / 2)

                stickerView!!.addSticker(sticker, px, py)
            }) {
                it.printStackTrace()
            }
    }

    /**
     * Makes both system bars transparent and switches the status bar to its light style.
     */
    override fun applyStatusBarStyle() {
        this.setTransparentBars()
        this.setLightStatusBar()
    }
}
