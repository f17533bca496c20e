/*
 * Shows the user's own art in a two-column grid fed by a MyArtPager, with full reloads, paged
 * load-more and RxBus events keeping it current. setupViews builds the adapter in onCreateView, so
 * it must run before loadData, retry or any load-more callback touches the adapter or the
 * recycler. A click first loads the item's image; only on success does it open a painting screen
 * or, on a long press, flip the favourite flag. Every screen reads the chosen art from
 * KeyValueStore under "KEY_BASE_ART" rather than from the Intent. RxBus subscription lasts from
 * onCreate to onDestroy, longer than the view, so handlers can run while no view exists.
 */
package app.gallery

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.art.MyArtPager
import app.base.ScrollableLazyFragment
import app.core.KeyValueStore
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import app.migration.DrawArtMigration
import app.ui.binding.FragmentMyArtBinding
import app.util2.RxImages
import app.util2.getAppComponent
import app.util2.bundleOf
import app.util2.showToast
import ads.interstitial.InterstitialAdRepo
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
import network.StickerCallback
import network.myart.MyArtItem
import network.myart.PaidSubChangedEvent
import jalnonor.ui.FooterLoadMoreView

open class MyArtFragment3 : ScrollableLazyFragment() {

    /**
     * Created in setupViews and shared by the click handlers, the pager callbacks and the RxBus
     * handlers; most of them use it through ?. so they do nothing once no view has been built.
     */
    private var adapter: MyAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var itemSpacing: Int = 0

    private var emptyView: View? = null
    private var emptyTitle: TextView? = null
    private var emptyIcon: ImageView? = null

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws on the !!.
     */
    private var _binding : FragmentMyArtBinding? = null
    private val binding: FragmentMyArtBinding
        get() = _binding!!

    /**
     * Built on first access and keeps whatever bindUntilDestroyView() returned at that moment; its
     * items list is the source the click handlers index into.
     */
    private val viewModel: MyArtPager by lazy { MyArtPager(bindUntilDestroyView(), 2) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy means draw, subscription and refresh
        // events are still delivered while the view is destroyed.
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMyArtBinding.inflate(inflater, container, false)
        setupViews(binding.root)
        return binding.root
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Clears callbacks held by the shared InterstitialAdRepo singleton before the view goes;
        // openArt gives that repo a callback that calls requireActivity().
        InterstitialAdRepo.getInstance().clearCallbacks()
        super.onDestroyView()
        // Nulled after super so the base class still sees a live binding during its own teardown.
        _binding= null
    }

    /**
     * The callback runs before the reload starts, so the recycler gets the adapter with the
     * current items and the reload's results land in an attached adapter.
     */
    override fun loadData() {
        loadArt {
            applyDataToAdapter()
        }
    }

    /**
     * When already at the top it only invokes the callback; otherwise it cancels any gesture in
     * progress with a synthetic ACTION_CANCEL, so a finger still down cannot fight the jump, then
     * snaps to position 0.
     */
    override fun onScrolled(scrolled: () -> Unit) {
        if (isAtTop()) {
            scrolled?.invoke()
        } else {
            recyclerView?.dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
            val lm = recyclerView?.layoutManager as? GridLayoutManager
            lm?.scrollToPositionWithOffset(0,0)
            scrolled?.invoke()
        }
    }

    protected open fun isAtTop(): Boolean {
        // canScrollVertically(-1) is false when nothing lies above, which means at top; a missing
        // recycler also counts as at top.
        return recyclerView?.canScrollVertically(-1)?.not() ?: true
    }

    /**
     * showLoading comes from the base class and is handed onArtLoaded to call; retry passes no
     * callback, so it reloads without reattaching the adapter.
     */
    private fun loadArt(showLoad: (() -> Unit)? = null) {
        showLoading { onArtLoaded(showLoad) }
    }

    private fun onArtLoaded(showLoad: (() -> Unit)?) {
        // Invoked before refreshData so the adapter is attached before reload starts delivering
        // data.
        showLoad?.invoke()
        refreshData()
    }




