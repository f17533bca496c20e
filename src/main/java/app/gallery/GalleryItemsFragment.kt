/*
 * Shows one tab of the gallery: a two-column grid of arts that pages in more items, plus a header
 * of up to eight featured arts on the "all" tab. The tag read from the arguments decides which
 * repository from the parent GalleryFragment backs the tab. The "all" tab fills itself when the
 * homepage-loaded event arrives, and its header tracks the parent's scroll offset. Other tabs load
 * their own data through ArtCallback. Taps on grid items or header slots go through artItemClick,
 * which either toggles a favorite or routes to a painting, subscription, unlock or ad flow, and
 * RxBus events keep rows and header slots in step with drawing and subscription changes.
 */
package app.gallery

import ads.interstitial.InterstitialAdRepo
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.LazyLoadFragment
import com.hwangjr.rxbus.RxBus
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.PaintingWallActivity
import com.evrarel.jalnonor.adapter.GalleryAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.widget.ArtImageView
import com.evrarel.jalnonor.widget.ArtLottieView
import com.evrarel.jalnonor.widget.CustomGridLayoutManager
import com.evrarel.jalnonor.widget.HeadLayout
import com.evrarel.jalnonor.widget.NoNestedRecyclerView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import databinding.FragmentGalleryItemsBinding
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import network.myart.HomepageLoadedEvent
import network.myart.PaidSubChangedEvent
import kotlin.math.abs
import listener.ScrollListener
import app.art.ArtPagingLoader
import jalnonor.ui.LoadMoreView
import app.migration.DrawArtMigration
import network.StickerCallback
import app.core.KeyValueStore
import util.ViewUtils
import app.util2.ClickDebouncer
import app.util2.RxImages
import app.util2.StorageHelper
import app.util2.bundleOf
import app.util2.getAppComponent
import app.util2.showToast

open class GalleryItemsFragment : LazyLoadFragment(), ScrollListener {
    /**
     * Assigned in onAttach, which runs before onCreateView reads it in initContent, so the view
     * setup depends on that order.
     */
    private lateinit var artService: ArtPagingLoader
    /**
     * Read only by restoreScrollPosition, where true jumps the grid back to the first position.
     */
    private var scrollToTop: Boolean = false
    private var binding: FragmentGalleryItemsBinding? = null
    private var recyclerView: NoNestedRecyclerView? = null
    private var layoutManager: CustomGridLayoutManager? = null
    private var headLayout: HeadLayout? = null
    private var adapter: GalleryAdapter? = null

    /**
     * Pixel sizes filled by initDimensions; setupAdapter needs itemWidth, so the dimensions must
     * be computed first.
     */
    private var spacing = 0
    private var screenWidth = 0
    private var screenHeight = 0
    private var itemWidth = 0
    /**
     * Scroll distance at which the header progress reaches 100; while it is 0,
     * updateHeaderProgress does nothing.
     */
    private var headerHeight = 0
    /**
     * Last vertical offset passed to onScrolled, used as the input to the header progress.
     */
    private var scrollOffset = 0
    private var tag = "GalleryItemsFragment"

    /**
     * The adapter shares the repository's item list, so later repository loads only need a notify
     * or setNewData call to show up.
     */
    private fun setupAdapter() {
        val adapter = GalleryAdapter(itemWidth)
        this.adapter = adapter
        adapter.openLoadAnimation()
        adapter.setOnLoadMoreListener { onLoadMore() }
        adapter.setLoadMoreView(LoadMoreView())
        adapter.setNewData(artService.items as MutableList<Art>)
        // The bounds check drops taps on positions the repository list no longer holds, which can
        // happen after a reload shrinks it.
        adapter.setOnItemClickListener { a, _, position ->
            if (position in 0 until artService.items.size)
                artItemClick(artService.items[position] as Art)
        }
        // A long press skips the tap debounce and toggles the favorite, and the heart animation
        // plays on the row's lottie view once the new state is known.
        adapter.setOnItemLongClickListener { _, v, position ->
            if (position in 0 until artService.items.size) {
                val artView: ArtLottieView? = v.findViewById(R.id.ivArtLottie)
                artView?.also {
                    artItemClick(artService.items[position] as Art, true) { b ->
                        it.animateFavorite(b)
                    }
                }
            }
            // Returning true consumes the long press so that no plain click fires after it.
            true
        }
    }

