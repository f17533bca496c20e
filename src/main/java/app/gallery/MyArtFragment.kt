/*
 * Shows the user's saved and favorited arts in a two-column grid that has a header, a footer, an
 * empty-state animation and paged loading from a MyArtPager. Loading begins in loadData: getArt
 * waits for showLoading, attaches the adapter, then reloads the first page, and the adapter's
 * load-more hook pulls later pages through loadMoreArts. A tap or long press goes through
 * gotoDetail, which loads the art's image first and only then toggles the favorite or opens a
 * screen chosen by completion, subscription and unlock state. The art is handed to that screen
 * through KeyValueStore keys. RxBus events, registered from onCreate to onDestroy, edit
 * viewModel.items in place and then notify the adapter, so the pager's list and the grid must
 * change together.
 */
package app.gallery

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.art.MyArtPager
import app.base.ScrollableLazyFragment
import app.core.KeyValueStore
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import app.dialog.createFromResourcesCancelable
import app.migration.DrawArtMigration
import databinding.MyArtBinding
import app.util2.RxImages
import app.util2.bundleOf
import app.util2.getAppComponent
import app.util2.showToast
import common.contextOf
import ads.interstitial.InterstitialAdRepo
import com.hwangjr.rxbus.RxBus
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.PaintingWallActivity
import com.evrarel.jalnonor.activity.PaintingWorkActivity
import com.evrarel.jalnonor.adapter.MyAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.ChallengeArt
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.network.entity.MyArt
import com.evrarel.jalnonor.network.entity.PixelArt
import com.evrarel.jalnonor.network.entity.StreetArt
import com.evrarel.jalnonor.network.entity.WorkArt
import com.evrarel.jalnonor.widget.ArtLottieView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.safedk.android.utils.Logger
import network.StickerCallback
import network.myart.MyArtItem
import network.myart.PaidSubChangedEvent
import jalnonor.ui.LoadMoreView

open class MyArtFragment: ScrollableLazyFragment() {

    private var recyclerView: RecyclerView? = null
    private var adapter: MyAdapter? = null
    private var itemSpacing = 0

    /**
     * Inflated in initViews but never attached here; the adapter displays it whenever it has no
     * rows.
     */
    private var emptyView: View? = null
    private var lottieView: LottieAnimationView? = null
    private var emptyText: TextView? = null

    /**
     * Set in onCreateView and cleared in onDestroyView, so getBinding throws outside that window.
     */
    private var binding: MyArtBinding? = null
    /**
     * Built on first access and then kept for the whole fragment instance, including across view
     * recreation.
     */
    private val viewModel by lazy {
        createPager()
    }

    private fun createPager(): MyArtPager {
        return MyArtPager(bindUntilDestroyView(), 3)
    }

    /**
     * Nothing loads until showLoading fires. showLoad runs before the reload, which is how
     * loadData attaches the adapter first.
     */
    private fun getArt(showLoad: (() -> Unit)? = null) {
        showLoading {
            runShowLoad(showLoad)
        }
    }

    /**
     * The caller's step runs before refreshArts, so anything it sets up, such as attaching the
     * adapter, is in place when the reload callbacks fire.
     */
    private fun runShowLoad(showLoad: (() -> Unit)?) {
        showLoad?.invoke()
        refreshArts()
    }

    private fun getBinding(): MyArtBinding {
        return binding!!
    }

