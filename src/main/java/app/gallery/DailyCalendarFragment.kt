/*
 * Shows a calendar of daily art in a ViewPager with one page per month, from February 2019 to the
 * current month, and opens on the latest page. The outer fragment builds the pager in loadData.
 * CalendarPagerAdapter adds, detaches and reuses DayArtFragment pages in its own fragment
 * transactions, giving each page its year, 0-based month, page index and a map of selected days
 * that all pages share. Each page reads the stored DrawArt record for every day off the main
 * thread and shows them in a seven-column grid; tapping a day fetches that day's DayArt, shows its
 * picture, and arms a button that leads to painting, a dialog or an ad. RxBus events for drawing
 * and subscription changes refresh the grid and the selected day, and no day can be selected until
 * the outer fragment's atLatest flag is set.
 */
package app.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import jalnonor.ui.DayGridAdapter
import app.art.DayArtFetcher
import app.base.LazyLoadFragment
import app.core.KeyValueStore
import com.hwangjr.rxbus.RxBus
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import network.myart.PaidSubChangedEvent
import app.migration.DrawArtMigration
import network.StickerCallback
import app.ui.binding.DailyCalendarBinding
import app.util2.ClickDebouncer
import app.util2.RxImages
import app.util2.StorageHelper
import util.ViewUtils
import app.util2.DateFormatHelper
import app.util2.bundleOf
import app.util2.getAppComponent
import app.util2.showToast
import ads.interstitial.InterstitialAdRepo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.PaintingWallActivity
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.DayArt
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.widget.ArtImageView
import com.evrarel.jalnonor.widget.ArtLottieView
import com.evrarel.jalnonor.widget.BlurBgLayout
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import java.util.Calendar
import java.util.LinkedList