    private fun onLoadMore() {
        requestMoreArts()
    }

    /**
     * Dimensions come before the RecyclerView because the adapter is built with itemWidth.
     */
    private fun initContent(view: View) {
        initDimensions()
        setupRecyclerView(view)
        bindViews(view)

        // When the repository already holds data, as on a view recreated for a tab, the header and
        // list are filled right away without a new request.
        if (artService.cachedArts.isEmpty() && artService.items.isEmpty()) return
        refreshHeaderArts(artService.cachedArts)
        adapter?.setNewData(artService.items as MutableList<Art>)
        adapter?.loadMoreComplete()
        // With nothing left to page, loadMoreEnd stops the adapter from asking for more.
        if (!artService.canLoadMore()) {
            adapter?.loadMoreEnd(true)
        }
    }

    private fun initDimensions() {
        requireContext().let { ctx ->
            val dm = ctx.resources.displayMetrics
            screenWidth = dm.widthPixels
            screenHeight = dm.heightPixels
            spacing = ctx.resources.getDimensionPixelSize(R.dimen.space_3)
            // One third of the screen width sets the base height of the header row.
            val columnWidth = dm.widthPixels / 3
            val topOffset = ctx.resources.getDimensionPixelOffset(2131165297)
            val bottomOffset = ctx.resources.getDimensionPixelOffset(2131165277)
            // Example: width 1080 and spacing 12 give (1080 - 36) / 2 = 522 with integer division,
            // then 522 * 0.22 = 114.84, truncated to 114 pixels.
            itemWidth = ((dm.widthPixels - spacing * 3) / 2 * 0.22f).toInt()
            // headerHeight is a third of the width plus two dimension offsets, so for width 1080
            // with offsets 20 and 30 it is 360 + 20 + 30 = 410.
            headerHeight = columnWidth + topOffset + bottomOffset
        }
    }

    private fun setupRecyclerView(root: View) {
        recyclerView = root.findViewById(R.id.recycler_view)
        // Nested scrolling is turned on only for the "all" tab, whose header scrolls together with
        // the parent.
        recyclerView?.nestedEnable = "all" == tag

        layoutManager = CustomGridLayoutManager(requireContext(), 2)
        recyclerView!!.layoutManager = layoutManager
        (recyclerView?.itemAnimator as? SimpleItemAnimator)?.apply {
            supportsChangeAnimations = false
        }

        setupAdapter()

        // Only the "all" tab gets the eight-slot art header; other tabs add a separately inflated
        // view as their header.
        if ("all" == tag) {
            headLayout = createHeaderView(root) as HeadLayout
            adapter!!.addHeaderView(headLayout)
        } else {
            val emptyView = layoutInflater.inflate(2131558511, null)
            adapter!!.addHeaderView(emptyView)
        }

        (headLayout?.layoutParams as? LinearLayout.LayoutParams)?.apply {
            // For tabs other than "all", headLayout stays null, so the safe cast yields null and
            // these margins are skipped.
            marginStart = ViewUtils.dpToPx(8)
            marginEnd = ViewUtils.dpToPx(8)
            topMargin = ViewUtils.dpToPx(8)
        }

        recyclerView!!.adapter = adapter

        recyclerView?.also {
            // Waiting for the first layout lets the header progress be applied once the views have
            // real sizes.
            ViewUtils.doOnLayout(it) { restoreScrollPosition() }
        }
    }