    /**
     * Only WorkArt entities open here; any other entity type returns without doing anything. The
     * entity and a flag go into KeyValueStore rather than into the intent, and
     * PaintingWorkActivity is started after both are stored.
     */
    private fun openWorkArt(art: MyArt) {
        if (art.entity == null) return

        (art.entity as? WorkArt)?.let {
            if (it.drawArt == null) it.refreshDrawArt()
            KeyValueStore.getInstance().put("KEY_BASE_ART", art.entity!!)
            KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY", true)

            val intent = Intent(requireActivity(), PaintingWorkActivity::class.java)
            startFragmentActivity(this, intent)
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: a completed drawing opens the wall
     * screen, a subscription art without a paid subscription opens the subscribe dialog, a locked
     * advanced art without a subscription opens the unlock dialog, and anything else opens
     * painting, after an interstitial for non-subscribers.
     */
    private fun openArt(art: MyArt) {
        if (art.entity == null) return

        (art.entity as? Art)?.let {
            if (it.drawArt == null) it.refreshDrawArt()
        }

        (art.entity as? ChallengeArt)?.let {
            if (it.drawArt == null) it.refreshDrawArt()
        }

        (art.entity as? DayArt)?.let {
            if (it.drawArt == null) it.refreshDrawArt()
        }

        (art.entity as? StreetArt)?.let {
            if (it.drawArt == null) it.refreshDrawArt()
        }

        (art.entity as? WorkArt)?.let {
            if (it.drawArt == null) it.refreshDrawArt()
        }

        // Stored before any branch, so every screen or dialog opened below reads the same art.
        KeyValueStore.getInstance().put("KEY_BASE_ART", art.entity!!)
        KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY", true)

        // This reads the MyArt's own drawArt, not the entity's, and the !! throws if it is still
        // null here.
        if (art.drawArt!!.drawCompleted) {
            val intent = Intent(requireActivity(), PaintingWallActivity::class.java)
            startFragmentActivity(this, intent)
            return
        }

        // DayArt gets the popular-ideas title and the "show_subscribe" tag. Every other
        // subscription art gets the advanced header and the "unlock-advanced" tag.
        if (art.type == "subscription" && !BillingManager.get().isPaidSubscriber()) {
            if (art.entity is DayArt) {
                KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.str_popular_ideas))
                val subscribeDialog = SubscribeDialog()
                subscribeDialog.showFragment(parentFragmentManager, "show_subscribe")
            } else {
                KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.overlay_subscribe_header_advanced))
                val subscribeDialog = SubscribeDialog()
                subscribeDialog.showFragment(parentFragmentManager, "unlock-advanced")
            }

