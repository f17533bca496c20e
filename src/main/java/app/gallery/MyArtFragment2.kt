/*
 * Shows the user's own artworks in a two-column grid, with a MyArtPager supplying both the item
 * list and the paging state. loadData shows the loading view, attaches the adapter and reloads the
 * first page. Later pages come from the adapter's load-more hook, and both paths finish in
 * callbacks that set the adapter's load-more footer from canLoadMore. Bus handlers registered in
 * onCreate and removed in onDestroy patch the shared list in place when a drawing changes, an item
 * needs refreshing or the subscription changes. A tap or long press first loads the item's image,
 * then either opens the matching painting screen or toggles the favourite flag.
 */
package app.gallery

import ads.interstitial.InterstitialAdRepo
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
import app.base.ScrollableLazyFragment
import com.hwangjr.rxbus.RxBus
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
import databinding.MyArtFragment2Binding
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import network.myart.MyArtItem
import network.myart.PaidSubChangedEvent
import app.migration.DrawArtMigration
import network.StickerCallback
import app.art.MyArtPager
import app.core.KeyValueStore
import jalnonor.ui.LoadMoreView
import app.util2.RxImages
import app.util2.getAppComponent
import app.util2.bundleOf
import app.util2.showToast

open class MyArtFragment2 : ScrollableLazyFragment() {
    private var _binding: MyArtFragment2Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * because _binding is null then.
     */
    private val binding: MyArtFragment2Binding get() = _binding!!
    private var recyclerView: RecyclerView? = null
    private var adapter: MyAdapter? = null
    private var itemSpacing = 0
    private var emptyView: View? = null
    private var emptyText: TextView? = null
    /**
     * Built on first access rather than when the fragment is constructed; the second constructor
     * argument is passed through as given.
     */
    private val viewModel by lazy { createViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts for the whole fragment instance, not the view, so bus events can
        // arrive while no view exists. That is why most handlers reach the adapter through ?.
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = MyArtFragment2Binding.inflate(inflater, container, false)
        initViews(binding.root)
        return binding.root
    }

