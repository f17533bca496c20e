/*
 * Shows an app catalog: a vertical list whose header holds a horizontal banner carousel. onCreate
 * reads the intent extras, wires the toolbar and both RecyclerViews, then fetches data from
 * AppRepository. The fetch callback fills both adapters and places the carousel in the middle of a
 * repeated range, so it can scroll either way. Handler message 11 advances the carousel
 * automatically. It is cancelled on pause and while either list scrolls, and rescheduled on resume
 * and when scrolling goes idle. Clicks launch an installed app or open the Play Store, then call
 * open hooks that subclasses may override.
 */
package com.evrarel.support.appstore.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.R
import com.evrarel.support.appstore.widget.recyclerview.BestLinearLayoutManager
import model.AppInfo
import model.AppListResult
import repository.AppRepository
import app.util.AppLauncher
import kotlin.math.abs

/**
 * - UI:
 *   + Banner carousel (PagerSnapHelper)
 *   + App list (RecyclerView)
 */
open class AppStoreActivity : AppCompatActivity() {

    companion object {
        /**
         * readIntentExtras reads the domain extra with !!, so a launching intent without it throws
         * in onCreate.
         */
        const val EXTRA_DOMAIN_URL = "extra_domain_url"
        const val EXTRA_AD_MODE = "extra_ad_mode"
    }

    private val listAdapter: AppStoreAdapter by lazy { AppStoreAdapter() }
    private var bannerAdapter: BannerAdapter? = null

    /**
     * One snap helper serves three uses: it snaps the banner list, finds the centred view in
     * scrollToNextBanner, and measures offsets in updateBannerScale.
     */
    private val pagerSnapHelper = PagerSnapHelper()
    private var bannerLayoutManager: BestLinearLayoutManager? = null

    private var domainUrl = ""
    private var adMode = false
    /**
     * Set while a fetch is in flight, so repeated retry taps do not start overlapping requests.
     * The fetch callback clears it.
     */
    private var loading = false

    /**
     * Lower bound of the banner scale before the 1.03 factor, reached one item width away from the
     * snap point.
     */
    private val minScale = 0.9f
    /**
     * Set once in setupViews, before any banner holder is created, because BannerViewHolder sizes
     * itself from it.
     */
    private var itemWidth = 0f
    /**
     * Default interval in milliseconds. It is replaced by the fetched data's delay().
     */
    private var autoScrollDelay = 4000L

    private val rlvAppList by lazy { findViewById<RecyclerView>(R.id.rlvAppList) }
    private val emptyView by lazy { findViewById<View>(R.id.emptyView) }
    private val loadingView by lazy { findViewById<View>(R.id.loadingView) }

    // Message 11 advances the banner carousel
    private val handler = Handler(Handler.Callback { msg ->
        if (msg.what == 11) {
            scrollToNextBanner()
        }
        true
    })

    /**
     * Left inset that centres one banner. For example, a 1080 px screen with an 853.2 px item
     * gives (1080 - 853.2) / 2 = 113.4, used as 113 px.
     */
    private fun getInitialOffset(): Float {
        val screenSize = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AppLauncher.getScreenHeight(this)
        } else {
            AppLauncher.getScreenWidth(this)
        }

