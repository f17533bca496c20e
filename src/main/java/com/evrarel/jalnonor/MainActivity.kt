package com.evrarel.jalnonor

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.LoadingActivity
import app.core.KeyValueStore
import app.gallery.GalleryFragment
import app.ui.MainCallbacks
import app.ui.MainHost
import app.ui.binding.DrawerMainBinding
import app.util2.AdvertRouter
import app.util2.RxImages
import com.evrarel.jalnonor.activity.ChallengeActivity
import com.evrarel.jalnonor.activity.StreetActivity
import com.evrarel.jalnonor.activity.SubscribeActivity
import com.evrarel.jalnonor.activity.WebActivity
import com.evrarel.support.appstore.ui.AppStoreActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

/**
 * The main screen: a drawer over a pager of pages (gallery, daily art, streets, create, my art)
 * chosen by the five labels of the bottom bar. LaunchActivity opens it after the splash. It also
 * follows the home banners' links (AdvertRouter's goto-* events).
 */
class MainActivity : LoadingActivity(), MainCallbacks, MainHost {

    private lateinit var binding: DrawerMainBinding

    /** The pages, in the order of the bar's labels. */
    private val pages = arrayListOf<Fragment>(
        GalleryFragment(),
        app.gallery.DailyCalendarFragment(),
        app.gallery.StreetListFragment(),
        app.gallery.CreatingFragment(),
        app.gallery.MyArtPageFragment()
    )

    private lateinit var labels: List<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DrawerMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val bar = binding.header
        labels = listOf(bar.labelOne, bar.labelTwo, bar.labelThree, bar.labelFour, bar.labelFive)
        // Lazy pages load their data when they become visible, which this behaviour reports.
        bar.pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
        }
        bar.pager.offscreenPageLimit = labels.size
        bar.pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectLabel(position)
        })
        labels.forEachIndexed { index, label ->
            label.setOnClickListener { selectPage(index) }
        }
        bar.includedBar.firstButton.setOnClickListener { binding.drawer.openDrawer(Gravity.START) }
        selectLabel(0)
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    /** A banner's web link opens in WebActivity. */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("goto-web")])
    fun onGotoWeb(action: AdvertRouter.WebAction) {
        KeyValueStore.getInstance().put(WebActivity.weburlKey, action.url)
        startActivity(Intent(this, WebActivity::class.java))
    }

    /** A banner's art-of-the-day link shows the daily page. */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("goto-day")])
    fun onGotoDay(action: AdvertRouter.DayAction) {
        selectPage(1)
    }

    /** A banner's subscription link opens the purchase screen. */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("goto-sub")])
    fun onGotoSubscription(action: AdvertRouter.SubscriptionAction) {
        startActivity(Intent(this, SubscribeActivity::class.java))
    }

    /** A banner's challenge link opens that challenge, which ChallengeActivity loads by its id. */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("goto-chanllenge")])
    fun onGotoChallenge(action: AdvertRouter.ChallengeAction) {
        KeyValueStore.getInstance().put(ChallengeActivity.KEY_CHALLENGE, action.id)
        startActivity(Intent(this, ChallengeActivity::class.java))
    }

    /** A banner's street link opens that street, which StreetActivity loads by its id. */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("goto-street")])
    fun onGotoStreet(action: AdvertRouter.StreetAction) {
        KeyValueStore.getInstance().put("KEY_BASE_STREET", action.id)
        startActivity(Intent(this, StreetActivity::class.java))
    }

    /** Shows the page of a label. */
    fun selectPage(index: Int) {
        if (index < pages.size) {
            binding.header.pager.setCurrentItem(index, false)
        }
        selectLabel(index)
    }

    private fun selectLabel(index: Int) {
        labels.forEachIndexed { i, label ->
            label.isSelected = i == index
            label.setTextColor(ContextCompat.getColor(this, if (i == index) R.color.tab_selected else R.color.tab_normal))
        }
        binding.header.includedBar.titleView.text = labels[index].text
    }

    override fun closeDrawer() {
        binding.drawer.closeDrawer(Gravity.START)
    }

    /** Opens the more-apps screen on the config domain (manifest MAIN_DOMAIN or its setting). */
    override fun openStore() {
        startActivity(Intent(this, AppStoreActivity::class.java)
            .putExtra(AppStoreActivity.EXTRA_DOMAIN_URL, RxImages.getMainDomain(this)))
    }

    override fun onBackPressed() {
        if (binding.drawer.isDrawerOpen(Gravity.START)) {
            closeDrawer()
        } else {
            super.onBackPressed()
        }
    }
}
