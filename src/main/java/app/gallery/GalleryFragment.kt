/*
 * Shows the gallery home screen: a collapsing header with a banner carousel and a horizontal
 * challenge row, above a tab pager with one GalleryItemsFragment page per category. Loading runs
 * in two steps. loadInitialData runs the categories task, RefreshCallback then reloads home data
 * through homeRepo, and HomeDataCallback calls reloadContent to rebuild the banners, challenges
 * and tabs before the screen is revealed. The app bar offset drives applyScrollOffset, which fades
 * the header, fades in the tabs, toggles the subscribe button and tells the pager and
 * nestedScroller whether the header is collapsed. RxBus events update the banner and individual
 * challenge rows in place, and header animations are kept in scrollAnimator so a pager touch or
 * onDestroyView can cancel them.
 */
package app.gallery

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.art.ArtPagingLoader
import app.art.CategoriesTask
import app.banner.OnBannerClickListener
import app.base.LazyLoadFragment
import com.hwangjr.rxbus.RxBus
import app.core.KeyValueStore
import app.dialog.SubscribeDialog
import app.transform.GlideImageLoader
import app.ui.MainCallbacks
import app.ui.MainHost
import listener.ScrollListener
import app.ui.SpacingItemDecoration
import app.ui.binding.GalleryBinding
import app.util2.AdvertRouter
import app.util2.ClickDebouncer
import app.util2.RxImages
import app.util2.bundleOf
import app.util2.getAppComponent
import ext.afterLayout
import util.ViewUtils.dpToPx
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ChallengeActivity
import com.evrarel.jalnonor.activity.ChallengeListActivity
import com.evrarel.jalnonor.adapter.ChallengeAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.Advert
import com.evrarel.jalnonor.network.entity.Category
import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.widget.HeaderScrollViewPager
import com.evrarel.jalnonor.widget.banner.Banner
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.material.appbar.AppBarLayout
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import kotlin.math.abs
import network.StickerCallback
import network.myart.HomepageLoadedEvent
import network.myart.PaidSubChangedEvent

/** The categories CategoriesTask loaded (its value): one tab each, in this order. */
@Suppress("UNCHECKED_CAST")
private val CategoriesTask.data: List<Category>?
    get() = getValue() as? List<Category>

/**
 * Both LazyLoadFragment hooks, loadData and retry, lead to loadInitialData. The fragment is also
 * the banner click handler and the click handler for every header button.
 */
open class GalleryFragment : LazyLoadFragment(), OnBannerClickListener, View.OnClickListener {
    // Created on first use, bound to bindUntilDestroyView(). getRepoForTag also returns it as the
    // loader for the "all" tab.
    val homeRepo by lazy { createHomeRepo() }
    // Supplies the categories through the data extension. Both the tab list and the tab icons read
    // it, so they stay in the same order.
    val challengeRepo by lazy { createChallengeRepo() }
    // The same list object is handed to challengeAdapter, and reloadContent refills it in place.
    // Event handlers redraw rows by their index in this list, so its order must match the
    // adapter's.
    private val challenges = mutableListOf<Challenge>()
    // One loader per tag other than "all", created on first request and kept for the fragment's
    // lifetime. Pages asking for the same tag therefore share one loader.
    private val tagRepos = mutableMapOf<String, ArtPagingLoader>()
    private var challengeAdapter: ChallengeAdapter? = null
    // Page list behind pagerAdapter. reloadContent clears and refills it on every call.
    private var tabInfos: FragmentPagerItems? = null
    private var pagerAdapter: FragmentPagerItemAdapter? = null
    // Challenge item width from updateColumnWidth. It must be set before initChallengeList
    // constructs the adapter.
    private var itemWidth: Int = 0
    // App bar height measured after layout. The store icon animates the offset to minus this value
    // to collapse the header fully.
    private var headerHeight = 0
    // Distance in pixels over which updateHeaderProgress takes the fade ratio from 0 to 1.
    private var collapseHeight = 0
    private var fadeView: View? = null
    private var subscribeView: FrameLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var viewPager: HeaderScrollViewPager? = null
    private var tabLayout: SmartTabLayout? = null
    private var categoryList: RecyclerView? = null
    private var banner: Banner? = null
    private var emptyView: RelativeLayout? = null
    // Banners actually shown, in the same order as the images given to banner. A click position
    // indexes this filtered list, not homeRepo.banners.
    private var adverts: MutableList<Advert>? = null
    // Compared against zero in applyScrollOffset. While it is non-negative, an offset still above
    // the fade zone resets the header progress to 0.
    private var pendingOffset = 0
    // Cleared once the subscribe button is tapped. From then on updateSubscribeVisibility keeps
    // the button hidden for this fragment instance.
    private var subscribeEnabled = true
    // Set in onAttach only when the host is MainActivity, and null for any other host.
    private var actionListener: MainCallbacks? = null
    private var activityRef: MainHost? = null
    // True once the scroll offset reaches the header layout height. While true, the drawer and
    // store buttons are ignored and the fade view stops taking clicks.
    private var collapsed = false
    private var scrollOffset = 0
    // Optional listener that receives the absolute header offset, as its second argument, on every
    // offset update.
    private var nestedScroller: ScrollListener? = null
    private var _binding: GalleryBinding? = null
    // Last header animation started. It is cancelled on a pager touch and in onDestroyView.
    private var scrollAnimator: ValueAnimator? = null