    private fun restoreScrollPosition() {
        val isAll = ("all" == tag)
        // The parent's header offset can be negative, so abs turns it into the distance scrolled
        // before it is fed to the header progress.
        if (isAll) {
            onScrolled(
                0,
                abs((parentFragment as? GalleryFragment)?.getHeaderOffset() ?: 0),
                0,
                0
            )
        }
        if (scrollToTop) {
            (recyclerView?.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Loading is shown first, and the list is reloaded inside the showLoading block with
     * ArtCallback reporting back to this fragment.
     */
    private fun requestData() {
        showLoading {
            // Paging stays off while the list reloads. ArtCallback.finish turns it back
            // on.
            adapter?.setEnableLoadMore(false)
            artService.reload(ArtCallback(this))
        }
    }

    private fun updateHeaderProgress() {
        val maxH = headerHeight
        if (maxH == 0) return
        // Example: with headerHeight 410, an offset of 205 gives 50, an offset of 600 falls to the
        // else branch and gives 100, and 0 or negative offsets give 0.
        val progress = when {
            scrollOffset < 0 -> 0f
            scrollOffset in 1..maxH -> scrollOffset.toFloat() / maxH * 100f
            scrollOffset == 0 -> 0f
            else -> 100f
        }
        headLayout?.setProgress(minOf(progress, 100f))
    }

    /**
     * ignoreDup means a long press: it bypasses the debounce and also makes the local callback
     * toggle the favorite instead of opening the art.
     */
    private fun artItemClick(
        art: Art?,
        ignoreDup: Boolean = false,
        callback: ((Boolean) -> Unit)? = null
    ) {
        if (ClickDebouncer.isDuplicateTap() && !ignoreDup) return

        art ?: return

        // Runs only after the art's image has loaded, so neither the favorite toggle nor openArt
        // starts before the bitmap is available.
        fun callback(isLong: Boolean) {
            if (isLong) {
                // drawArt is rebuilt when missing because the toggle below reads and writes it
                // through a non-null assertion.
                if (art.drawArt == null) {
                    art.refreshDrawArt()
                }
                // The flipped state is stamped with the current time, stored through
                // DrawArtMigration and broadcast, so other views that listen for drawing changes
                // update too.
                art.drawArt!!.also { draw ->
                    draw.isFavorite = !draw.isFavorite
                    draw.favoriteUpdateDate = System.currentTimeMillis()
                    DrawArtMigration.getInstance().update(draw)
                    draw.notifyDrawFavorite()

                    // Analytics events are logged only when the art becomes a favorite, not when
                    // it is removed.
                    if (draw.isFavorite) {
                        getAppComponent().logEvent(
                            "collect", this.bundleOf(
                                "name" to art.id.orEmpty(),
                                "type" to "1"
                            )
                        ).logEventStub(
                            "classify_finish", this.bundleOf(
                                "name" to art.id.orEmpty(),
                                "type" to "1"
                            )
                        )
                    }
                }
                // Reports the new favorite state so the caller can play the matching heart
                // animation.
                callback?.invoke(art.drawArt!!.isFavorite)
            } else {
                openArt(art)
            }
        }

        // If the image fails to load, only a network-failure toast is shown, and neither branch of
        // the callback runs.
        RxImages.loadBitmapAsync(requireActivity(), art.imageUrl, {
            val isLong = ignoreDup
            callback(isLong)
        }) {
            showToast(R.string.network_failed)
        }
    }

    /**
     * Fetches the next page; the anonymous callback ends the adapter's load-more state in one of
     * three ways.
     */
    private fun requestMoreArts() {
        artService.refresh(object : StickerCallback {
            override fun start() {}

            override fun error(httpError: HttpError) {}

            // Stopping the scroll before the load-more state changes keeps a fling from hitting
            // the footer again at once; an error shows the retry state, and success either re-arms
            // paging or ends it.
            override fun finish(e: HttpError?) {
                recyclerView?.stopScroll()
                e?.also {
                    adapter?.loadMoreFail()
                } ?: run {
                    if (artService.canLoadMore()) {
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd(false)
                    }
                }
            }

            // The shared item list has grown in place, so a full notify shows the new rows.
            override fun success() {
                adapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * The order of checks matters: finished drawings go to the wall, then subscription-only and
     * locked advanced arts go to dialogs, and only then is the painting screen opened, behind an
     * interstitial for non-subscribers.
     */
    private fun openArt(art: Art) {
        if (art.drawArt == null) {
            art.refreshDrawArt()
        }
        // The chosen art is stored under "KEY_BASE_ART" before any screen opens, so the activity
        // started below can read it.
        KeyValueStore.getInstance().put("KEY_BASE_ART", art)
        art.drawArt!!.also { draw ->
            if (draw.drawCompleted) {
                startActivity(Intent(requireActivity(), PaintingWallActivity::class.java))
                return
            }
        }
        // Subscription-type arts need a paid subscriber, and the dialog title is stored before the
        // dialog is shown.
        if (("subscription" == art.type) &&
            !BillingManager.get().isPaidSubscriber()
        ) {
            KeyValueStore.getInstance()
                .put("KEY_SUBSCRIBE_TITLE", getString(R.string.unlock_advanced))
            SubscribeDialog().showFragment(
                parentFragmentManager,
                "unlock-advanced"
            )
            return
        }

        // Advanced arts open freely once unlocked or for subscribers; otherwise the unlock dialog
        // is shown.
        if (("advanced" == art.type) &&
            (!art.drawArt!!.unlocked) &&
            !BillingManager.get().isPaidSubscriber()
        ) {
            ArtUnlockDialog().showFragment(
                parentFragmentManager,
                "unlock-advanced"
            )
            return
        }

        if (!BillingManager.get().isPaidSubscriber()) {
            // The fragment may have lost its view or activity while the image loaded, and
            // requireActivity below would throw in that case.
            view ?: return
            activity ?: return
            if (InterstitialAdRepo.getInstance().isAdReady()) {
                // When an ad is ready, the painting screen opens from the ad's callback after the
                // ad is done.
                InterstitialAdRepo.getInstance().showAd(requireActivity()) {
                    openColorPaint()
                }
            } else {
                // With no ad ready, one is requested for next time and the painting screen opens
                // at once.
                InterstitialAdRepo.getInstance().loadAd(requireActivity())
                startActivity(Intent(requireActivity(), ColorPaintActivity::class.java))
            }
        } else {
            openColorPaint()
        }
    }

    private fun openColorPaint() {
        startActivity(Intent(requireActivity(), ColorPaintActivity::class.java))
    }

    private fun getBinding(): FragmentGalleryItemsBinding = binding!!

    /**
     * Every numbered slot gets a transition tag and the same tap and long-press handling as grid
     * rows, and its "new" label is sized to itemWidth.
     */
    private fun createHeaderView(root: View): View {
        val view = layoutInflater.inflate(R.layout.item_art_header, null)
        for (i in 1..8) {
            view.getViewId("item$i")?.let { id ->
                view.findViewById<ArtImageView>(id).also { imageView ->
                    imageView.transitionalTag = "item$i"
                    imageView.setOnClickListener { v -> artItemClick((v as ArtImageView).art) }
                    imageView.setOnLongClickListener { v ->
                        artItemClick((v as ArtImageView).art, true) {
                            v.artLottirView?.animateFavorite(it)
                        }
                        true
                    }
                }
            }
            view.getViewId("tvNew$i")?.let { id ->
                view.findViewById<TextView>(id).also { textView ->
                    textView.layoutParams.width = itemWidth
                }
            }
        }
        return view
    }

    // Header views are looked up by name, e.g. "item1".."item8".
    private fun View.getViewId(name: String): Int? = resources.getIdentifier(
        name, "id",
        ViewUtils.getAppContext(this@GalleryItemsFragment).packageName
    )

    // ——— header binding ——————————————————————————

    internal fun refreshHeaderArts(headArts: List<Any>, artIndex: Int = -1) {
        // The input list is cast to arts, and nothing happens for an empty list or on tabs with no
        // header.
        val headArts = headArts as List<Art>
        if (headArts.isEmpty() || headLayout == null) return
        // artIndex -1 refreshes every slot in order; any other value refreshes only that slot,
        // with slot ids 1-based, so index 0 maps to "item1".
        if (artIndex == -1) {
            headArts.forEachIndexed { index, art ->
                val id = index + 1
                val artView: ArtLottieView? = headLayout!!.getViewId("ivArtLottie$id")?.let {
                    headLayout!!.findViewById(it)
                }
                val artImageView: ArtImageView = headLayout!!.getViewId("item$id")?.let {
                    headLayout!!.findViewById<ArtImageView>(it)
                }!!
                // Arts whose style is "full" are drawn without padding.
                artImageView.setIsPadding("full" != art.style)
                artImageView.loadArt(art)
                artImageView.bindArt(art, artView)
                headLayout!!.getViewId("tvNew$id")?.let {
                    // 0 and 4 are View.VISIBLE and View.INVISIBLE, and INVISIBLE keeps each slot's
                    // layout space when the label is hidden.
                    headLayout!!.findViewById<TextView>(it)!!.visibility =
                        if (art.isNewTag()) 0 else 4
                }
                headLayout!!.getViewId("ivType$id")?.let {
                    headLayout!!.findViewById<ImageView>(it).apply {
                        // The lock badge appears only for locked arts, with an advanced or free
                        // icon chosen by type.
                        visibility = if (StorageHelper.isArtLocked(art)) 0 else 4
                        setImageResource(
                            if ("advanced" == art.type)
                                R.drawable.ic_type_advance
                            else R.drawable.ic_type_free
                        )
                    }
                }
                headLayout!!.getViewId("ivComplete$id")?.let {
                    headLayout!!.findViewById<ImageView>(it).apply {
                        visibility =
                            if (art.drawArt?.isFavorite == true) 0 else 4
                    }
                }
            }
        } else {
            // Updates one slot in the same way as the loop above; artIndex must be within
            // headArts.
            val id = artIndex + 1
            val art = headArts[artIndex]
            val artView: ArtLottieView? =
                headLayout!!.getViewId("ivArtLottie$id")?.let { headLayout!!.findViewById(it) }

            val artImageView: ArtImageView = headLayout!!.getViewId("item$id")?.let {
                headLayout!!.findViewById<ArtImageView>(it)
            }!!
            artImageView.setIsPadding("full" != art.style)
            artImageView.loadArt(art)
            artImageView.bindArt(art, artView)
            headLayout!!.getViewId("tvNew$id")?.let {
                headLayout!!.findViewById<TextView>(it)!!.visibility = if (art.isNewTag()) 0 else 4
            }
            headLayout!!.getViewId("ivType$id")?.let {
                headLayout!!.findViewById<ImageView>(it).apply {
                    visibility = if (StorageHelper.isArtLocked(art)) 0 else 4
                    setImageResource(
                        if ("advanced" == art.type)
                            R.drawable.ic_type_advance
                        else R.drawable.ic_type_free
                    )
                }
            }
            headLayout!!.getViewId("ivComplete$id")?.let {
                headLayout!!.findViewById<ImageView>(it).apply {
                    visibility =
                        if (art.drawArt?.isFavorite == true) 0 else 4
                }
            }
        }
    }

    /**
     * True when the list cannot scroll further up, and also when there is no RecyclerView yet.
     */
    open fun isScrolledToTop(): Boolean = recyclerView?.canScrollVertically(-1) != true

    /**
     * Tabs other than "all" request data when their list is empty; the "all" tab waits for the
     * homepage event, and any tab that already has items just drops its loading views.
     */
    override fun loadData() {
        if ((artService.items.isNullOrEmpty()) && ("all" != tag)) {
            requestData()
        } else {
            hideViews()
            stopLoadingAnimation()
        }
    }

    /**
     * Runs on the main thread for every registered fragment, but only the "all" tab acts on it.
     */
    @Subscribe(tags = [Tag("HOMEPAGE_REQ_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun homePageSuccess(_e: HomepageLoadedEvent) {
        if ("all" != tag) return
        stopLoadingAnimation()
        if (artService.cachedArts.isEmpty() && artService.items.isEmpty()) return
        refreshHeaderArts(artService.cachedArts)
        adapter?.setNewData(artService.items as MutableList<Art>)
        adapter?.loadMoreComplete()
        if (!artService.canLoadMore()) {
            adapter?.loadMoreEnd(true)
        }
    }

    /**
     * Only dy is used, and it is the absolute offset that restoreScrollPosition or the parent
     * passes in.
     */
    override fun onScrolled(dx: Int, dy: Int, sx: Int, sy: Int) {
        scrollOffset = dy
        updateHeaderProgress()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A missing "tag" argument keeps the default tag value.
        arguments?.run { tag = getString("tag", null) ?: tag }
        // The parent must be a GalleryFragment, because this cast throws otherwise.
        artService = (parentFragment as GalleryFragment).getRepoForTag(tag)

        if ("all" == tag) {
            (parentFragment as? GalleryFragment)?.setScrollListener(this)
        } else {
            // Only repos for tags other than "all" are bound to this fragment's view, so their
            // loads end with it.
            artService.setTransformer(bindUntilDestroyView())
        }
    }

    /**
     * Registered for the whole fragment lifetime, not just the view's, so the event handlers reach
     * the adapter and header through null-safe calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGalleryItemsBinding.inflate(inflater, container, false)
        initContent(getBinding().root)
        return getBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    /**
     * Ad callbacks are cleared before the view goes away, since the showAd callback opens an
     * activity through requireActivity.
     */
    override fun onDestroyView() {
        InterstitialAdRepo.getInstance().clearCallbacks()
        super.onDestroyView()
        binding = null
    }

    @Subscribe(tags = [Tag("draw-changed")])
    open fun onDrawChanged(e: DrawArt.DrawChangedEvent) {
        // An art is looked up in the grid list first and then in the header arts, and only the
        // matching row or header slot is redrawn.
        var index = artService.items
            .indexOfFirst { (it as Art).id == e.art.uuid }
        if (index < 0) {
            index = artService.cachedArts
                .indexOfFirst { (it as Art).id == e.art.uuid }
            if (index >= 0) {
                (artService.cachedArts[index] as Art).drawArt = e.art
                refreshHeaderArts(artService.cachedArts, index)
            }
            return
        }
        (artService.items[index] as Art).drawArt = e.art
        adapter?.refreshNotifyItemChanged(index)
    }

    /**
     * A change in subscription status can change lock badges, so the header and every grid row are
     * redrawn.
     */
    @Subscribe(tags = [Tag("PAID_SUB_CHANGED")], thread = EventThread.MAIN_THREAD)
    fun onPaidSubChanged(e: PaidSubChangedEvent) {
        refreshHeaderArts(artService.cachedArts)
        adapter?.notifyDataSetChanged()
    }

    /**
     * The callback runs right after the jump without waiting for a new layout pass.
     */
    fun scrollToTopThen(onScrolled: (() -> Unit)?) {
        if (isScrolledToTop()) {
            onScrolled?.invoke()
            return
        }

        // A cancel event ends any touch gesture still in progress, so a drag does not carry on
        // after the jump to the top.
        recyclerView?.dispatchTouchEvent(
            MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL,
                0f,
                0f,
                0
            )
        )
        (recyclerView?.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0)
        onScrolled?.invoke()
    }

    override fun retry() {
        requestData()
    }

    /**
     * Handles the result of the full reload started by requestData.
     */
    class ArtCallback(private val fragment: GalleryItemsFragment) :
        StickerCallback {

        override fun start() {
        }

        override fun error(httpError: HttpError) {
        }

        override fun finish(e: HttpError?) {
            // Re-enables the paging that requestData turned off before the reload.
            fragment.adapter?.setEnableLoadMore(true)

            if (fragment.artService.canLoadMore()) {
                fragment.adapter?.loadMoreComplete()
            } else {
                fragment.adapter?.loadMoreEnd(true)
            }

            // On error, the views switch only after the minimum delay measured from
            // fragment.startTime; with nothing loaded, the content view is shown and the loading
            // animation stops, otherwise the existing items are revealed.
            if (e != null) {
                RxImages.runAfterMinDelay(fragment.startTime) {
                    if (fragment.artService.items.isEmpty()) {
                        fragment.showContent()
                        fragment.stopLoadingAnimation()
                    } else fragment.revealAfterInit {}
                }
            } else fragment.revealAfterInit {}
        }

        /**
         * The header is filled from the cached arts, and replaceData swaps in the reloaded item
         * list.
         */
        override fun success() {
            fragment.refreshHeaderArts(fragment.artService.cachedArts)
            fragment.adapter?.replaceData(fragment.artService.items as MutableList<Art>)
        }
    }
}