        return (screenSize.toFloat() - itemWidth) * 0.5f
    }

    private fun computeItemWidth(): Float {
        val screenSize = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AppLauncher.getScreenHeight(this)
        } else {
            AppLauncher.getScreenWidth(this)
        }
        // Each banner takes 79% of the dimension, e.g. 1080 px → 853.2 px, so neighbours peek in
        // at the sides.
        return screenSize.toFloat() * 0.79f
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_store)

        // setupViews must run before loadApps, because the fetch callback uses the adapters and
        // bannerLayoutManager it creates.
        readIntentExtras()
        setupViews()

        loadApps()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_app_store, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item finishes the activity but still falls through to super.
        if (item.itemId == R.id.f_home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val menuItem = menu.findItem(R.id.f_home)
        // The home item is shown only in ad mode.
        menuItem.isVisible = adMode
        return true
    }

    override fun onResume() {
        // Portrait is forced before super.onResume, and the carousel timer restarts after it.
        if (requestedOrientation!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onResume()
        resumeAutoScroll()
    }

    override fun onPause() {
        // Dropping the pending message stops the carousel from advancing while the screen is not
        // in front.
        cancelAutoScroll()
        super.onPause()
    }

    private fun readIntentExtras() {
        domainUrl = intent.getStringExtra(EXTRA_DOMAIN_URL)!!
        adMode = intent.getBooleanExtra(EXTRA_AD_MODE, false)

        val toolbar = findViewById<Toolbar>(R.id.f_toolbar)
        setSupportActionBar(toolbar)

        // Ad mode gets the back icon. Navigation clicks finish the activity.
        if (adMode) {
            toolbar.setNavigationIcon(R.drawable.ic_neu_back)
            toolbar.setNavigationOnClickListener {
                finish()
            }
        } else {
            toolbar.setNavigationOnClickListener {
                finish()
            }
        }

    }

    private fun setupViews() {
        itemWidth = computeItemWidth()

        findViewById<TextView>(R.id.f_retry).setOnClickListener {
            loadApps()
        }

        // Launches or opens the store based on isInstalled as it was at click time, then reports
        // that same value to the hook.
        listAdapter.setOnItemClickListener {
            if (it.isInstalled) {
                AppLauncher.launchApp(this, it.packageName)
            } else {
                AppLauncher.openPlayStoreWithIconReferrer(this, it.packageName)
            }

            onInstallStateChanged(it.packageName, it.isInstalled)
        }

        rlvAppList.layoutManager = LinearLayoutManager(this)
        rlvAppList.addItemDecoration(SpacingDecoration())
        rlvAppList.adapter = listAdapter
        rlvAppList.addOnScrollListener(AppListScrollListener())

        // The banner RecyclerView lives inside the list header, so it scrolls away with the app
        // list.
        val headerView = View.inflate(this, R.layout.layout_header_app_store, null)
        listAdapter.addHeader(headerView)
        val bannerView = headerView.findViewById<RecyclerView>(R.id.rlvBannerList)
        bannerLayoutManager = BestLinearLayoutManager(this)
        bannerLayoutManager!!.orientation = LinearLayoutManager.HORIZONTAL
        bannerView.layoutManager = bannerLayoutManager
        pagerSnapHelper.attachToRecyclerView(bannerView)
        bannerAdapter = BannerAdapter()
        bannerView.adapter = bannerAdapter
        bannerView.addOnScrollListener(BannerScrollListener())

    }


    /**
     * Both hooks do nothing here; subclasses override them to react to clicks.
     */
    open fun onInstallStateChanged(pkg: String, isInstalled: Boolean) {
    }

    open fun onAppSelected(pkg: String) {
    }


    private fun showAppsResult(data: AppListResult?) {
        // A null result only reveals the empty view and leaves the list untouched.
        if (data == null) {
            emptyView.visibility = View.VISIBLE
            return
        }

        rlvAppList.visibility = View.VISIBLE
        autoScrollDelay = data.delay()
        listAdapter.setData(data.items())
        bannerAdapter?.setApps(data.apps())
        val offset = getInitialOffset()
        // Starts at the middle of the virtual count. For example, 5 apps give 3000 items and a
        // start of 1500, and 1500 % 5 = 0, so apps[0] is shown first. Because the count is size ×
        // 600, the midpoint is always a multiple of size.
        val initPosition = data.apps().size.times(600).shr(1)
        bannerLayoutManager?.scrollToPositionWithOffset(initPosition, offset.toInt())
        resumeAutoScroll()
    }

    private fun loadApps() {
        if (loading) return
        loading = true

        loadingView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        // The callback clears the loading flag and hides the spinner before rendering, so a retry
        // is possible afterwards.
        AppRepository.fetchApps(this, domainUrl) { result ->
            loading = false
            loadingView.visibility = View.GONE
            showAppsResult(result)
        }
    }

    private fun resumeAutoScroll() {
        // Cancelling first keeps at most one pending message 11, whatever sequence of resume and
        // idle calls arrives.
        cancelAutoScroll()
        handler.sendEmptyMessageDelayed(11, autoScrollDelay)
    }

    private fun cancelAutoScroll() {
        handler.removeMessages(11)
    }

    private fun scrollToNextBanner() {
        val layoutManager = bannerLayoutManager ?: return
        val mAdapter = bannerAdapter ?: return
        val view = pagerSnapHelper.findSnapView(layoutManager) ?: return
        // Virtual position of the banner currently snapped to centre.
        var position = layoutManager.getPosition(view)
        if (position < 0) return

        position++
        if (position >= (mAdapter.itemCount - 1)) {
            val offset = (AppLauncher.getScreenWidth(this).toFloat() - itemWidth) * 0.5f
            layoutManager.scrollToPositionWithOffset(mAdapter.itemCount.shr(1), offset.toInt())
            resumeAutoScroll()
        } else {
            // The smooth scroll changes scroll state, so BannerScrollListener cancels and then, on
            // idle, reschedules the next step.
            layoutManager.scrollSmoothlyTo(position)
        }
    }

    private fun updateBannerScale() {
        val layoutManager = bannerLayoutManager ?: return
        val f = layoutManager.findFirstVisibleItemPosition()
        val l = layoutManager.findLastVisibleItemPosition()
        if (f > l) return

        for (i in f..l) {
            val v = layoutManager.findViewByPosition(i) ?: continue
            val distance = pagerSnapHelper.calculateDistanceToFinalSnap(layoutManager, v) ?: continue
            // pre is 1 at the snap point and 0 one item width away, and goes negative beyond that.
            // At distance 0: scale 1.03, alpha 1. At half width: pre 0.5, scale (0.05 + 0.9) ×
            // 1.03 = 0.9785, alpha 0.8.
            val pre = 1f - abs(distance[0]) / itemWidth
            val scale = (pre * (1f - minScale) + minScale) * 1.03f
            v.scaleX = scale
            v.scaleY = scale
            v.alpha = pre * 0.4f + 0.6f
        }
    }

    private inner class SpacingDecoration: RecyclerView.ItemDecoration() {
        private val spacing = resources.getDimensionPixelSize(R.dimen.card_margin_bottom)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val adapter = parent.adapter ?: return
            // Only the last adapter position gets bottom spacing.
            if (parent.getChildAdapterPosition(view) == adapter.itemCount - 1) {
                outRect.bottom = spacing
            }
        }
    }

    private inner class AppListScrollListener: RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        }

        /**
         * Touching the app list also pauses the carousel until the list settles.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                resumeAutoScroll()
            } else {
                cancelAutoScroll()
            }
        }

    }

    private inner class BannerScrollListener: RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Rescales on every scroll step so size and fade track the drag continuously.
            updateBannerScale()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                resumeAutoScroll()
            } else {
                cancelAutoScroll()
            }
        }

    }

    private inner class BannerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val apps = ArrayList<AppInfo>()

        fun setApps(value: ArrayList<AppInfo>) {
            apps.clear()
            apps.addAll(value)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // Repeats the apps 600 times to give a scroll range that looks endless. An empty list
            // yields 0 items.
            return apps.size.times(600)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder !is BannerViewHolder) return

            val context = holder.itemView.context
            // The modulo maps a virtual position to a real app. Image loading is skipped when the
            // context is a destroyed activity.
            val app = apps[position % apps.size]
            if (context !is Activity || !AppLauncher.isActivityDestroyed(context)) {
                Glide.with(context).load(app.photoUrl).into(holder.photo)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_app_store_banner, parent, false)
            return BannerViewHolder(v)
        }

    }

    private inner class BannerViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val photo: ImageView

        init {
            // Width is the computed itemWidth and height is MATCH_PARENT (-1).
            itemView.layoutParams = RecyclerView.LayoutParams(itemWidth.toInt(), -1)
            photo = itemView.findViewById(R.id.imvPhoto)
            photo.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            try {
                val mAdapter = bannerAdapter ?: return

                // The same modulo mapping as in onBindViewHolder. Any exception from the lookup or
                // the launch is caught and dropped.
                val app = mAdapter.apps[adapterPosition % mAdapter.apps.size]
                if (app.isInstalled) {
                    AppLauncher.launchApp(v.context, app.packageName)
                } else {
                    AppLauncher.openPlayStoreWithPicReferrer(v.context, app.packageName)
                }

                onAppSelected(app.packageName)
            } catch (e: Exception) {

            }
        }

    }

}
