/*
 * Lists streets from StreetsFetcher in a RecyclerView and unlocks them in order as the one before
 * each is completed. A tap opens a subscription dialog, an unlock dialog or StreetActivity.
 * loadData and retry call loadStreets. StreetListCallback.success then copies the fetched streets
 * into `streets` and calls refreshStreetLock, which also restores the saved scroll offset once.
 * RxBus events for drawing progress, street units and subscription changes update that same list
 * and the adapter in place. Unlock state is saved through DrawArtMigration.
 */
package app.gallery

import com.hwangjr.rxbus.RxBus
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.art.StreetsFetcher
import app.base.LazyLoadFragment
import app.core.KeyValueStore
import app.dialog.SubscribeDialog
import app.dialog.UnlockStreetFragment
import ext.hostContext
import app.migration.DrawArtMigration
import app.ui.binding.StreetListBinding
import app.util2.RxImages
import app.util2.StorageHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.StreetActivity
import com.evrarel.jalnonor.adapter.StreetListAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.bean.StreetMultipleEntity
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.network.entity.Street
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.safedk.android.utils.Logger
import network.StickerCallback
import network.myart.PaidSubChangedEvent

open class StreetListFragment: LazyLoadFragment() {
    private var recyclerView: RecyclerView? = null
    /**
     * Running sum of dy since the view was created. It is reset in bindViews2, so the saved value
     * is the distance from the top.
     */
    private var scrollOffset: Int = 0
    /**
     * Offset read from preferences when the view is built. refreshStreetLock(false) applies it
     * once and then zeroes it.
     */
    private var pendingScrollOffset: Int = 0
    /**
     * Created on first use and tied to the view's lifetime through bindUntilDestroyView.
     */
    private val viewModel by lazy { StreetsFetcher(bindUntilDestroyView()) }
    private var binding: StreetListBinding? = null
    private val getBinding: StreetListBinding get() = binding!!
    /**
     * The adapter is built with this list and setNewData passes the same list back, so click
     * positions and event handlers index into it.
     */
    private var streets: MutableList<StreetMultipleEntity> = mutableListOf()
    private var streetAdapter: StreetListAdapter? = null