    private fun initViews(v: View) {
        bindViews(v)
        recyclerView = v.findViewById(R.id.recycler_view)
        itemSpacing = resources.getDimensionPixelSize(R.dimen.recycler_view_item_space)
        // The recycler's parent is passed only to supply layout params (attach is false); the
        // adapter shows this view itself whenever its data is empty.
        emptyView = layoutInflater.inflate(R.layout.view_sticker_empty, recyclerView!!.parent as ViewGroup, false)
        emptyText = emptyView!!.findViewById(R.id.empty_text_view)
        emptyText?.text = getText(R.string.mine)
        recyclerView!!.layoutManager = GridLayoutManager(requireActivity(), 2)
        // The cast relies on the recycler's default item animator. With change animations off, a
        // single-cell update from refreshNotifyItemChanged redraws in place without a cross-fade.
        val itemAnimator: SimpleItemAnimator = recyclerView!!.itemAnimator as SimpleItemAnimator
        itemAnimator.supportsChangeAnimations = false
        adapter = MyAdapter()
        val headerView = layoutInflater.inflate(R.layout.my_art_header2, null)
        adapter!!.addHeaderView(headerView)
        val footerView = layoutInflater.inflate(R.layout.my_art_footer, null)
        adapter!!.addFooterView(footerView)
        adapter!!.openLoadAnimation()
        adapter!!.setEmptyView(emptyView)
        // Bound to this recycler, so loadMoreData runs when the user scrolls near the end and
        // load-more is enabled.
        adapter!!.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadMoreData() }, recyclerView!!)
        adapter!!.setLoadMoreView(LoadMoreView())
        adapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, pos ->
            if (pos in viewModel.items().indices) {
                val art = viewModel.items()[pos]
                gotoDetailIsDone(art)
            }
        }
        // Cells without the favourite animation view ignore the long press. Returning true
        // consumes it in every case, so no click follows.
        adapter!!.onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener { adapter, view, pos ->
            if (pos in viewModel.items().indices) {
                val lottieView = view.findViewById<ArtLottieView>(R.id.favor_view_loading_view)
                if (lottieView != null) {
                    val art = viewModel.items()[pos]
                    gotoDetailIsDone(art, true) {
                        setLottieFavorite(lottieView, it)
                    }
                }
            }
            true
        }
    }

    private fun loadMoreData() {
        // refresh is the pager's next-page request; the adapter holds the pager's list, so new
        // items are shown by the redraw in success.
        viewModel.refresh(object : StickerCallback {
            override fun start() {

            }

            override fun error(httpError: HttpError) {

            }

            // httpError is null when the page loaded. A failure leaves the footer in its retry
            // state, and success either re-arms it or marks paging finished.
            override fun finish(httpError: HttpError?) {
                recyclerView?.stopScroll()
                if (httpError != null) {
                    adapter?.loadMoreFail()
                } else {
                    if (viewModel.canLoadMore()) {
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd(true)
                    }
                }

                // A page can come back empty while more remain. Asking again at once keeps the
                // grid from sitting empty with nothing to scroll, and it repeats until items
                // arrive, an error occurs or canLoadMore turns false.
                if (httpError == null && viewModel.items().size == 0 && viewModel.canLoadMore()) {
                    loadMoreData()
                }

                // Whatever branch ran above, a finished pager leaves the footer completed and then
                // ended with its end view hidden.
                if (!viewModel.canLoadMore()) {
                    adapter?.loadMoreComplete()
                    adapter?.loadMoreEnd(true)
                }
            }

            override fun success() {
                // The adapter was given viewModel.items() in setNewData, so a full redraw picks up
                // whatever the pager added to that list.
                adapter?.notifyDataSetChanged()
                onDataChanged()
            }

        })
    }

    private fun onDataChanged() {

    }

    /**
     * The adapter is attached inside the showLoading action, before refreshData starts, so the
     * grid already exists when the first page's success swaps in the data.
     */
    override fun loadData() {
        getArt {
            adapter!!.setNewData(viewModel.items())
            recyclerView!!.adapter = adapter
        }
    }

    override fun onScrolled(scrolled: () -> Unit) {
        if (isAtTop()) {
            scrolled?.invoke()
            return
        }

        // Cancel any touch in progress before jumping to the first item
        recyclerView?.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        (recyclerView?.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0)
        scrolled?.invoke()
    }

    protected open fun isAtTop(): Boolean {
        // canScrollVertically(-1) is false when nothing lies above the first row; a null
        // recyclerView also yields true here, because null != true.
        return recyclerView?.canScrollVertically(-1) != true
    }

    @Subscribe(tags = [Tag("draw-changed")])
    open fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
        val arts = viewModel.items()
        val index = arts.indexOfFirst { it.id == event.art.uuid }
        if (index >= 0) {
            if (arts[index].entity is WorkArt && !event.art.hasDrawCache) {
                arts.removeAt(index)
                adapter?.notifyDataSetChanged()
            } else {
                arts[index].drawArt = event.art
                adapter?.refreshNotifyItemChanged(index)
            }
        } else {
            // A drawing with no matching item may be new, so addDrawnArt decides whether it joins
            // the list.
            addDrawnArt(event.art)
        }

        if (!viewModel.canLoadMore()) {
            adapter?.loadMoreComplete()
            adapter?.loadMoreEnd(true)
        }

        onDataChanged()
    }

    private fun addDrawnArt(event: DrawArt) {
        // Only drawings with a cache are added, and only when the pager can resolve them to a
        // MyArt. PixelArt and WorkArt entities are never inserted here, and every new item goes to
        // the top, at position 0.
        if (event.hasDrawCache) {
            val entityArt = viewModel.findMyArt(event)
            if (entityArt != null && entityArt.entity !is PixelArt && entityArt.entity !is WorkArt) {
                adapter?.addData(0, entityArt)
            }
        }
    }

    override fun retry() {
        // Reruns the loading flow without the attach step, since the adapter was already set in
        // loadData.
        getArt()
    }

    private fun getArt(action: (() -> Unit)? = null) {
        // The action runs first, then the reload, both inside the loading state that showLoading
        // sets up.
        showLoading {
            action?.invoke()
            refreshData()
        }
    }

    private fun refreshData() {
        // Load-more stays off while the first page is fetched, so a page request cannot interleave
        // with the refresh. It is turned back on in finish.
        adapter?.setEnableLoadMore(false)
        viewModel.reload(object : StickerCallback {
            override fun start() {

            }

            override fun error(httpError: HttpError) {

            }

            override fun finish(httpError: HttpError?) {
                // Re-enabled whether the reload succeeded or failed.
                adapter?.setEnableLoadMore(true)

                if (viewModel.canLoadMore()) {
                    adapter?.loadMoreComplete()
                } else {
                    adapter?.loadMoreEnd(true)
                }

                if (httpError != null) {
                    // The error path waits from startTime so the loading view does not
                    // flash. The error view replaces it only when there is nothing cached to show.
                    RxImages.runAfterMinDelay(startTime) {
                        // Here the error path has no items to show, so the content view is shown
                        // and the loading animation stopped directly. With cached items the page
                        // is revealed as on success.
                        if (viewModel.items().isEmpty()) {
                            showContent()
                            stopLoadingAnimation()
                        } else {
                            revealAfterInit {

                            }
                        }
                    }
                } else {
                    revealAfterInit {

                    }
                }

                // The same empty-page retry as in loadMoreData, so a first page with no items
                // immediately fetches the next one.
                if (viewModel.items().size == 0 && viewModel.canLoadMore()) {
                    loadMoreData()
                }

                if (!viewModel.canLoadMore()) {
                    adapter?.loadMoreComplete()
                    adapter?.loadMoreEnd(true)
                }
            }

            override fun success() {
                // Points the adapter at the pager's freshly reloaded list, replacing whatever it
                // showed before.
                adapter?.setNewData(viewModel.items())
                onDataChanged()
            }

        })
    }

    @Subscribe(tags = [Tag("MY_ART_NEED_REFRESH")], thread = EventThread.MAIN_THREAD)
    fun onNeedRefresh(event: MyArtItem) {
        val art = event.myArt
        val data = adapter!!.data
        val existIndex = data.indexOfFirst { it.id == art.id }
        if (existIndex < 0) {
            adapter?.addData(0, art)
        }
        art.drawArt?.drawUpdateDate = System.currentTimeMillis()
        art.drawArt?.updateNoNotify()
        adapter?.setEnableLoadMore(true)
    }

    @Subscribe(tags = [Tag("PAID_SUB_CHANGED")], thread = EventThread.MAIN_THREAD)
    fun onPaidSubChanged(event: PaidSubChangedEvent) {
        // Rebinds every cell after a subscription change; the list contents are not touched.
        adapter?.notifyDataSetChanged()
    }

    /**
     * A WorkArt is checked by loading its local draw cache file, while other entities load
     * imageUrl, and nothing proceeds unless that load succeeds. A long press flips the favourite
     * flag, stamps and persists it through DrawArtMigration, notifies listeners and passes the new
     * state to longClick for the animation. A plain tap opens the item.
     */
    private fun gotoDetailIsDone(art: MyArt, isLong: Boolean = false, longClick: ((Boolean) -> Unit)? = null) {
        if (art.entity is WorkArt) {
            // If the item has no drawArt yet, the path passed here is null.
            RxImages.loadBitmapAsync(requireActivity(), art.drawArt?.drawCacheFile, {
                if (isLong) {
                    if (art.drawArt == null) {
                        art.refreshDrawArt()
                    }
                    art.drawArt!!.isFavorite = !art.drawArt!!.isFavorite
                    art.drawArt!!.favoriteUpdateDate = System.currentTimeMillis()
                    DrawArtMigration.getInstance().update(art.drawArt!!)
                    art.drawArt!!.notifyDrawFavorite()
                    // Analytics are sent only when an item becomes a favourite, never when it is
                    // unfavourited.
                    if (art.drawArt!!.isFavorite) {
                        getAppComponent().logEvent("collect", bundleOf("name" to (art.id ?: ""), "type" to "6"))
                                .logEventStub("classify_finish", bundleOf("name" to (art.id ?: ""), "type" to "6"))
                    }
                    longClick?.invoke(art.drawArt!!.isFavorite)
                } else {
                    openWork(art)
                }
            }, {
                showToast(R.string.load_failed_later)
            })
        } else {
            RxImages.loadBitmapAsync(requireActivity(), art.imageUrl, {
                if (isLong) {
                    if (art.drawArt == null) {
                        art.refreshDrawArt()
                    }
                    art.drawArt!!.isFavorite = !art.drawArt!!.isFavorite
                    art.drawArt!!.favoriteUpdateDate = System.currentTimeMillis()
                    DrawArtMigration.getInstance().update(art.drawArt!!)
                    art.drawArt!!.notifyDrawFavorite()
                    if (art.drawArt!!.isFavorite) {
                        // The type code logged depends on the entity's class; an entity of none of
                        // the listed classes is toggled without logging.
                        val entity = art.entity
                        if (entity != null) {
                            if (entity is Art) {
                                entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to (art.id ?: ""), "type" to "1"))
                                        .logEventStub("classify_finish", entity.bundleOf("name" to (art.id ?: ""), "type" to "1"))
                            }
                            if (entity is ChallengeArt) {
                                entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to (art.id ?: ""), "type" to "2"))
                                        .logEventStub("classify_finish", entity.bundleOf("name" to (art.id ?: ""), "type" to "2"))
                            }
                            if (entity is DayArt) {
                                entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to (art.id ?: ""), "type" to "4"))
                                        .logEventStub("classify_finish", entity.bundleOf("name" to (art.id ?: ""), "type" to "4"))
                            }
                            if (entity is StreetArt) {
                                entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to (art.id ?: ""), "type" to "5"))
                                        .logEventStub("classify_finish", entity.bundleOf("name" to (art.id ?: ""), "type" to "5"))
                            }
                            if (entity is PixelArt) {
                                entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to (art.id ?: ""), "type" to "6"))
                                        .logEventStub("classify_finish", entity.bundleOf("name" to (art.id ?: ""), "type" to "6"))
                            }
                        }
                    }
                    longClick?.invoke(art.drawArt!!.isFavorite)
                } else {
                    openArt(art)
                }
            }, {
                showToast(R.string.load_failed_later)
            })
        }
    }

    private fun setLottieFavorite(lottieView: ArtLottieView, isFavorite: Boolean) {
        lottieView.animateFavorite(isFavorite)
    }

    /**
     * Only WorkArt entities open anything here. The entity and a from-my-art flag are stored in
     * KeyValueStore for the painting screen before it is launched.
     */
    private fun openWork(art: MyArt) {
        if (art.entity == null) {
            return
        }

        (art.entity as? WorkArt)?.apply {
            if (drawArt == null) {
                refreshDrawArt()
            }
            KeyValueStore.getInstance().put("KEY_BASE_ART", art.entity!!)
            KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY", true)
            startActivitySafely(this@MyArtFragment2, Intent(requireActivity(), PaintingWorkActivity::class.java))
        }
    }

    /**
     * The checks run in a fixed order. A completed drawing opens the wall screen, then
     * subscription-only and locked advanced items stop at a dialog for non-subscribers. Everything
     * else opens the paint screen, behind an interstitial for non-subscribers.
     */
    private fun openArt(art: MyArt) {
        if (art.entity == null) {
            return
        }

        // Whatever the entity's class, a missing drawArt is filled in before the entity is stored
        // for the next screen.
        art.entity.apply {
            (this as? Art)?.apply {
                if (drawArt == null)
                    refreshDrawArt()
            }
            (this as? ChallengeArt)?.apply {
                if (drawArt == null)
                    refreshDrawArt()
            }
            (this as? DayArt)?.apply {
                if (drawArt == null)
                    refreshDrawArt()
            }
            (this as? StreetArt)?.apply {
                if (drawArt == null)
                    refreshDrawArt()
            }
            (this as? WorkArt)?.apply {
                if (drawArt == null)
                    refreshDrawArt()
            }
        }

        KeyValueStore.getInstance().put("KEY_BASE_ART", art.entity!!)
        KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY", true)
        // A completed drawing always goes to the wall screen, before any subscription or unlock
        // check.
        if (art.drawArt!!.drawCompleted) {
            startActivitySafely(this, Intent(requireActivity(), PaintingWallActivity::class.java))
            return
        }

        if (art.type == "subscription") {
            if (!BillingManager.get().isPaidSubscriber()) {
                // Both branches store a dialog title in KeyValueStore before showing
                // SubscribeDialog; only the title and the fragment tag differ.
                if (art.entity!! is DayArt) {
                    KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.my_subscription))
                    SubscribeDialog().showFragment(parentFragmentManager, "show_subscribe")
                } else {
                    KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.subscription_unlock_advanced))
                    SubscribeDialog().showFragment(parentFragmentManager, "unlock-advanced")
                }
                return
            }
        }

        // An advanced item passes if its drawing is unlocked or the user subscribes; otherwise the
        // unlock dialog is shown instead.
        if (art.type == "advanced" && !art.drawArt!!.unlocked && !BillingManager.get().isPaidSubscriber()) {
            ArtUnlockDialog().showFragment(parentFragmentManager, "unlock-advanced")
            return
        }

        if (!BillingManager.get().isPaidSubscriber()) {
            // Using ColorPaintActivity
            if (view != null && activity != null) {
                // With an ad ready, the paint screen opens from the ad's callback. Otherwise an ad
                // is requested for a later tap and the screen opens at once.
                if (InterstitialAdRepo.getInstance().isAdReady()) {
                    InterstitialAdRepo.getInstance().showAd(requireActivity()) {
                        startActivitySafely(this, Intent(requireActivity(), ColorPaintActivity::class.java))
                    }
                } else {
                    InterstitialAdRepo.getInstance().loadAd(requireActivity())
                    startActivitySafely(this, Intent(requireActivity(), ColorPaintActivity::class.java))
                }
            }
            return
        }
        startActivitySafely(this, Intent(requireActivity(), ColorPaintActivity::class.java))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Load-more runs only while the page is visible, so a hidden page does not fetch more
        // items.
        adapter?.setEnableLoadMore(isVisibleToUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the binding is dropped; recyclerView, adapter and the pager's list stay referenced
        // until the fragment is destroyed.
        _binding = null
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    private fun createViewModel(): MyArtPager {
        return MyArtPager(bindUntilDestroyView(), 1)
    }

    companion object {
        // Logs the call for SafeDK and ignores a null intent
        @JvmStatic
        fun startActivitySafely(fragment: Fragment, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            fragment.startActivity(intent)
        }
    }
}