    // Throws between onDestroyView and the next onCreateView. Animation listeners that may fire
    // late use bindingSafe instead.
    private val binding
        get() = _binding!!

    private val bindingSafe
        get() = _binding

    // Asks page 0 to scroll its list to the top and expands the header afterwards. Nothing happens
    // if page 0 is missing or is not a GalleryItemsFragment.
    private fun resetChildScroll() {
        (pagerAdapter?.getPage(0) as? GalleryItemsFragment)
            ?.scrollToTopThen { animateHeaderExpand() }
    }
    // Animates the app bar behavior offset from its current value to 0 over 500 ms. It returns
    // quietly when the app bar or its AppBarLayout.Behavior is not available.
    private fun animateHeaderExpand() {
        val appBarLayout = appBarLayout ?: return
        val layoutParams = appBarLayout.layoutParams as? CoordinatorLayout.LayoutParams ?: return
        val behavior = layoutParams.behavior as? AppBarLayout.Behavior ?: return

        // The offset is zero or negative. For example, a header collapsed by 300 px starts at -300
        // and moves up to 0.
        val from = behavior.topAndBottomOffset
        val to = 0

        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = 500
        animator.interpolator = DecelerateInterpolator()

        animator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            behavior.setTopAndBottomOffset(animatedValue)
            // Each frame re-runs the fade and collapse logic with the offset the behavior actually
            // holds, so alphas and the collapsed flag follow the animation.
            applyScrollOffset(behavior.topAndBottomOffset)
        }