    private fun bindViews2(contentView: View) {
        pendingScrollOffset = StorageHelper.getIntPref(hostContext(), "STREET_LIST_SCROLL_OFFSET", 0)
        scrollOffset = 0

        recyclerView = contentView.findViewById(R.id.main_recycler_view) as RecyclerView?
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        (recyclerView!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        streetAdapter = StreetListAdapter(streets)
        streetAdapter!!.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position -> showStreetOrUnlock(streets[position].street)  }
        val headerView = layoutInflater.inflate(R.layout.header_street, null)
        streetAdapter!!.addHeaderView(headerView)
        val footerView = layoutInflater.inflate(R.layout.footer_street, null)
        streetAdapter!!.addFooterView(footerView)
        recyclerView?.adapter = streetAdapter
        recyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: scrolling down 120 and then up 40 saves 80. The value is written on
                // every scroll callback.
                scrollOffset += dy
                StorageHelper.putPref(hostContext(), "STREET_LIST_SCROLL_OFFSET", scrollOffset)
            }
        })
        bindViews(contentView)
    }

    private fun loadStreets()  {
        showLoading {
            // Load-more stays off while the fetch runs; the result arrives in StreetListCallback.
            streetAdapter?.setEnableLoadMore(false)
            viewModel.execute(StreetListCallback(this))
        }
    }

    // A street unlocks once the street before it is completed.
    fun refreshStreetLock(isResume: Boolean = false) {
        // Walks the streets in list order, and lastUnit carries whether the previous street was
        // complete. Example: A is unlocked at 10/10 and B is locked and not a subscriber street,
        // so B is unlocked and saved, and lastStreet becomes B's index. A null street is skipped
        // without resetting lastUnit.
        var update = false
        var lastUnit = false
        var lastStreet = 0
        for (streetEntity in streets) {
            val street = streetEntity.street ?: continue
            if (!street.isUnlock && lastUnit) {
                // Subscriber streets unlock here only for paid subscribers; otherwise they stay
                // locked.
                if (!street.isSub || BillingManager.get().isPaidSubscriber()) {
                    street.isUnlock = true
                    DrawArtMigration.instance.save(street)
                    update = true
                }
            }
            if (street.isUnlock) {
                lastStreet = street.index
            }
            // Complete means rightUnit >= totalUnit, so a street with a totalUnit of 0 counts as
            // complete.
            lastUnit = street.rightUnit >= street.totalUnit
        }

        if (update) { streetAdapter?.notifyDataSetChanged() }
        // On resume only the lock state is refreshed. The preference write and the scroll restore
        // happen only after a load.
        if (isResume) return

        // Stores the last unlocked index plus one, so a last unlocked index of 3 stores 4. If no
        // street is unlocked, 1 is stored.
        StorageHelper.putPref(hostContext(), "STREET_UNLOCK_NUMBER", (lastStreet + 1))
        if (pendingScrollOffset != 0) {
            recyclerView?.scrollBy(0, pendingScrollOffset)
            pendingScrollOffset = 0
        }
    }

    private fun showStreetOrUnlock(street: Street?) {
        if (street == null) return
        // The subscription check comes before the lock check, so a locked subscriber street shows
        // the subscribe dialog.
        if (street.isSub && !BillingManager.get().isPaidSubscriber()) {
            // The dialogs get their text through KeyValueStore, so these puts must happen before
            // showFragment.
            KeyValueStore.getInstance().put("KEY_BASE_ART", street)
            KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.subscription))
            KeyValueStore.getInstance().put("KEY_SUBSCRIBE_CONTNET", getString(R.string.to_use_this_feature_you_must_be_a_paid_subscriber))
            KeyValueStore.getInstance().put("KEY_SUBSCRIBE_BTN_TEXT", getString(R.string.upgrade_to_silver))
            KeyValueStore.getInstance().put("KEY_SUBSCRIBE_BTN_S_TEXT", getString(R.string.upgrade_to_gold))

            val dlg = SubscribeDialog()
            dlg.showFragment(childFragmentManager, "unlock-advanced")
            return
        }

        if (!street.isUnlock) {
            KeyValueStore.getInstance().put("KEY_UNLOCKSTREET_TITLE", getString(R.string.unlock_a_new_area))
            val dlg = UnlockStreetFragment()
            dlg.showFragment(childFragmentManager, "unlock_street")
            return
        }

        // The street is handed over through KeyValueStore; the intent carries no extras.
        KeyValueStore.getInstance().put("KEY_BASE_STREET", street)
        val it = Intent(requireActivity(), StreetActivity::class.java)
        startActivityWithLog(this, it)
    }

    override fun loadData() {
        loadStreets()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, which lets the @Subscribe handlers below
        // receive events.
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = StreetListBinding.inflate(inflater, container, false)
        bindViews2(getBinding.root)
        return getBinding.root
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
        thread = EventThread.MAIN_THREAD,
        tags = [ Tag("draw-changed")]
    )
    open fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
        // Finds the first street holding an art whose drawArt uuid matches. artIndex is recomputed
        // for each street, so after the break it belongs to the found street.
        var streetIndex = -1
        var artIndex = -1
        for (i in 0 until streets.size) {
            val street = streets[i].street
            artIndex = street?.arts?.indexOfFirst { it.drawArt?.uuid == event.art.uuid } ?: -1
            if (artIndex < 0) continue
            streetIndex = i
            break
        }
        // If no art matched, streetIndex stays -1 and nothing changes.
        if (streetIndex < 0 || streetIndex >= streets.size) return
        streets[streetIndex].street?.arts?.get(artIndex)?.drawArt = event.art
        streets[streetIndex].street?.refresh()
        streetAdapter?.refreshNotifyItemChanged(streetIndex)

        // The street's totals are rebuilt by summing all of its arts, and arts without a drawArt
        // add 0. Example: arts at 5/10 and 10/10 give 15/20.
        var rightUnit = 0L
        var totalUnit = 0L

        streets[streetIndex].street?.arts?.forEach {
            totalUnit += it.drawArt?.totalUnit ?: 0
            rightUnit += it.drawArt?.rightUnit ?: 0
        }

        streets[streetIndex].street?.let {
            it.rightUnit = rightUnit
            it.totalUnit = totalUnit
            DrawArtMigration.instance.save(it)
        }

        val street = streets[streetIndex].street ?: return
        // Unlocks only the next street, and only if it is locked and allowed by subscription.
        // Streets further on wait for refreshStreetLock.
        if (street.rightUnit >= street.totalUnit
            && (streetIndex + 1) in 0 until streets.size
            && streets[streetIndex + 1].street?.isUnlock == false
            && (!streets[streetIndex + 1].street!!.isSub || BillingManager.get().isPaidSubscriber())
        ) {
            streets[streetIndex + 1].street?.isUnlock = true
            DrawArtMigration.instance.save(streets[streetIndex + 1].street!!)
            streetAdapter?.refreshNotifyItemChanged(streetIndex + 1)
        }
        street.uploadDrawPath(null)
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [ Tag("PAID_SUB_CHANGED")]
    )
    /**
     * Only redraws the rows; lock state is not recomputed until the next refreshStreetLock.
     */
    fun onPaidSubChanged(event: PaidSubChangedEvent) {
        streetAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Passing true skips the unlock-number preference and the scroll restore.
        refreshStreetLock(true)
    }

    override fun retry() {
        loadStreets()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [ Tag("street-unit-changed")]
    )
    /**
     * Same name as the handler above; RxBus chooses between them by tag and event type. The street
     * is matched by id.
     */
    open fun onDrawChanged(event: Street.StreetUnitChangedEvent) {
        val streetIndex = streets.indexOfFirst { it.street?.id == event.street?.id }
        if (streetIndex < 0 || streetIndex >= streets.size) return
        streets[streetIndex].street?.refresh()
        streetAdapter?.refreshNotifyItemChanged(streetIndex)
    }

    companion object {
        @JvmStatic
        fun startActivityWithLog(fragment: Fragment, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            // A null intent is ignored, so nothing starts.
            if (intent == null) return
            fragment.startActivity(intent)
        }
    }

    /**
     * Holds the fragment so it can reach its private list, adapter and viewModel after the fetch
     * completes.
     */
    class StreetListCallback(private val f: StreetListFragment) : StickerCallback {
        override fun start() {}

        override fun error(httpError: HttpError) {}

        /**
         * On error, handleEmptyResult waits until the minimum delay since startTime has passed.
         * Without an error the content is revealed.
         */
        override fun finish(e: HttpError?) {
            if (e != null) {
                RxImages.runAfterMinDelay(f.startTime) {
                    f.handleEmptyResult()
                }
                return
            }
            f.revealAfterInit { noop() }
        }

        override fun success() {
            // An empty result leaves the current list and adapter untouched.
            if (f.viewModel.getStreets().size <= 0) return
            f.streets.clear()

            for (i in 0 until f.viewModel.getStreets().size) {
                // Even positions get type 1 and odd positions type 2, so five streets give
                // 1,2,1,2,1.
                val type = if (i % 2 == 0) 1 else 2
                f.streets.add(StreetMultipleEntity(type, f.viewModel.getStreets()[i]))
            }

            f.streetAdapter?.setNewData(f.streets)
            // Passing false also saves the unlock number and applies the pending scroll offset.
            f.refreshStreetLock(false)
        }

        /**
         * Declared as an extension, so showContent, stopLoadingAnimation and revealAfterInit are
         * called on the fragment. With no streets, content is shown and loading stops; otherwise
         * the content is revealed as on success.
         */
        private fun StreetListFragment.handleEmptyResult() {
            val streets = viewModel.getStreets()
            if (streets.isNullOrEmpty()) {
                showContent()
                stopLoadingAnimation()
                return
            }

            revealAfterInit { noop() }
        }

        private fun noop() {}
    }

}