    // ----------------------------------------------------- 弹窗处理 -------------------------------------------------
    private fun gotoDetail(art: MyArt, isLong: Boolean = false, longClick: ((Boolean) -> Unit)? = null) {
        // Work art is loaded from its local draw cache file, every other entity from imageUrl; the
        // next step runs only if that image loads, otherwise a toast is shown and nothing opens.
        if (art.entity is WorkArt) {
            RxImages
                .loadBitmapAsync(requireActivity(), art.drawArt?.drawCacheFile,
                    { toggleFavorite(isLong, art, longClick) },
                    { showErrorToast() })

        } else {
            RxImages
                .loadBitmapAsync(requireActivity(), art.imageUrl,
                    { toggleFavoriteForEntity(isLong, art, longClick) },
                    { showErrorToastOnFailure() })
        }
    }

    /**
     * With isLong the favourite flag is flipped, stamped, saved and broadcast, and longClick
     * receives the new state; without it the work-art screen opens.
     */
    private fun toggleFavorite(isLong: Boolean, art: MyArt, longClick: ((Boolean) -> Unit)?) {
        if (isLong) {
            if (art.drawArt == null) {
                // Called only when drawArt is missing; the !! reads below rely on it filling
                // drawArt in.
                art.refreshDrawArt()
            }
            art.drawArt!!.isFavorite = art.drawArt!!.isFavorite.not()
            art.drawArt!!.favoriteUpdateDate = System.currentTimeMillis()
            DrawArtMigration.getInstance().save(art.drawArt!!)
            art.drawArt!!.notifyDrawFavorite()
            // Events are logged only when the item has just become a favourite; unfavouriting logs
            // nothing. Work art always logs type "6".
            if (art.drawArt!!.isFavorite.not()) {
            } else {
                getAppComponent().logEvent("collect", bundleOf("name" to art.id.orEmpty(), "type" to "6"))
                    .logEventStub("classify_finish", bundleOf("name" to art.id.orEmpty(), "type" to "6"))
            }

            longClick?.invoke(art.drawArt!!.isFavorite)
        } else {
            openWorkArt(art)
        }
    }

    private fun showErrorToast() {
        showToast(R.string.notify_art_load_failed)
    }