class DailyCalendarFragment : LazyLoadFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null while no view exists;
     * requireBinding throws in that window.
     */
    private var binding: DailyCalendarBinding? = null
    private val requireBinding: DailyCalendarBinding
        get() = binding!!

    /**
     * Becomes true once the last page (the current month) has been selected, and is never set back
     * to false here; DayArtFragment.selectDay ignores every day tap until then.
     */
    var atLatest = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DailyCalendarBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onDestroyView() {
        InterstitialAdRepo.getInstance().clearCallbacks()
        super.onDestroyView()
        binding = null
    }

    /**
     * Page count is the number of months from February 2019 up to and including the current month,
     * because Calendar.MONTH is 0-based and month 1 is February.
     */
    override fun loadData() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(Calendar.YEAR, 2019)
        calendar.set(Calendar.MONTH, 1)

        val startCalendar = Calendar.getInstance()
        val count = if (startCalendar == calendar || startCalendar.before(calendar)) {
            1
        } else {
            // Example: in March 2025 (MONTH 2) this gives 12 * 6 + (2 + 1 - 1) = 74 pages, indices
            // 0 to 73.
            12 * (startCalendar.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)) +
                    (startCalendar.get(Calendar.MONTH) + 1 - calendar.get(Calendar.MONTH))
        }

        // With a single page, setting currentItem to 0 does not change the selection, so
        // onPageSelected may never fire; the flag is set here instead.
        if (count == 1) {
            atLatest = true
        }

        val adapter = CalendarPagerAdapter(childFragmentManager, count)
        binding?.viewPager?.adapter = adapter
        binding?.viewPager?.offscreenPageLimit = 3
        // The listener is added before currentItem is set, so the jump to the last page below goes
        // through onPageSelected and sets atLatest.
        binding?.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val adapter = requireBinding.viewPager.adapter!!
                if (position == adapter.count - 1) {
                    atLatest = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Opens on the newest month, which createFragment maps to the last index.
        requireBinding.viewPager.adapter!!.count.also {
            requireBinding.viewPager.currentItem = it - 1
        }
    }

    /**
     * Manages DayArtFragment pages by hand: removed pages are detached rather than removed and
     * kept for reuse, and every add, attach and detach in one pager update goes into a single
     * transaction.
     */
    class CalendarPagerAdapter(private val fragmentManager: FragmentManager, private var count: Int) : PagerAdapter() {

        companion object

        /**
         * Opened lazily by the first instantiateItem or destroyItem of an update, then committed
         * and cleared in finishUpdate.
         */
        private var currentTransaction: FragmentTransaction? = null
        private var currentFragment: DayArtFragment? = null
        /**
         * Page index to selected day index (0-based), handed to every page so a month keeps its
         * selection after its fragment is recycled.
         */
        private var selectedPositions: MutableMap<Int, Int> = mutableMapOf()
        /**
         * Detached pages waiting for reuse; createFragment takes only those whose detach has
         * already been committed.
         */
        private val recycledFragments = LinkedList<DayArtFragment>()

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            val fragment = item as DayArtFragment
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction()
            }
            // Detaching keeps the fragment instance while its view is torn down, which lets it be
            // reused for another month.
            currentTransaction?.detach(fragment)
            recycledFragments.add(fragment)
        }

        override fun finishUpdate(container: ViewGroup) {
            // Commits everything queued during this update at once; with commitAllowingStateLoss,
            // a commit made after state is saved can be lost rather than throw.
            currentTransaction?.commitAllowingStateLoss()
            currentTransaction = null
        }

        override fun getCount(): Int {
            return count
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = createFragment(position)
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction()
            }
            // New or reused pages start hidden and without menu; setPrimaryItem marks the one page
            // the pager shows.
            fragment.setMenuVisibility(false)
            fragment.setUserVisibleHint(false)
            // A reused page was detached: attach brings its view back, while add would leave it
            // detached.
            if (fragment.isDetached) {
                currentTransaction?.attach(fragment)
            } else {
                currentTransaction?.add(container.id, fragment)
            }
            return fragment
        }

        override fun isViewFromObject(view: View, item: Any): Boolean {
            return (item as DayArtFragment).view == view
        }

        /**
         * Only acts when the primary page changes: the previous page loses menu and visible hint
         * before the new one gains them.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
            val fragment = item as DayArtFragment
            if (fragment != currentFragment) {
                currentFragment?.setMenuVisibility(false)
                currentFragment?.userVisibleHint = false
                fragment.setMenuVisibility(true)
                fragment.setUserVisibleHint(true)
                currentFragment = fragment
            }
        }

        // Pages count months from February 2019; a recycled fragment is reused once its detach
        // has run, as a detach still pending would cancel out the attach.
        fun createFragment(position: Int): Fragment {
            val fragment = recycledFragments.firstOrNull { !it.isAdded }?.also { recycledFragments.remove(it) } ?: DayArtFragment()
            // Example: position 10 gives 2019 and month 11 (December); position 11 gives 2020 and
            // month 0 (January).
            fragment.year = (position + 1) / 12 + 2019
            fragment.month = (position + 1) % 12
            fragment.pagePosition = position
            fragment.selectedPositions = selectedPositions
            return fragment
        }
    }

    /**
     * One month page: holds its views in a cached root view, loads that month's DrawArt records in
     * loadMonth, and drives the picture and paint button for the selected day.
     */
    class DayArtFragment : LazyLoadFragment() {
        /**
         * Created on first use with an empty id; selectDay sets dayArtId to the day's date key
         * before each execute.
         */
        private val viewModel: DayArtFetcher by lazy {
            DayArtFetcher(bindUntilDestroyView(), "")
        }

        /**
         * Kept after onDestroyView so a recycled page reuses the same inflated views and
         * listeners.
         */
        private var rootView: View? = null
        lateinit var btnColor: LinearLayout
        lateinit var btnIcon: ImageView
        lateinit var btnText: TextView
        lateinit var recyclerView: RecyclerView
        lateinit var tvDay: TextView
        lateinit var tvMonth: TextView
        lateinit var tvYear: TextView
        lateinit var ivArt: ArtImageView
        lateinit var ivArtLottie: ArtLottieView
        lateinit var progressBar: ProgressBar
        lateinit var ivBarBg: ImageView
        lateinit var ivRefresh: ImageView
        lateinit var ivType: ImageView
        lateinit var ivComplete: ImageView
        lateinit var contentLayout: ConstraintLayout
        lateinit var blurBgLayout: BlurBgLayout
        lateinit var ivLoading: ImageView

        private var artAdapter: DayGridAdapter? = null

        /**
         * The adapter's shared map, written in onDaySelected and read in bindMonth under
         * pagePosition.
         */
        var selectedPositions: MutableMap<Int, Int>? = null
        var pagePosition = 0
        var year = 2019
        /**
         * 0-based Calendar month; the defaults mean February 2019 and are overwritten by
         * createFragment.
         */
        var month = 1

        private var art: DayArt? = null
        /**
         * Day index of the newest selectDay; results arriving for any other index are dropped.
         */
        private var position = 0

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // Registered once per view (a reused page gets a new view, not a new attach), paired
            // with the unregister in onDestroyView.
            RxBus.get().register(this)
        }

        override fun onAttach(context: Context) {
            super.onAttach(context)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // Inflation, view lookup and listener setup happen only on the first call; later calls
            // return the cached root.
            if (rootView == null) {
                val root = inflater.inflate(R.layout.fragment_daily_calendar_day, container, false)
                rootView = root
                btnColor = root.findViewById(R.id.btnColor)
                btnIcon = root.findViewById(R.id.btnIcon)
                btnText = root.findViewById(R.id.btnText)
                recyclerView = root.findViewById(R.id.recyclerView)
                (recyclerView.itemAnimator as? SimpleItemAnimator)?.apply {
                    supportsChangeAnimations = false
                }

                tvDay = root.findViewById(R.id.tvDay)
                tvMonth = root.findViewById(R.id.tvMonth)
                tvYear = root.findViewById(R.id.tvYear)
                ivArt = root.findViewById(R.id.ivArt)
                ivArtLottie = root.findViewById(R.id.ivArtLottie)
                progressBar = root.findViewById(R.id.progressBar)
                ivBarBg = root.findViewById(R.id.ivBarBg)
                ivType = root.findViewById(R.id.ivType)
                ivComplete = root.findViewById(R.id.ivComplete)
                ivRefresh = root.findViewById(R.id.ivRefresh)
                contentLayout = root.findViewById(R.id.contentLayout)
                blurBgLayout = root.findViewById(R.id.blurBgLayout)
                ivLoading = root.findViewById(R.id.ivLoading)
                btnColor.setOnClickListener {
                    if (ClickDebouncer.isDuplicateTap()) return@setOnClickListener
                    // Before a fetch succeeds, or after start() cleared art, a tap does nothing.
                    art?.also { downloadAndOpen(it) }

                }
                ivArt.setOnLongClickListener {
                    art?.let {
                        // refreshDrawArt runs first so the non-null assertion below has a record
                        // to work on.
                        if (it.drawArt == null) {
                            it.refreshDrawArt()
                        }
                        it.drawArt!!.also { drawArt ->
                            drawArt.isFavorite = !drawArt.isFavorite
                            drawArt.favoriteUpdateDate = System.currentTimeMillis()
                            DrawArtMigration.getInstance().save(drawArt)
                            drawArt.notifyDrawFavorite()
                            if (drawArt.isFavorite) {
                                val id = it.id ?: ""
                                // Analytics are sent only when an art becomes a favorite, with an
                                // empty name if the art has no id.
                                getAppComponent().logEvent("collect", bundleOf("name" to id, "type" to "4")).logEventStub("classify_finish", bundleOf("name" to id, "type" to "4"))
                            }

                            ivArtLottie.animateFavorite(drawArt.isFavorite)
                        }
                    }

                    // Returning false leaves the long press unconsumed.
                    return@setOnLongClickListener false
                }

                // Puts the new views into the loading state until bindMonth shows the month.
                resetViews()
            }

            return rootView!!
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // The cached root is taken out of its old container, because a View can have only one
            // parent and onCreateView hands the same root back next time.
            rootView?.also { root ->
                root.parent.also { p ->
                    if (p is ViewGroup) {
                        p.removeView(root)
                    }
                }
                resetViews()
            }
            RxBus.get().unregister(this)
            // Stops the request of this view's day, so its callbacks do not reach views of a later
            // view.
            viewModel?.dispose()
        }

        override fun loadData() {
            loadMonth()
        }

        /**
         * Applies the fetched art to the grid cell, the paint button and the picture; isDefault is
         * passed on to loadArtOrDefault.
         */
        private fun updateArtView(position: Int, isDefault: Boolean = true) {
            Log.e("updateView", "mCurrPosition = " + this.position + "  position = " + position)
            val art = art ?: return
            // A response for a day other than the one last selected is ignored.
            if (this.position != position) return
            // Writes the art's record back into the grid data so the cell matches the detail view.
            artAdapter!!.drawArts[position] = art.drawArt
            btnColor.isEnabled = true
            // Completed drawings show the opened label; anything else, including no record yet,
            // shows paint.
            if (art.drawArt != null && art.drawArt?.drawCompleted == true) {
                btnIcon.setImageResource(R.drawable.ic_opened)
                btnText.setText(R.string.opened)
            } else {
                btnIcon.setImageResource(R.drawable.ic_paint)
                btnText.setText(R.string.paint)
            }

            // The first callback runs when the picture is ready and the second on failure.
            ivArt.loadArtOrDefault(art, isDefault, {
                // A newer selectDay may have cleared art while the picture loaded; then the ready
                // state is not applied.
                this.art ?: return@loadArtOrDefault

                progressBar.visibility = View.GONE
                ivBarBg.visibility = View.GONE
                btnColor.alpha = 1f
                blurBgLayout.alpha = 1f
                btnColor.isEnabled = true

                ivType.visibility = View.VISIBLE
                ivComplete.visibility = View.VISIBLE
                // The badge image depends on whether the day is today, but it is only visible when
                // StorageHelper reports the art as locked.
                ivType.setImageResource(if (artAdapter!!.isToday(position)) R.drawable.bg_art_day_today else R.drawable.bg_art_day_past)
                if (StorageHelper.isArtLocked(this.art!!)) {
                    ivType.visibility = View.VISIBLE
                } else {
                    ivType.visibility = View.GONE
                }

                // ivComplete marks favorites here, not finished drawings.
                if (this.art!!.drawArt?.isFavorite == true) {
                    ivComplete.visibility = View.VISIBLE
                } else {
                    ivComplete.visibility = View.GONE
                }
            }, {
                // Failure leaves the button dimmed and shows the refresh icon, whose listener
                // retries the same day.
                btnColor.alpha = 0.5f
                blurBgLayout.alpha = 0f
                ivRefresh.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            })
        }

        /**
         * Builds yyyy-MM-dd with 1-based month and day; year 2019, month 1 and position 4 give
         * "2019-02-05". The same key is the DrawArt uuid in loadMonth and the dayArtId in
         * selectDay.
         */
        private fun buildDateKey(position: Int): String {
            return "$year-${if (month + 1 < 10) "0" + (month + 1) else (month + 1)}-${if ((position + 1) < 10) "0${(position + 1)}" else (position + 1)}"
        }

        /**
         * Loading state: content hidden, spinner shown, button dimmed and blur background
         * transparent.
         */
        private fun resetViews() {
            recyclerView.visibility = View.GONE
            tvDay.visibility = View.GONE
            tvMonth.visibility = View.GONE
            tvYear.visibility = View.GONE
            ivArt.visibility = View.GONE
            ivArtLottie.visibility = View.GONE
            progressBar.visibility = View.GONE
            ivBarBg.visibility = View.GONE
            ivType.visibility = View.GONE
            ivComplete.visibility = View.GONE
            ivRefresh.visibility = View.GONE
            ivLoading.visibility = View.VISIBLE
            btnColor.alpha = 0.5f
            blurBgLayout.alpha = 0f
        }

        /**
         * Checks the cases in order: finished drawings open the wall; past days need a
         * subscription; today's locked art shows the unlock dialog; other non-subscribers may see
         * an interstitial ad; subscribers go straight to painting.
         */
        private fun openArt(art: DayArt) {
            if (art.drawArt == null) {
                art.refreshDrawArt()
            }
            // The art is stored under this key before any branch, including the dialog branches.
            KeyValueStore.getInstance().put("KEY_BASE_ART", art)
            if (art.drawArt!!.drawCompleted) {
                startActivity(Intent(activity!!, PaintingWallActivity::class.java))
            } else if (!art.isToday && !BillingManager.get().isPaidSubscriber) {
                KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", getString(R.string.the_pixel_cannot_be_set_as_a_puzzle_unlock_or_download_extra_pixels_in_a_month))
                SubscribeDialog().showFragment(fragmentManager!!, "unlock-advanced")
            } else if (art.isToday && !art.drawArt!!.unlocked && !BillingManager.get().isPaidSubscriber) {
                ArtUnlockDialog().showFragment(fragmentManager!!, "unlock-advanced")
            } else if (!BillingManager.get().isPaidSubscriber) {
                // Without a view or activity this branch starts nothing.
                if (view != null && activity != null) {
                    val adRepo = InterstitialAdRepo.getInstance()
                    // With an ad ready, painting is started from the showAd callback; otherwise an
                    // ad is requested and painting opens at once.
                    if (adRepo.isAdReady()) {
                        adRepo.showAd(requireActivity()) {
                            startActivity(Intent(activity!!, ColorPaintActivity::class.java))
                        }
                    } else {
                        adRepo.loadAd(requireActivity())
                        startActivity(Intent(activity!!, ColorPaintActivity::class.java))
                    }
                }
            } else {
                startActivity(Intent(activity!!, ColorPaintActivity::class.java))
            }
        }

        /**
         * Opens the art only after its image loads, and shows a network toast if loading fails.
         */
        private fun downloadAndOpen(stickers: DayArt) {
            RxImages.loadBitmapAsync(activity!!, stickers.imageUrl, success = {
                openArt(stickers)
            }, error = {
                showToast(R.string.network_flow_error)
            })
        }

        private fun onMonthComplete() {

        }

        /**
         * Records the tapped day in the shared map so the month reopens with it, then loads it.
         */
        private fun onDaySelected(position: Int) {
            tvDay.text = "${position + 1}"
            selectedPositions?.put(pagePosition, position);
            selectDay(position)
            // Refresh retries the same day.
            ivRefresh.setOnClickListener {
                selectDay(position)
            }
        }

        /**
         * Builds the month's list of DrawArt records, one per day, on the io scheduler, then binds
         * it on the main thread.
         */
        private fun loadMonth() {
            val calendar = Calendar.getInstance()
            calendar.clear()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)

            Observable.create<List<DrawArt?>> { emitter ->
                val dayStickersList = mutableListOf<DrawArt?>()
                // Number of days in this month, for example 29 for February 2020.
                val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                for (i in 0 until maxDay) {
                    val dateKey = buildDateKey(i)
                    // Index i holds the record for day i + 1, or null if no record has that date
                    // key.
                    dayStickersList += DrawArtMigration.getInstance().query(DrawArt::class.java) { realmQuery ->
                        realmQuery.equalTo("uuid", dateKey)
                    }.firstOrNull()
                }
                emitter.onNext(dayStickersList)
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ drawArts ->
                    bindMonth(calendar, drawArts)
                }, {
                    // bindMonth is not called, so the page keeps the state resetViews left.
                    it.printStackTrace()
                }) {
                    onMonthComplete()
                }
        }

        /**
         * Shows the month's views and builds the grid adapter over one record per day.
         */
        private fun bindMonth(calendar: Calendar, drawArts: List<DrawArt?>) {
            recyclerView.visibility = View.VISIBLE
            tvDay.visibility = View.VISIBLE
            tvMonth.visibility = View.VISIBLE
            tvYear.visibility = View.VISIBLE
            ivArt.visibility = View.VISIBLE
            ivArtLottie.visibility = View.VISIBLE
            ivLoading.visibility = View.GONE

            // -1 means no day has been selected on this page yet.
            val selectedDay = selectedPositions?.get(pagePosition) ?: -1
            artAdapter = DayGridAdapter(drawArts, selectedDay, year, month) {
                onDaySelected(it)
            }
            // Seven columns, one per weekday.
            recyclerView.layoutManager = GridLayoutManager(ViewUtils.getApplication(this), 7)
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            recyclerView.adapter = artAdapter

            tvYear.text = "$year"
            tvMonth.text = "${month + 1}"

            // The calendar from loadMonth points at the start of the month, so this formats that
            // month.
            tvMonth.text = DateFormatHelper.formatMonth(calendar.timeInMillis)
        }

        /**
         * Clears the detail area to its loading state and fetches the DayArt for the given day;
         * the callbacks act only while that day is still selected.
         */
        private fun selectDay(position: Int) {
            val parent = parentFragment as DailyCalendarFragment
            // Nothing happens until the outer fragment has reached its last page.
            if (!parent.atLatest) return

            // Set before the fetch so that the callbacks of earlier requests see a different
            // position and return early.
            this.position = position
            val dateKey = buildDateKey(position)

            btnColor.isEnabled = false
            ivBarBg.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            ivType.visibility = View.GONE
            ivComplete.visibility = View.GONE
            ivArt.setDefault(R.drawable.bg_artwork_default)
            ivArt.resetImage()
            ivRefresh.visibility = View.GONE
            btnColor.alpha = 0.5f
            blurBgLayout.alpha = 0f

            // Ends any earlier request before reusing the fetcher for the new date key.
            viewModel?.dispose()
            viewModel?.dayArtId = dateKey
            viewModel?.execute(
                object : StickerCallback {
                    override fun success() {
                        // After success the art always has a DrawArt record, so updateArtView and
                        // openArt can assert it is non-null.
                        art = viewModel.getValue() as DayArt?
                        if (art!!.drawArt == null) {
                            art!!.refreshDrawArt()
                        }
                        updateArtView(position)
                    }

                    override fun finish(httpError: HttpError?) {
                    }

                    // Shows refresh only if this day is still selected.
                    override fun error(httpError: HttpError) {
                        if (this@DayArtFragment.position != position) return
                        ivRefresh.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                        btnColor.alpha = 0.5f
                        blurBgLayout.alpha = 0f
                    }

                    // Clears the art at the start of each fetch, so the paint button and long
                    // press do nothing until the new art arrives.
                    override fun start() {
                        art = null
                    }
                }
            )
        }

        /**
         * Handles "draw-changed": replaces the matching grid cell's record and, if it is the art
         * being shown, updates the detail area as well.
         */
        @Subscribe(tags = [Tag("draw-changed")])
        fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
            // Records are matched by uuid, the date key; -1 when this month has no such day, in
            // which case nothing changes.
            val index = artAdapter?.drawArts?.indexOfFirst { it?.uuid == event.art.uuid } ?: -1
            if (index >= 0) {
                artAdapter!!.drawArts[index] = event.art
                artAdapter?.notifyItemChanged(index)

                if (art?.id == event.art.uuid) {
                    art?.also {
                        it.drawArt = event.art
                    }
                    // Passes false for isDefault; updateArtView still drops the update unless
                    // index is the selected day.
                    updateArtView(index, false)
                }
            }
        }

        /**
         * On a subscription change, redraws every cell and refreshes the shown day.
         */
        @Subscribe(tags = [Tag("PAID_SUB_CHANGED")], thread = EventThread.MAIN_THREAD)
        fun onPaidSubChanged(@Suppress("UNUSED_PARAMETER") event: PaidSubChangedEvent) {
            artAdapter?.notifyDataSetChanged()
            // Finds the grid index of the shown art by its id; -1 when no art is shown or it is
            // not in this month.
            val index = art?.let { current ->
                artAdapter?.drawArts?.indexOfFirst { it?.uuid == current.id }
            } ?: -1
            if (index >= 0) {
                updateArtView(index)
            }
        }
    }
}