            return
        }

        // Advanced arts that are already unlocked, or opened by a paid subscriber, fall through to
        // painting.
        if (art.type == "advanced" && !art.drawArt!!.unlocked &&
                !BillingManager.get().isPaidSubscriber()) {
            val unlockDialog = ArtUnlockDialog()
            unlockDialog.showFragment(parentFragmentManager, "unlock-advanced")
            return
        }

        // When an ad is ready, startColorPaint is passed to showAd as its callback. Otherwise a
        // load is started for a later open and painting starts at once, so the user is never kept
        // waiting on an ad.
        if (!BillingManager.get().isPaidSubscriber()) {
            val parent = view ?: return
            val activity = activity ?: return
            val ad = InterstitialAdRepo.getInstance()

            val callback = {
                startColorPaint()
            }

            val targetActivity = requireActivity()

            if (ad.isAdReady()) {
                ad.showAd(targetActivity, callback)
            } else {
                ad.loadAd(targetActivity)
                callback.invoke()
            }

        } else {
            startColorPaint()
        }

    }

    private fun startColorPaint() {
        val intent = Intent(requireActivity(), ColorPaintActivity::class.java)
        startFragmentActivity(this, intent)
    }

    /**
     * The image must load before anything happens: success runs the action and failure only shows
     * a toast. With isLong false the art opens. With isLong true the favorite flag is toggled, and
     * longClick receives the state the icon should animate to.
     */
    private fun gotoDetail(art: MyArt, isLong: Boolean = false, longClick: ((Boolean) -> Unit)? = null) {
        if (art.entity is WorkArt) {
            // A WorkArt is checked against its drawing cache file, and every other entity against
            // its imageUrl.
            RxImages.loadBitmapAsync(requireActivity(), art.drawArt?.drawCacheFile, {
                if (isLong) {
                    if (art.drawArt == null) art.refreshDrawArt()
                    // Removing a favorite needs confirmation: the flag changes only on the
                    // positive button. longClick still gets false straight away, whatever the user
                    // picks.
                    if (art.drawArt!!.isFavorite) {
                        context?.let {
                            val dialog = it.createFromResourcesCancelable(2131886445, R.string.str_add_favorite_tips, true) {
                                it.setNegativeButton(contextOf().getString(R.string.str_close)) {}
                                it.setPositiveButton(contextOf().getString(R.string.str_remove)) {
                                    art.drawArt!!.isFavorite = !art.drawArt!!.isFavorite
                                    art.drawArt!!.favoriteUpdateDate = System.currentTimeMillis()
                                    DrawArtMigration.getInstance().save(art.drawArt!!)
                                    art.drawArt!!.notifyDrawFavorite()
                                }
                            }
                            dialog?.showFragment(parentFragmentManager, "restart_fragment")
                        }
                        longClick?.invoke(false)
                    } else {
                        // Adding needs no confirmation: the flag is flipped, timestamped, saved
                        // through DrawArtMigration and announced by notifyDrawFavorite, in that
                        // order.
                        art.drawArt!!.isFavorite = !art.drawArt!!.isFavorite
                        art.drawArt!!.favoriteUpdateDate = System.currentTimeMillis()
                        DrawArtMigration.getInstance().save(art.drawArt!!)
                        art.drawArt!!.notifyDrawFavorite()

                        // Logged only when the art becomes a favorite. WorkArt always reports type
                        // "6".
                        if (art.drawArt!!.isFavorite) {
                            getAppComponent()
                                .logEvent("collect", bundleOf("name" to (art.id ?: ""), "type" to "6"))
                                .logEventStub("classify_finish", bundleOf("name" to (art.id ?: ""), "type" to "6"))

                        }

                        longClick?.invoke(art.drawArt!!.isFavorite)
                    }

                } else {
                    openWorkArt(art)
                }
            }, {
                showToast(R.string.error_server_not_found)
            })

            return
        }

        // Same flow as the WorkArt branch above, except that the image comes from imageUrl and a
        // short tap opens openArt instead.
        RxImages.loadBitmapAsync(requireActivity(), art.imageUrl, {
            if (isLong) {
                if (art.drawArt == null) art.refreshDrawArt()
                // As above, a favorite is only removed after the dialog's positive button, while
                // longClick receives false at once.
                if (art.drawArt!!.isFavorite) {
                    context?.let {
                        val dialog = it.createFromResourcesCancelable(2131886445, R.string.str_add_favorite_tips, true) {
                            it.setNegativeButton(contextOf().getString(R.string.str_close)) {}
                            it.setPositiveButton(contextOf().getString(R.string.str_remove)) {
                                art.drawArt!!.isFavorite = !art.drawArt!!.isFavorite

                                art.drawArt!!.favoriteUpdateDate = System.currentTimeMillis()
                                DrawArtMigration.getInstance().save(art.drawArt!!)
                                art.drawArt!!.notifyDrawFavorite()
                            }
                        }
                        dialog?.showFragment(parentFragmentManager, "restart_fragment")
                    }
                    longClick?.invoke(false)
                } else {
                    art.drawArt!!.isFavorite = !art.drawArt!!.isFavorite

                    art.drawArt!!.favoriteUpdateDate = System.currentTimeMillis()
                    DrawArtMigration.getInstance().save(art.drawArt!!)
                    art.drawArt!!.notifyDrawFavorite()

                    // The logged type follows the entity class: Art is "1", ChallengeArt "2",
                    // DayArt "4", StreetArt "5" and PixelArt "6". For example, favoriting a
                    // StreetArt with id "a7" logs collect and classify_finish with name "a7" and
                    // type "5". An entity of any other class logs nothing.
                    if (art.drawArt!!.isFavorite) {
                        val entity = art.entity

                        if (entity != null) {
                            val name = art.id ?: ""

                            (entity as? Art)?.run {
                                getAppComponent()
                                    .logEvent("collect", bundleOf("name" to name, "type" to "1"))
                                    .logEventStub("classify_finish", bundleOf("name" to name, "type" to "1"))
                            }

                            (entity as? ChallengeArt)?.run {
                                getAppComponent()
                                    .logEvent("collect", bundleOf("name" to name, "type" to "2"))
                                    .logEventStub("classify_finish", bundleOf("name" to name, "type" to "2"))
                            }

                            (entity as? DayArt)?.run {
                                getAppComponent()
                                    .logEvent("collect", bundleOf("name" to name, "type" to "4"))
                                    .logEventStub("classify_finish", bundleOf("name" to name, "type" to "4"))
                            }

                            (entity as? StreetArt)?.run {
                                getAppComponent()
                                    .logEvent("collect", bundleOf("name" to name, "type" to "5"))
                                    .logEventStub("classify_finish", bundleOf("name" to name, "type" to "5"))
                            }

                            (entity as? PixelArt)?.run {
                                getAppComponent()
                                    .logEvent("collect", bundleOf("name" to name, "type" to "6"))
                                    .logEventStub("classify_finish", bundleOf("name" to name, "type" to "6"))
                            }

                        }

                    }

                    longClick?.invoke(art.drawArt!!.isFavorite)
                }

            } else {
                openArt(art)
            }
        }, {
            showToast(R.string.error_server_not_found)
        })
    }

    /**
     * Only loads the animation; updateEmptyState decides when to play it.
     */
    private fun showGuideAnimation() {
        lottieView?.setAnimation("lottie/guide_collect.json")
    }

    private fun initViews(contentView: View) {
        bindViews(contentView)

        recyclerView = contentView.findViewById(R.id.recycler_view)
        itemSpacing = resources.getDimensionPixelSize(R.dimen.my_art_item_space)

        // The recycler's parent is passed so the empty view gets matching layout params, and
        // attachToRoot is false because the adapter places it.
        emptyView =  with(layoutInflater) {
            val parent = recyclerView!!.parent as ViewGroup
            inflate(R.layout.layout_all_empty_view, parent, false)
        }

        lottieView = emptyView!!.findViewById(R.id.lottie_view)
        emptyText = emptyView!!.findViewById(R.id.txt_empty_text)
        emptyText?.text = getText(R.string.all_empty_text_my_art_fragment)

        // Change animations are off so that refreshNotifyItemChanged after a draw update redraws a
        // cell in place without a cross-fade.
        recyclerView!!.layoutManager = GridLayoutManager(requireActivity(), 2)
        (recyclerView!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        adapter = MyAdapter().apply {
            val header = with(layoutInflater) {
                inflate(R.layout.view_myartfragment_header, null)
            }
            addHeaderView(header)

            val footer = with(layoutInflater) {
                inflate(R.layout.view_myartfragment_footer, null)
            }
            addFooterView(footer)

            openLoadAnimation()
            setEmptyView(emptyView)
            // Scrolling near the end calls onLoadMore, which pages through loadMoreArts.
            val listener = BaseQuickAdapter.RequestLoadMoreListener {
                onLoadMore()
            }
            setOnLoadMoreListener(listener, recyclerView!!)
            setLoadMoreView(LoadMoreView())

            onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
                this@MyArtFragment.onItemClick(adapter, view, i)
            }

            onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener { adapter, view, i ->
                return@OnItemLongClickListener this@MyArtFragment.onItemLongClick(adapter, view, i)
            }
        }

    }

    private fun onLoadMore() {
        loadMoreArts()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // Positions outside the pager's current list are ignored.
        if (i in 0 until viewModel.items.size) {
            gotoDetail(viewModel.items()[i])
        }
    }

    /**
     * Always returns true, so the press is consumed even when the position or the art_view is
     * missing and nothing happens.
     */
    private fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        if (i in 0 until viewModel.items.size) {
            val artView = view.findViewById<ArtLottieView>(R.id.art_view)
            // Cells without an art_view are skipped; otherwise the favorite result drives that
            // cell's animation.
            artView?.let { favoriteView ->
                gotoDetail(viewModel.items()[i], true) {
                    animateFavoriteIcon(favoriteView, it)
                }
            }
        }

        return true
    }

    private fun animateFavoriteIcon(artView: ArtLottieView, isFavorite: Boolean) {
        artView.animateFavorite(isFavorite)
    }

    /**
     * The data is set before the adapter is attached, so the grid's first layout already has the
     * current items.
     */
    private fun applyArtsToAdapter() {
        adapter!!.setNewData(viewModel.items())
        recyclerView!!.adapter = adapter
    }

    /**
     * Asks the pager to refresh, which loads the next page, unlike reload in refreshArts. Only
     * success and finish act here.
     */
    private fun loadMoreArts() {
        viewModel.refresh(object : StickerCallback {

            override fun start() {

            }

            override fun error(httpError: HttpError) {

            }

            // An error lets the footer offer a retry. If a page loads without error but leaves the
            // list empty and more pages remain, the next page is requested at once. This repeats
            // until items arrive, a page fails or the pager runs out.
            override fun finish(e: HttpError?) {
                // Stopping the scroll keeps a fling from firing another load-more while the footer
                // state changes.
                recyclerView?.stopScroll()

                if (e != null) {
                    adapter?.loadMoreFail()
                } else {
                    if (viewModel.canLoadMore()) {
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd(true)
                    }
                }

                // Example: a page succeeds, items.size is 0 and canLoadMore is true, so
                // loadMoreArts runs again from inside finish.
                if (e == null && viewModel.items.size == 0 && viewModel.canLoadMore()) {
                    loadMoreArts()
                }

                // Once the pager is exhausted, the footer is forced into its end state regardless
                // of the branch above.
                if (!viewModel.canLoadMore()) {
                    adapter?.loadMoreComplete()
                    adapter?.loadMoreEnd(true)
                }
            }

            override fun success() {
                updateEmptyState()
                adapter?.notifyDataSetChanged()
            }

        })
    }

    private fun refreshArts() {
        // Load-more stays off during a reload so a scroll can't start a page request at the same
        // time. finish turns it back on.
        adapter?.isEnableLoadMore = false
        viewModel.reload(object : StickerCallback {
            override fun start() {

            }

            override fun error(httpError: HttpError) {

            }

            // Load-more is turned back on first, then the footer is set to complete or end
            // depending on whether more pages remain.
            override fun finish(e: HttpError?) {
                adapter?.isEnableLoadMore = true
                if (viewModel.canLoadMore()) {
                    adapter?.loadMoreComplete()
                } else {
                    adapter?.loadMoreEnd(true)
                }
                // On error, revealing waits through runAfterMinDelay counted from startTime. An
                // empty list stops the loading animation and shows the content, which is the empty
                // view, while a partly filled list is revealed normally.
                if (e != null) {
                    val startTime = startTime
                    RxImages.runAfterMinDelay(startTime) {
                        if (viewModel.items.isEmpty()) {
                            stopLoadingAnimation()
                            showContent()
                        } else {
                            revealAfterInit {}
                        }
                    }
                } else {
                    revealAfterInit {}
                }

                // Same chaining as in loadMoreArts: an empty first page is followed at once by the
                // next page while more remain.
                if (viewModel.items.size == 0 && viewModel.canLoadMore()) {
                    loadMoreArts()
                }

                if (!viewModel.canLoadMore()) {
                    adapter?.loadMoreComplete()
                    adapter?.loadMoreEnd(true)
                }
            }

            // Replaces the adapter data with the reloaded list, while loadMoreArts only notifies
            // the adapter.
            override fun success() {
                updateEmptyState()
                adapter?.setNewData(viewModel.items())
            }

        })
    }

    /**
     * Zero items loads and plays the guide animation. Any items cancel it and clear its drawable
     * so no frame is left behind the grid.
     */
    private fun updateEmptyState() {
        if (viewModel.items.size == 0) {
            showGuideAnimation()
            lottieView?.playAnimation()
        } else {
            lottieView?.cancelAnimation()
            lottieView?.setImageDrawable(null)
        }
    }

    private fun addFavoriteArt(drawArt: DrawArt) {
        // hasCache is true when a stored WorkArt row has this drawArt's uuid as its id.
        val hasCache = DrawArtMigration.getInstance().findAll(WorkArt::class.java) {
            it.equalTo("id", drawArt.uuid)
        }.firstOrNull() != null

        // A stored work art is only added once it has a drawing cache
        val validToAdd = if (!hasCache) {
            true
        } else {
            drawArt.hasDrawCache
        }

        // Only favorites are added, and only when the pager can build a MyArt for the drawArt; it
        // goes in at the top of the list.
        if (drawArt.isFavorite && validToAdd) {
            val newArt = viewModel.findMyArt(drawArt)
            newArt?.let {
                adapter?.addData(0, newArt)
            }
        }
    }

    /**
     * Called by the lazy base class; the adapter is attached before the first reload begins.
     */
    override fun loadData() {
        getArt {
            applyArtsToAdapter()
        }
    }

    /**
     * If already at the top, only the callback runs. Otherwise an ACTION_CANCEL ends any touch or
     * drag in progress, and the grid jumps to position 0 before the callback runs.
     */
    override fun onScrolled(scrolled: () -> Unit) {
        if (isAtTop()) {
            scrolled?.invoke()
            return
        }

        val x = 0.0f
        val y = 0.0f
        val metaState = 0
        recyclerView?.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, metaState))
        (recyclerView?.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0)

        scrolled?.invoke()
    }

    /**
     * A missing recycler counts as at the top, as does one that cannot scroll further up.
     */
    protected open fun isAtTop(): Boolean {
        return !(recyclerView != null && recyclerView!!.canScrollVertically(-1))
    }

    /**
     * Registration lasts as long as the fragment rather than its view, so handlers may run with no
     * view; the null-safe adapter calls allow for that.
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
        // The views are set up on the binding's root before it is returned.
        binding = MyArtBinding.inflate(inflater, container, false)
        initViews(binding!!.root)
        return getBinding().root
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    @Subscribe(
        tags = [Tag("draw-changed")]
    )
    /**
     * A WorkArt whose drawing cache is gone is dropped from the list. Any other match gets the new
     * drawArt and a single-cell refresh, and an art not in the list may be added as a favorite.
     */
    open fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
        val index = viewModel.items().indexOfFirst { it.id == event.art.uuid }
        if (index >= 0) {
            if (viewModel.items()[index].entity is WorkArt && !event.art.hasDrawCache) {
                viewModel.items.removeAt(index)
                adapter?.notifyDataSetChanged()
            } else {
                viewModel.items()[index].drawArt = event.art
                adapter?.refreshNotifyItemChanged(index)
            }
        } else {
            addFavoriteArt(event.art)
        }

        // When no more pages remain, the footer is reset to its end state after the list has
        // changed.
        if (!viewModel.canLoadMore()) {
            adapter?.loadMoreComplete()
            adapter?.loadMoreEnd(true)
        }

        updateEmptyState()
    }

    @Subscribe(
        tags = [Tag("draw-favorite")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Becoming a favorite updates the matching row or adds a new one at the top. Losing favorite
     * status fires a draw-changed notice and then removes the row; an unfavorited art that is not
     * listed is ignored.
     */
    fun onFavoriteChanged(event: DrawArt.DrawFavoriteEvent) {
        val index = viewModel.items().indexOfFirst { it.id == event.art.uuid }

        if (event.art.isFavorite) {
            if (index >= 0) {
                viewModel.items()[index].drawArt = event.art
                adapter?.notifyDataSetChanged()
            } else {
                addFavoriteArt(event.art)
            }
        } else if (index >= 0) {
            event.art.notifyDrawChanged()
            viewModel.items.removeAt(index)
            adapter?.notifyDataSetChanged()
        }

        if (!viewModel.canLoadMore()) {
            adapter?.loadMoreEnd(true)
        }

        updateEmptyState()
    }

    @Subscribe(
        tags = [Tag("MY_ART_NEED_REFRESH")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Matches against the adapter's data, not the pager's items, and adds the art at the top only
     * when it is absent. The draw date is then updated with updateNoNotify, so no draw-changed
     * event loops back here.
     */
    fun onNeedRefresh(event: MyArtItem) {
        val mArt = event.myArt
        val index = adapter!!.data.indexOfFirst { it.id == mArt.id }
        if (index < 0) {
            adapter?.addData(0, mArt)
        }

        mArt.drawArt?.drawUpdateDate = System.currentTimeMillis()
        mArt.drawArt?.updateNoNotify()

        adapter?.isEnableLoadMore = true
    }

    @Subscribe(
        tags = [Tag("PAID_SUB_CHANGED")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Every cell is redrawn, since subscription state can change what each card shows.
     */
    fun onPaidSubChanged(event: PaidSubChangedEvent) {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Load-more runs only while the page is visible to the user.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        adapter?.isEnableLoadMore = isVisibleToUser
    }

    /**
     * Runs getArt with no pre-step, so the adapter is not reattached; only the data is reloaded.
     */
    override fun retry() {
        getArt()
    }

    companion object {
        // Logs the call before starting the activity; a null intent is ignored
        @JvmStatic
        fun startFragmentActivity(fragment: Fragment, intent: Intent?) {
            // A fixed log line is written before the null check, so it appears even when no
            // activity starts.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            fragment.startActivity(intent)
        }
    }
}