    /**
     * Same favourite toggle as toggleFavorite, but the logged type depends on the entity class
     * through independent checks; an entity matching none of them is still toggled and saved, just
     * not logged.
     */
    private fun toggleFavoriteForEntity(
        isLong: Boolean,
        art: MyArt,
        longClick: ((Boolean) -> Unit)?
    ) {
        if (isLong) {
            if (art.drawArt == null) {
                art.refreshDrawArt()
            }
            art.drawArt!!.isFavorite = art.drawArt!!.isFavorite.not()
            art.drawArt!!.favoriteUpdateDate = System.currentTimeMillis()
            DrawArtMigration.getInstance().save(art.drawArt!!)
            art.drawArt!!.notifyDrawFavorite()
            if (art.drawArt!!.isFavorite.not()) {
            } else {
                val entity = art.entity
                if (entity is Art) {
                    entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to art.id.orEmpty(), "type" to "1"))
                        .logEventStub("classify_finish", entity.bundleOf("name" to art.id.orEmpty(), "type" to "1"))
                }
                if (entity is ChallengeArt) {
                    entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to art.id.orEmpty(), "type" to "2"))
                        .logEventStub("classify_finish", entity.bundleOf("name" to art.id.orEmpty(), "type" to "2"))
                }
                if (entity is DayArt) {
                    entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to art.id.orEmpty(), "type" to "4"))
                        .logEventStub("classify_finish", entity.bundleOf("name" to art.id.orEmpty(), "type" to "4"))
                }
                if (entity is StreetArt) {
                    entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to art.id.orEmpty(), "type" to "5"))
                        .logEventStub("classify_finish", entity.bundleOf("name" to art.id.orEmpty(), "type" to "5"))
                }
                if (entity is PixelArt) {
                    entity.getAppComponent().logEvent("collect", entity.bundleOf("name" to art.id.orEmpty(), "type" to "6"))
                        .logEventStub("classify_finish", entity.bundleOf("name" to art.id.orEmpty(), "type" to "6"))
                }
            }

            longClick?.invoke(art.drawArt!!.isFavorite)
        } else {
            openArt(art)
        }
    }

    private fun showErrorToastOnFailure() {
        showToast(R.string.notify_art_load_failed)
    }

    private fun openWorkArt(art: MyArt) {
        // Entities other than WorkArt fall through the let without opening anything.
        if (art.entity == null) return
        art.entity.let {
            if (it is WorkArt) {
                if (it.drawArt == null) {
                    it.refreshDrawArt()
                }
                // The entity and a my-art flag go into KeyValueStore before the activity starts,
                // because that store is how the screen receives which art to show.
                KeyValueStore.getInstance().put("KEY_BASE_ART", art.entity!!)
                KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY", true)
                startActivity(Intent(requireActivity(), PaintingWorkActivity::class.java))
            }
        }
    }

    /**
     * Order of checks: a completed drawing opens the wall screen; unpaid subscription art shows a
     * subscribe dialog; locked advanced art for a non-subscriber shows the unlock dialog;
     * otherwise the colouring screen opens, behind an interstitial for non-subscribers. Example:
     * type "advanced", unlocked false, paid subscriber true skips both dialogs and opens
     * ColorPaintActivity with no ad.
     */
    private fun openArt(art: MyArt) {
        if (art.entity == null) {
            return
        }

        art.entity.let {
            if (it is Art && it.drawArt == null) {
                it.refreshDrawArt()
            }
            if (it is ChallengeArt && it.drawArt == null) {
                it.refreshDrawArt()
            }
            if (it is DayArt && it.drawArt == null) {
                it.refreshDrawArt()
            }
            if (it is StreetArt && it.drawArt == null) {
                it.refreshDrawArt()
            }
            if (it is WorkArt && it.drawArt == null) {
                it.refreshDrawArt()
            }
        }
        // Stored before any gate, so even when a dialog is shown instead, the store already holds
        // this art.
        KeyValueStore.getInstance().put("KEY_BASE_ART", art.entity!!)
        KeyValueStore.getInstance().put("KEY_BASE_ART_BY_MY", true)

        if (art.drawArt!!.drawCompleted) {
            startActivity(Intent(requireActivity(), PaintingWallActivity::class.java))
            return
        }

        if (art.type == "subscription" && !BillingManager.get().isPaidSubscriber) {
            // Daily art gets the challenge title and tag "show_subscribe"; all other subscription
            // art gets the work title and tag "unlock-advanced".
            if (art.entity!! is DayArt) {
                KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.txt_challenge_subscribe_title))
                SubscribeDialog().showFragment(parentFragmentManager, "show_subscribe")
            } else {
                KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.txt_work_subscribe_title))
                SubscribeDialog().showFragment(parentFragmentManager, "unlock-advanced")
            }
            return
        }

        if (art.type == "advanced") {
            if (art.drawArt!!.unlocked.not()) {
                if (BillingManager.get().isPaidSubscriber.not()) {
                    ArtUnlockDialog().showFragment(parentFragmentManager, "unlock-advanced")
                    return
                }
            }
        }

        if (BillingManager.get().isPaidSubscriber.not()) {
            // The ad path calls requireActivity, which throws when detached, so it is skipped
            // entirely if the view or activity is gone.
            if (view != null && activity != null) {
                val repo = InterstitialAdRepo.getInstance()
                if (repo.isAdReady()) {
                    // When an ad is ready the screen opens only from the ad callback; when none is
                    // ready a load is requested and the screen opens at once without waiting for
                    // it.
                    repo.showAd(requireActivity()) { startColorPaintActivity() }
                } else {
                    repo.loadAd(requireActivity())
                    startActivity(Intent(requireActivity(), ColorPaintActivity::class.java))
                }
            }
        } else {
            startActivity(Intent(requireActivity(), ColorPaintActivity::class.java))
        }
    }

    private fun startColorPaintActivity() {
        startActivity(Intent(requireActivity(), ColorPaintActivity::class.java))
    }

    // ----------------------------------------------------- 列表处理 -------------------------------------------------
    private fun setupViews(contentView: View) {
        bindViews(contentView)

        recyclerView = contentView.findViewById(R.id.recyclerView)
        itemSpacing = resources.getDimensionPixelSize(R.dimen.item_spacing)

        // Inflated against the recycler's parent only for layout params and not attached; the
        // adapter shows it when its data is empty.
        emptyView = layoutInflater.inflate(R.layout.empty_view_my_art, recyclerView!!.parent as ViewGroup, false)
        emptyTitle = emptyView!!.findViewById(R.id.emptyTitle)
        emptyIcon = emptyView!!.findViewById(R.id.emptyIcon)
        emptyTitle?.text = getText(R.string.my_art_empty_title)
        emptyIcon?.setImageResource(R.drawable.empty_my_art_icon)

        recyclerView!!.layoutManager = GridLayoutManager(requireActivity(), 2)
        (recyclerView!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter = MyAdapter()

        val headerView = layoutInflater.inflate(R.layout.header_view_my_art, null)
        adapter!!.addHeaderView(headerView)
        val footerView = layoutInflater.inflate(R.layout.item_view_feeds_art, null)
        adapter!!.addFooterView(footerView)
        adapter!!.openLoadAnimation()
        adapter!!.setEmptyView(emptyView)

        // Reaching the end of the list calls loadMoreData, which pages through the view model.
        adapter!!.setOnLoadMoreListener({ reloadFromLoadMore() }, recyclerView!!)
        adapter!!.setLoadMoreView(FooterLoadMoreView())
        adapter!!.setOnItemClickListener { adapter, view, i ->  onItemClick(adapter, view, i) }
        adapter!!.setOnItemLongClickListener { adapter, view, i -> onItemLongClick(adapter, view, i) }
    }

    private fun reloadFromLoadMore() {
        loadMoreData()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // Positions outside viewModel.items are ignored, so taps that do not map to an item open
        // nothing.
        if (i >= 0 && i < viewModel.items.size) {
            gotoDetail(viewModel.items()[i])
        }
    }

    /**
     * Always returns true to consume the long press; it acts only when the row holds an
     * animationView, whose favourite animation is driven by the state returned from the toggle.
     */
    private fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        if (i >= 0 && i < viewModel.items.size) {
            val animatorView = view.findViewById<ArtLottieView>(R.id.animationView)
            animatorView?.also { lottieView ->
                gotoDetail(viewModel.items()[i], true) { updateLottieFavorite(lottieView, it) }
            }
        }
        return true
    }

    private fun updateLottieFavorite(view: ArtLottieView, isFavorite: Boolean) {
        view.animateFavorite(isFavorite)
    }

    private fun applyDataToAdapter() {
        // Pushes the current items and attaches the adapter; recyclerView!! requires setupViews to
        // have run.
        adapter!!.setNewData(viewModel.items())
        recyclerView!!.adapter = adapter
    }


    // -------------------------------------------------- 数据处理 -----------------------------------------------------

    override fun retry() {
        loadArt()
    }

    /**
     * Requests the next page; finish settles the footer state, and success rebinds all rows.
     */
    private fun loadMoreData() {
        viewModel.refresh(object : StickerCallback {
            override fun start() {

            }

            override fun error(httpError: HttpError) {

            }

            // stopScroll halts any fling before the footer changes; a failed request shows the
            // retry footer, otherwise the footer reports either more pages or the end.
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

                // This repeats until a page yields items, a request fails or the pages run out.
                if (viewModel.items.size == 0) {
                    if (httpError == null && viewModel.canLoadMore()) {
                        loadMoreData()
                    }
                }

                // Once no pages remain the footer is completed and then ended, leaving it in the
                // end state.
                if (viewModel.canLoadMore().not()) {
                    adapter?.loadMoreComplete()
                    adapter?.loadMoreEnd(true)
                }
            }

            override fun success() {
                adapter?.notifyDataSetChanged()
                onLoadFinished()
            }

        })
    }

    /**
     * Load-more is disabled for the whole reload so a scroll to the bottom cannot start a page
     * request alongside it; finish turns it back on.
     */
    private fun refreshData() {
        adapter?.setEnableLoadMore(false)
        viewModel.reload(object : StickerCallback {
            override fun start() {

            }

            override fun error(httpError: HttpError) {

            }

            override fun finish(httpError: HttpError?) {
                adapter?.setEnableLoadMore(true)

                if (viewModel.canLoadMore()) {
                    adapter?.loadMoreComplete()
                } else {
                    adapter?.loadMoreEnd(true)
                }

                if (httpError != null) {
                    // Waits relative to the loading start time before swapping out the loading state
                    RxImages.runAfterMinDelay(startTime) {
                        // On error with nothing loaded the spinner stops and content is shown,
                        // which leaves the adapter's empty view visible; with some items the
                        // normal reveal runs.
                        if (viewModel.items.isEmpty()) {
                            stopLoadingAnimation()
                            showContent()
                        } else {
                            revealAfterInit {

                            }
                        }
                    }
                } else {
                    revealAfterInit {

                    }
                }

                // An empty first page with more pages available hands off to loadMoreData, which
                // keeps requesting until items arrive.
                if (viewModel.items.size == 0) {
                    if (viewModel.canLoadMore()) {
                        loadMoreData()
                    }
                }

                if (viewModel.canLoadMore().not()) {
                    adapter?.loadMoreComplete()
                    adapter?.loadMoreEnd(true)
                }
            }

            override fun success() {
                // Replaces the adapter's data wholesale with the reloaded items.
                adapter?.setNewData(viewModel.items())
                onLoadFinished()
            }
        })
    }


    private fun onLoadFinished() {

    }


    // -------------------------------------------------- RxBus -----------------------------------------------------
    @Subscribe(tags = [Tag("draw-changed")])
    open fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
        // Finds the row whose MyArt id equals the drawing's uuid by a linear scan; -1 means no
        // such row.
        var position = -1
        for ((i, art) in viewModel.items().withIndex()) {
            if (art.id == event.art.uuid) {
                position = i
                break
            }
        }


        if (position >= 0) {
            // Work art whose draw cache is gone is dropped from the list; any other match gets the
            // new DrawArt and a refresh of just that row. Example: an item at index 3 matching the
            // event with a cache rebinds only position 3.
            if ((viewModel.items()[position].entity is WorkArt) && event.art.hasDrawCache.not()) {
                viewModel.items.removeAt(position)
                adapter?.notifyDataSetChanged()
            } else {
                viewModel.items()[position].drawArt = event.art
                adapter?.refreshNotifyItemChanged(position)
            }
        } else {
            // A drawing with no matching row may be a new one, so insertNewArt decides whether to
            // show it.
            insertNewArt(event.art)
        }

        if (viewModel.canLoadMore().not()) {
            adapter?.loadMoreComplete()
            adapter?.loadMoreEnd(true)
        }

        onLoadFinished()
    }

    private fun insertNewArt(drawArt: DrawArt) {
        // Nothing is added when the view model has no MyArt for the drawing; otherwise only work
        // art with a draw cache or pixel art goes to the top at index 0, and other types are
        // skipped.
        val art = viewModel.findMyArt(drawArt) ?: return
        if (art.entity is WorkArt && drawArt.hasDrawCache) {
            adapter?.addData(0, art)
        } else if (art.entity is PixelArt) {
            adapter?.addData(0, art)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("PAID_SUB_CHANGED")])
    fun onPaidSubChanged(event: PaidSubChangedEvent) {
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("MY_ART_NEED_REFRESH")])
    fun onNeedRefresh(event: MyArtItem) {
        val art = event.myArt
        // Rows are matched by id, so an art already in the list is not added twice; a new one goes
        // to the top.
        val index = adapter!!.data.indexOfFirst { it.id == art.id }
        if (index < 0) {
            adapter?.addData(0, art)
        }
        // The draw timestamp is updated and saved through updateNoNotify, then load-more is
        // re-enabled.
        art.drawArt?.drawUpdateDate = System.currentTimeMillis()
        art.drawArt?.updateNoNotify()
        adapter?.setEnableLoadMore(true)
    }

    // ----------------------------------------------------------------------------------------------------------------
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Load-more follows visibility, so an off-screen page does not request more data when its
        // list reaches the end.
        adapter?.setEnableLoadMore(isVisibleToUser)
    }

}