        // Hides the mask that scrollToTop or the store icon showed. bindingSafe is used because
        // the view may already be gone when the animation ends.
        animator.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    bindingSafe?.maskView?.visibility = View.GONE
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            },
        )

        // Also hides the mask on cancel, which happens when the user touches the pager
        // mid-animation or the view is destroyed.
        animator.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    bindingSafe?.maskView?.visibility = View.GONE
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            },
        )
        animator.start()
        // Kept so the pager's touch callback and onDestroyView can stop it.
        scrollAnimator = animator
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate to onDestroy, so bus events can arrive while no view exists.
        // The handlers only touch nullable views and the adapter.
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must exist before setupContentView, because the scroll code reads
        // binding.headerLayout and binding.maskView.
        _binding = GalleryBinding.inflate(inflater, container, false)
        bindViews(binding.root)
        setupContentView(binding.root)
        return binding.root
    }

    override fun retry() {
        loadInitialData()
    }

    // Re-checks the subscribe button, which stays hidden for paid subscribers. It also rebuilds
    // the banners, because subscription banners depend on the paid state.
    @Subscribe(tags = [Tag("PAID_SUB_CHANGED")], thread = EventThread.MAIN_THREAD)
    fun onPaidSubChanged(event: PaidSubChangedEvent) {
        updateSubscribeVisibility(true)
        loadBanners()
    }

    // Finds the first challenge whose arts hold a drawArt with the event's uuid, swaps in the
    // event's art and redraws that row. For example, a match at challenges[2].arts[1] sets that
    // art's drawArt and refreshes row 2. Only the first match is updated.
    @Subscribe(tags = [Tag("draw-changed")], thread = EventThread.MAIN_THREAD)
    open fun onDrawChanged(event: DrawArt.DrawChangedEvent) {
        val index =
            challenges
                .indexOfFirst { challenge ->
                    challenge.arts?.indexOfFirst { it.drawArt?.uuid == event.art.uuid } ?: -1 >= 0
                }

        // The index is -1 when no challenge holds the art, and then nothing changes.
        if (index < 0 || index >= challenges.size) return
        val item = challenges.getOrNull(index)
        val artIndex = item?.arts?.indexOfFirst { it.drawArt?.uuid == event.art.uuid } ?: -1
        item?.arts?.getOrNull(artIndex)?.let { it.drawArt = event.art }
        challengeAdapter?.refreshNotifyItemChanged(index)
    }

    @Subscribe(tags = [Tag("challenge-changed")])
    open fun onChallengeChanged(event: ChallengeActivity.ChallengeChangedEvent) {
        val nc = event.challenge ?: return
        val index = challenges.indexOfFirst { it.id == nc.id }
        if (index !in challenges.indices) return
        val item = challenges.getOrNull(index)
        item?.refreshDrawArts()
        challengeAdapter?.refreshNotifyItemChanged(index)
    }

    override fun onStart() {
        super.onStart()
        // The banner auto-plays only between onStart and onStop.
        banner?.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner?.stopAutoPlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelled while the binding still exists, so the cancel listener can still hide the mask
        // before the binding is cleared.
        scrollAnimator?.cancel()
        _binding = null
    }
    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionListener = if (context is MainActivity) context else null
        activityRef = context as? MainActivity
    }

    override fun loadData() {
        loadInitialData()
    }
    // Reloads home data. The optional callback receives every step through HomeDataCallback, which
    // also rebuilds the page on success.
    fun refreshData(apiCallback: StickerCallback? = null) {
        homeRepo.reload(HomeDataCallback(apiCallback, this))
    }

    // The "all" tag shares homeRepo. Any other tag gets a loader built once with a null first
    // argument, where homeRepo gets bindUntilDestroyView().
    fun getRepoForTag(tag: String): ArtPagingLoader {
        if (tag == "all") {
            return homeRepo
        }
        return tagRepos.getOrPut(tag) { ArtPagingLoader(null, tag) }
    }

    // Shows the mask, makes page 0 current, then scrolls it to the top and expands the header. It
    // does nothing before initViewPager has run.
    fun scrollToTop() {
        if (viewPager == null) return
        binding.maskView.visibility = View.VISIBLE
        if (viewPager?.currentItem == 0) {
            resetChildScroll()
        } else {
            // The jump has no smooth scroll, so page 0 becomes current at once.
            viewPager?.setCurrentItem(0, false)
            // Give the pager time to switch to the first page before scrolling it
            viewPager?.postDelayed({ resetChildScroll() }, 200)
        }
    }

    // Sets up the header buttons and computes the item width, then builds the header. It then
    // fills the view from whatever homeRepo and challengeRepo already hold, so a recreated view
    // shows loaded data without waiting.
    private fun setupContentView(contentView: View) {
        // A display-only icon: it is disabled and not clickable.
        val imgNotice = contentView.findViewById<ImageButton>(R.id.imgNotice)
        imgNotice.visibility = View.VISIBLE
        imgNotice.setImageResource(R.drawable.icon_crwoooz)
        imgNotice.background = null
        imgNotice.isEnabled = false
        imgNotice.isClickable = false

        // ivPrompt starts hidden but keeps its click listener, which onClick handles.
        val imgNav = contentView.findViewById<ImageButton>(R.id.ivPrompt)
        if (imgNav != null) {
            imgNav.visibility = View.GONE
            imgNav.setImageResource(R.drawable.icon_nav)
            imgNav.setOnClickListener(this)
        }
        val imgStore = contentView.findViewById<ImageButton>(R.id.imgStore)
        if (imgStore != null) {
            imgStore.visibility = View.VISIBLE
            imgStore.setImageResource(R.drawable.detail_ic_clock)
            imgStore.setOnClickListener(this)
        }
        // Must run before initHeaderViews, because ChallengeAdapter receives itemWidth when it is
        // constructed.
        updateColumnWidth()
        initHeaderViews(contentView)
        reloadContent()
        if (!homeRepo.banners.isNullOrEmpty()) {
            hideViews()
        }
    }
    private fun initHeaderViews(contentView: View) {
        collapseHeight = resources.getDimensionPixelOffset(R.dimen.qb_px_254)
        appBarLayout = contentView.findViewById(R.id.appBarLayout)
        // initChallengeList creates tabLayout and its tab view factory. initViewPager creates
        // viewPager and pagerAdapter. reloadContent needs all of them.
        initChallengeList(contentView)
        initViewPager(contentView)
        appBarLayout!!.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, offset ->
                onHeaderOffsetChanged(offset)
            },
        )
        // The height is 0 before layout, so it is read once the app bar has been laid out.
        appBarLayout!!.afterLayout { updateHeaderHeight() }
    }
    private fun updateHeaderHeight() {
        headerHeight = appBarLayout!!.height
    }
    private fun onHeaderOffsetChanged(offset: Int) {
        applyScrollOffset(offset)
    }
    private fun initViewPager(contentView: View) {
        viewPager = contentView.findViewById(R.id.viewPager)

        tabInfos = FragmentPagerItems(context)
        pagerAdapter = object : FragmentPagerItemAdapter(childFragmentManager, tabInfos!!) {
            // Pages are told apart by their tab, so when the loaded categories replace the
            // fallback "all" tab, each position gets the page of its own tab.
            override fun getItemId(position: Int) = tabInfos!![position].title.hashCode().toLong()

            // Keeps a page whose "tag" argument still matches a tab title. Otherwise it returns
            // POSITION_NONE so the pager drops the page. For example, replacing the fallback "all"
            // tab with categories [a, b] removes the "all" page unless "all" is one of the
            // categories.
            override fun getItemPosition(page: Any) =
                if (tabInfos!!.any { it.title == (page as Fragment).arguments?.getString("tag") }) POSITION_UNCHANGED else POSITION_NONE
        }
        viewPager!!.adapter = pagerAdapter
        // Any touch the pager intercepts stops a running header animation, so the user's drag
        // takes over.
        viewPager!!.setInterceptTouchEventCallback {
            val animator = scrollAnimator
            if (animator != null && animator.isRunning) {
                animator.cancel()
            }
        }
    }
    // Besides the challenge row, binds the banner, tabs, fade, empty and subscribe views and the
    // menu and store click targets.
    private fun initChallengeList(contentView: View) {
        banner = contentView.findViewById(R.id.banner)
        categoryList = contentView.findViewById(R.id.challenge_list)
        categoryList!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Snaps the horizontal row into place after a fling; snap callbacks are ignored.
        val snapHelper = GravitySnapHelper(0x00800003, false, object : GravitySnapHelper.SnapListener {
            override fun onSnap(position: Int) {}
        })
        snapHelper.attachToRecyclerView(categoryList!!)
        requireContext().let { context: Context ->
            categoryList!!.addItemDecoration(SpacingItemDecoration(context))
        }

        // The adapter keeps the same challenges list that reloadContent later refills.
        challengeAdapter = ChallengeAdapter(itemWidth)
        challengeAdapter!!.setNewData(challenges)
        challengeAdapter!!.setOnItemClickListener { _, _, position ->
            // Prevent rapid repeated clicks
            if (ClickDebouncer.isDuplicateTap()) {
                return@setOnItemClickListener
            }
            // Guards against a position that no longer exists after challenges has been refilled.
            if (position < challenges.size) {
                // The challenge reaches ChallengeActivity through KeyValueStore under
                // KEY_CHALLENGE. It must be stored before the activity starts.
                KeyValueStore.getInstance().put(ChallengeActivity.KEY_CHALLENGE, challenges[position])
                startActivity(Intent(requireActivity(), ChallengeActivity::class.java))
                getAppComponent().logEvent("challenge_detail_pv", bundleOf("source" to "0", "number" to  "${challenges[position].index}"))
                    .logEventStub("challenge_detail_pv", bundleOf("source" to "0", "number" to  "${challenges[position].index}"))
            }
        }
        categoryList!!.adapter = challengeAdapter
        tabLayout = contentView.findViewById(R.id.tabs)
        fadeView = contentView.findViewById(R.id.transparenHeaderView)
        emptyView = contentView.findViewById(R.id.empty_view)
        subscribeView = contentView.findViewById(R.id.subscribe_view)
        subscribeView?.setOnClickListener(this)
        // The fade view takes clicks only while the header is expanded.
        fadeView?.setClickable(!collapsed)
        initTabView()
        val menu = contentView.findViewById<ImageView>(R.id.menu_line)
        menu.setOnClickListener(this)
        val store = contentView.findViewById<ImageView>(R.id.store_icon)
        store.setOnClickListener(this)
    }
    // Every tab is an ImageView filled by Glide. With no categories it shows the fallback "all"
    // icon. Otherwise it loads the category's iconUrl at the same position, with the "all" icon as
    // placeholder for the "all" category. Positions line up because reloadContent adds one tab per
    // category in data order.
    private fun initTabView() {
        tabLayout?.setCustomTabView { _, position, _ ->
            val icon = layoutInflater.inflate(R.layout.popwindow_bg_menu, tabLayout!!.parent as ViewGroup, false) as
                ImageView
            val options = RequestOptions().placeholder(R.drawable.category_icon_place).error(R.drawable.category_icon_place)
            val cateInfo = challengeRepo.data
            val loader = if (cateInfo.isNullOrEmpty()) {
                Glide.with(requireContext()).load(R.drawable.category_all_icon).apply(options)
            } else {
                val load = Glide.with(requireContext()).load(challengeRepo.data!![position].iconUrl).apply(options)
                if (challengeRepo.data!![position].id == "all") {
                    load.placeholder(R.drawable.category_all_icon)
                } else {
                    load
                }
            }
            loader.into(icon)
            icon
        }
    }

    // Shows the loading state and starts the categories load. The home data load follows from
    // RefreshCallback.
    private fun loadInitialData() {
        showLoading {
            loadChallengeData()
        }
    }

    private fun loadChallengeData() {
        challengeRepo.execute(RefreshCallback(this))
    }
    // Rebuilds adverts and the image list side by side, so their indices match. Example: banners
    // [A normal, B subscription] give [A] for a paid subscriber and [A, B] otherwise. A missing
    // image URL is added as "". With no images, the banner is not reconfigured.
    private fun loadBanners() {
        adverts = mutableListOf()
        val images = mutableListOf<String>()
        homeRepo.banners?.forEach {
            // Subscription banners are only shown to users without a paid subscription
            if (it.link?.indexOf("goto://subscription") != 0) {
                images.add(it.imageUrls?.getImageByPhoneLanguage() ?: "")
                adverts?.add(it)
            } else if (!BillingManager.get().isPaidSubscriber) {
                images.add(it.imageUrls?.getImageByPhoneLanguage() ?: "")
                adverts?.add(it)
            }
        }
        if (images.size > 0) {
            banner?.setImageLoader(GlideImageLoader())
            banner?.setImages(images)
            // Slides change every 5000 ms.
            banner?.setDelayTime(5000)
            banner?.setOnBannerListener(this)
            banner?.start()
        }
    }
    // The position indexes adverts, the filtered list. The click is logged with the advert title,
    // or "default" when the title is null, and then routed.
    override fun onBannerClick(position: Int) {
        Log.e("GalleryFragment", "position:${position}    total:${homeRepo.banners?.size.toString()}")
        if (adverts != null && position in adverts!!.indices) {
            getAppComponent().logEvent("banner_click", bundleOf("name" to (adverts!![position].title ?: "default"))).logEventStub("banner_click", bundleOf("name" to (adverts!![position].title ?: "default")))
            AdvertRouter.route(adverts!![position])
        }
    }
    // Runs once, on the first access to homeRepo.
    private fun createHomeRepo(): ArtPagingLoader {
        return ArtPagingLoader(bindUntilDestroyView(), null)
    }
    private fun createChallengeRepo(): CategoriesTask {
        return CategoriesTask(bindUntilDestroyView())
    }
    // Can be called repeatedly: each call replaces the banners, challenges and tabs rather than
    // appending to them.
    fun reloadContent() {
        loadBanners()
        challenges.clear()
        // Clearing and refilling keeps the list object the adapter already holds.
        homeRepo.challenges?.forEach(challenges::add)
        challengeAdapter?.setNewData(challenges)

        // One tab per category, with the category id as both its title and its "tag" argument.
        // With no categories there is a single "all" tab instead.
        tabInfos?.clear()
        val bundle = Bundle()
        bundle.putString("tag", "all")
        if (!challengeRepo.data.isNullOrEmpty()) {
            challengeRepo.data!!.forEach { category ->
                val categoryBundle = Bundle()
                categoryBundle.putString("tag", category.id)
                tabInfos!!.add(FragmentPagerItem.of(category.id, GalleryItemsFragment::class.java, categoryBundle))
            }
        } else {
            tabInfos!!.add(FragmentPagerItem.of("all", GalleryItemsFragment::class.java, bundle))
        }
        // Makes the pager ask getItemPosition about existing pages. setViewPager then redraws the
        // tabs through the custom tab view.
        pagerAdapter?.notifyDataSetChanged()
        tabLayout?.setViewPager(viewPager!!)
    }
    // Example: width 1080 px and margin 48 px give (1080 - 144) / 2 = 468 px, and 468 × 0.22 =
    // 102.96, truncated to 102 px.
    private fun updateColumnWidth() {
        val width = resources.displayMetrics.widthPixels
        val margin = resources.getDimensionPixelSize(R.dimen.dp_16)
        val column = 3
        val columnWidth = (width - margin * column) / 2
        val rate = 0.22f
        itemWidth = (columnWidth * rate).toInt()
    }
    /**
     * Called after the category load. With categories it goes on to load home data. Otherwise it
     * waits, measured from startTime, re-checks and shows an error only if the data is
     * still empty.
     */
    private class RefreshCallback(private val fragment: GalleryFragment) : StickerCallback {
        override fun start() {
        }

        override fun error(httpError: HttpError) {
        }

        override fun success() {
        }

        /**
         * Runs after both success and failure. e is not checked, only whether any categories
         * arrived.
         */
        override fun finish(e: HttpError?) {
            val hasCategories = fragment.challengeRepo.data?.isNotEmpty() == true
            if (hasCategories) {
                fragment.refreshData()
            } else {
                RxImages.runAfterMinDelay(fragment.startTime) {
                    val hasCategories2 = fragment.challengeRepo.data?.isNotEmpty() == true
                    if (hasCategories2) {
                        fragment.revealAfterInit {}
                    } else {
                        fragment.stopLoadingAnimation()
                        fragment.showContent()
                    }
                }
            }
        }
    }
    // Forwards each step to the optional caller callback first, then updates the fragment.
    private class HomeDataCallback(
        private val callback: StickerCallback?,
        private val fragment: GalleryFragment
    ) : StickerCallback {
        override fun start() {
            callback?.start()
        }
        override fun error(httpError: HttpError) {
            callback?.error(httpError)
        }
        /**
         * The page is rebuilt only if the home data has banners or challenges. An empty response
         * leaves the current content in place.
         */
        override fun success() {
            callback?.success()
            val hasBanners = !fragment.homeRepo.banners.isNullOrEmpty()
            val hasCategories = !fragment.homeRepo.challenges.isNullOrEmpty()
            if (hasBanners || hasCategories) {
                fragment.reloadContent()
            }
        }

        /**
         * Reveals the page when there is no error. On error it waits from startTime, then reveals
         * if the loader still holds cached arts or items, and otherwise stops the loading
         * animation and shows content.
         */
        override fun finish(e: HttpError?) {
            callback?.finish(e)
            if (e == null) {
                fragment.revealAfterInit {
                }
            } else {
                RxImages.runAfterMinDelay(fragment.startTime) {
                    val hasBanners = fragment.homeRepo.cachedArts.isNotEmpty()
                    val hasCategories = fragment.homeRepo.items.isNotEmpty()
                    if (hasBanners || hasCategories) {
                        fragment.revealAfterInit {}
                    } else {
                        fragment.stopLoadingAnimation()
                        fragment.showContent()
                    }
                }
            }
            // Posted whether or not e is null, carrying whatever items homeRepo holds.
            RxBus.get().post("HOMEPAGE_REQ_SUCCESS", HomepageLoadedEvent(fragment.homeRepo.items, false))
        }
    }
    // The current app bar offset: negative when scrolled up, and 0 before layout or without an
    // AppBarLayout.Behavior.
    fun getHeaderOffset(): Int {
        val layoutParams = appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams
        val behavior = layoutParams?.behavior as? AppBarLayout.Behavior
        return behavior?.topAndBottomOffset ?: 0
    }

    fun setScrollListener(listener: ScrollListener?) {
        nestedScroller = listener
    }
    // Example: a header layout 600 px high and dpToPx(50) = 150 start the fade at offset 450.
    // Offset 500 gives progress 50, and offset 600 or more marks the header collapsed.
    private fun applyScrollOffset(verticalOffset: Int) {
        if (binding.headerLayout == null) return
        scrollOffset = abs(verticalOffset)
        nestedScroller?.onScrolled(0, scrollOffset, 0, 0)
        val headerProgress = scrollOffset - (binding.headerLayout.height - dpToPx(50))
        if (headerProgress >= 0) {
            updateHeaderProgress(headerProgress)
        } else if (pendingOffset >= 0) {
            updateHeaderProgress(0)
        }
        collapsed = scrollOffset >= binding.headerLayout.height
        // Tells the pager whether the header is collapsed, passing the flag to setIsTouch.
        viewPager?.setIsTouch(collapsed)
        fadeView?.setClickable(!collapsed)
    }
    // The drawer and store buttons act only while expanded. store_icon animates the header shut,
    // menu_line opens the challenge list and subscribe_view opens the subscribe dialog.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivPrompt -> {
                if (!collapsed) {
                    actionListener?.closeDrawer()
                }
            }
            R.id.imgStore -> {
                if (!collapsed) {
                    actionListener?.openStore()
                }
            }
            R.id.store_icon -> {
                // Mirrors animateHeaderExpand, but targets -headerHeight and shows the mask before
                // starting.
                val appBarLayout = appBarLayout ?: return
                val layoutParams = appBarLayout.layoutParams as? CoordinatorLayout.LayoutParams ?: return
                val behavior = layoutParams.behavior as? AppBarLayout.Behavior ?: return

                val from = behavior.topAndBottomOffset
                // If the app bar has not been laid out yet, headerHeight is 0 and the header
                // animates to offset 0.
                val to = -headerHeight

                val animator = ValueAnimator.ofInt(from, to)
                animator.duration = 500
                animator.interpolator = DecelerateInterpolator()
                binding.maskView?.visibility = View.VISIBLE
                animator.addUpdateListener { animation ->
                    val animatedValue = animation.animatedValue as Int
                    behavior.setTopAndBottomOffset(animatedValue)
                    applyScrollOffset(behavior.topAndBottomOffset)
                }

                animator.addListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            bindingSafe?.maskView?.visibility = View.GONE
                        }
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationStart(animation: Animator) {}
                    },
                )

                animator.addListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {
                            bindingSafe?.maskView?.visibility = View.GONE
                        }
                        override fun onAnimationEnd(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationStart(animation: Animator) {}
                    },
                )

                animator.start()
                scrollAnimator = animator
            }
            R.id.menu_line -> {
                startActivity(Intent(activity!!, ChallengeListActivity::class.java))
            }
            R.id.subscribe_view -> {
                // Keeps the floating subscribe button hidden after it has been tapped once.
                subscribeEnabled = false
                // The source value is stored before the dialog is shown.
                KeyValueStore.getInstance().put("KEY_SUBSCRIBE_SOURCE", "11")
                val sDialog = SubscribeDialog()
                sDialog.showFragment(fragmentManager!!, "unlock-advanced")
            }
        }
    }
    // Progress outside 0..collapseHeight is ignored, so the last alphas stay in place. Example:
    // collapseHeight 200 and progress 50 give ratio 0.25, fade alpha 0.75 and tab alpha 0.25.
    private fun updateHeaderProgress(progress: Int) {
        if (progress < 0 || progress.toFloat() > collapseHeight) {
            return
        }
        val progressRatio = progress.toFloat() / collapseHeight

        val color = 1f - progressRatio

        fadeView?.visibility = if (color <= 0f) View.GONE else View.VISIBLE
        fadeView?.alpha = color

        tabLayout?.alpha = progressRatio
        // The ratio is exactly 1 only when progress equals collapseHeight; larger values have
        // already returned above.
        if (progressRatio == 1f) {
            updateSubscribeVisibility(true)
        } else {
            updateSubscribeVisibility(false)
        }
    }
    // Shown only when requested, for users without a paid subscription, and only if the button has
    // not been tapped yet.
    private fun updateSubscribeVisibility(isShow: Boolean) {
        if (isShow && !BillingManager.get().isPaidSubscriber && subscribeEnabled) {
            subscribeView?.visibility = View.VISIBLE
        } else {
            subscribeView?.visibility = View.GONE
        }
    }
}
