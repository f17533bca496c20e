package app.gallery

import ads.interstitial.InterstitialAdRepo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.core.KeyValueStore
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import app.migration.DrawArtMigration
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.adapter.GalleryAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Art
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import io.realm.Realm
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.ContentServer
import java.net.ServerSocket
import java.time.Duration

/**
 * The gallery, page 0 of MainActivity, fed by the content stand-in server: category tabs, each
 * tab's art grid paged as the user scrolls, and what a tap or a long press on an art does.
 */
@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
            System.setProperty("jalnonor.api.url", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private var main: ActivityController<MainActivity>? = null

    @Before
    fun reset() {
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        KeyValueStore.getInstance().map.clear()
        InterstitialAdRepo.getInstance().destroy()
    }

    @After
    fun closeMain() {
        // Takes the gallery's pages off the event bus.
        main?.pause()?.stop()?.destroy()
        System.setProperty("jalnonor.api.url", server.baseUrl())
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun openGallery(): GalleryFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        return main!!.get().supportFragmentManager.fragments.filterIsInstance<GalleryFragment>().single()
    }

    private fun GalleryFragment.pager() = requireView().findViewById<ViewPager>(R.id.viewPager)

    /** A view of the gallery's own loading views (its pages have theirs too). */
    private fun GalleryFragment.loadingView(id: Int): View =
        (requireView() as ViewGroup).let { it.getChildAt(it.childCount - 1) }.findViewById(id)

    /** The art grid of a tab (0 is the home tab, 1 is animals), once its first page has been shown. */
    private fun GalleryFragment.grid(tab: Int = 1): RecyclerView {
        waitFor("the category tabs") { pager().adapter?.count == 4 }
        pager().currentItem = tab
        shadowOf(Looper.getMainLooper()).idle()
        val page = (pager().adapter as FragmentPagerItemAdapter).getPage(tab)
        val grid = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the first arts") {
            grid.arts.isNotEmpty() && page.requireView().findViewById<View>(R.id.loadingLayout).visibility == View.GONE
        }
        return grid
    }

    private val RecyclerView.arts get() = (adapter as GalleryAdapter).data.map { it.id }

    /** The cell of the grid's first art (row 0 is the grid's header). */
    private fun RecyclerView.firstCell(): View = findViewHolderForAdapterPosition(1)!!.itemView

    @Test
    fun showsTheCategoriesAndTheFirstArtsThenPagesOnScroll() {
        val gallery = openGallery()
        val grid = gallery.grid()

        val tabs = gallery.pager().adapter!!
        assertEquals(listOf("all", "animals", "nature", "buildings"), (0 until tabs.count).map { tabs.getPageTitle(it) })
        // The server's animals, newest first; 04 and 15 are unpublished. The first page holds the
        // newest (those the home list already stored in Realm, else the server's first 20).
        val animals = (1..34).filter { it != 4 && it != 15 }.map { "animals-%02d".format(it) }
        assertEquals(animals.take(grid.arts.size), grid.arts)
        assertTrue(grid.arts.size < animals.size)
        // The home answer's challenges fill the carousel.
        val carousel = gallery.requireView().findViewById<RecyclerView>(R.id.challenge_list)
        waitFor("the challenges") { carousel.adapter!!.itemCount == 2 }

        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        waitFor("the next page") { grid.arts.size == animals.size }

        assertEquals(animals, grid.arts)
    }

    @Test
    fun theHomeTabPagesAfterItsHeaderArtsAndATapOpensTheArtShown() {
        val gallery = openGallery()
        val grid = gallery.grid(0)
        // All published arts, newest first: the 8 newest head the home tab, the next 12 fill its grid.
        val arts = listOf("animals-01", "animals-02", "animals-03", "nature-01", "buildings-01", "animals-05",
            "animals-06", "nature-02", "buildings-02", "animals-07", "nature-03", "animals-08", "animals-09",
            "animals-10", "animals-11", "nature-04", "animals-12", "buildings-03", "animals-13", "animals-14",
            "nature-05", "buildings-04", "animals-16", "nature-06", "animals-17", "animals-18", "nature-07",
            "animals-19", "animals-20", "nature-08", "animals-21", "buildings-05", "animals-22", "animals-23",
            "animals-24", "nature-09", "buildings-06", "animals-25", "nature-10", "animals-26")
        assertEquals(arts.take(8), gallery.homeRepo.cachedArts.map { (it as Art).id })
        assertEquals(arts.subList(8, 20), grid.arts)

        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        waitFor("the next page") { grid.arts.size > 12 }

        assertEquals(arts.drop(8), grid.arts)
        assertEquals(2, gallery.homeRepo.banners!!.size)
        assertEquals(2, gallery.homeRepo.challenges!!.size)
        // nature-05 heads the second page (row 0 is the grid's header).
        grid.scrollToPosition(13)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(650) // past the app's 600 ms double-tap guard (wall clock)
        grid.findViewHolderForAdapterPosition(13)!!.itemView.performClick()
        waitFor("colouring to start") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals("nature-05", (KeyValueStore.getInstance().map["KEY_BASE_ART"] as Art).id)
    }

    @Test
    fun aTapOnAFreeArtOpensColouringWithTheArt() {
        val grid = openGallery().grid()

        Thread.sleep(650) // past the app's 600 ms double-tap guard (wall clock)
        grid.firstCell().performClick()
        waitFor("colouring to start") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ColorPaintActivity::class.java.name, started.component?.className)
        val art = KeyValueStore.getInstance().map["KEY_BASE_ART"] as Art
        assertEquals("animals-01", art.id)
        assertEquals("normal", art.type)
    }

    @Test
    fun aLockedAdvancedArtOpensTheUnlockPromptInsteadOfColouring() {
        val gallery = openGallery()
        val grid = gallery.grid()

        // animals-02 is "advanced" and not unlocked in Realm.
        Thread.sleep(650) // past the app's 600 ms double-tap guard (wall clock)
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor("the unlock prompt") { gallery.childFragmentManager.findFragmentByTag("unlock-advanced") != null }

        assertTrue(gallery.childFragmentManager.findFragmentByTag("unlock-advanced") is ArtUnlockDialog)
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun aLongPressMarksTheArtFavourite() {
        val grid = openGallery().grid()

        grid.firstCell().performLongClick()
        val favourite = { DrawArtMigration.getInstance().query(DrawArt::class.java) { it.equalTo("uuid", "animals-01") }.singleOrNull() }
        waitFor("the favourite in Realm") { favourite()?.isFavorite == true }

        // The cell shows its favourite mark, and no screen was opened.
        waitFor("the favourite mark") { grid.firstCell().findViewById<View>(R.id.favorite_image_view).visibility == View.VISIBLE }
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun collapsingTheHeaderShowsTheTabsAndTheSubscribeStrip() {
        val gallery = openGallery()
        gallery.grid()
        val view = gallery.requireView()
        val strip = view.findViewById<View>(R.id.subscribe_view)
        assertEquals(View.GONE, strip.visibility)

        view.findViewById<View>(R.id.store_icon).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        assertEquals(1f, view.findViewById<View>(R.id.tabs).alpha)
        assertEquals(View.GONE, view.findViewById<View>(R.id.transparenHeaderView).visibility)
        assertEquals(View.VISIBLE, strip.visibility)
        strip.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main!!.get().supportFragmentManager.findFragmentByTag("unlock-advanced") is SubscribeDialog)
    }

    @Test
    fun closingTheScreenDuringTheHeaderCollapseStopsTheAnimation() {
        val gallery = openGallery()
        gallery.grid()

        // The store icon starts the 500 ms collapse; the screen goes away at once.
        gallery.requireView().findViewById<View>(R.id.store_icon).performClick()
        main!!.pause().stop().destroy()
        main = null
        // No frame of the collapse may run against the destroyed view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        assertEquals(null, gallery.view)
    }

    @Test
    fun theArtOfTheDayBannerShowsTheDailyPage() {
        val gallery = openGallery()
        gallery.grid()
        val banners = gallery.requireView().findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager
        assertEquals(2, banners.adapter!!.count)

        // The first banner links to goto://artOfDay; MainActivity takes the router's event.
        banners.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(main!!.get().findViewById<View>(R.id.labelTwo).isSelected)
        assertFalse(main!!.get().findViewById<View>(R.id.labelOne).isSelected)
    }

    @Test
    fun anUnreachableServerShowsTheErrorViewAndRetryLoadsTheGallery() {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("jalnonor.api.url", "http://127.0.0.1:$port/api/")
        network.ApiClient.getInstance().createService()
        val gallery = openGallery()
        val error = gallery.loadingView(R.id.errorLayout)
        waitFor("the error view") { error.visibility == View.VISIBLE }

        val back = ContentServer.start(port)
        try {
            gallery.loadingView(R.id.retryView).performClick()
            gallery.grid()
            assertEquals(View.GONE, error.visibility)
            waitFor("the loading view to go") { gallery.loadingView(R.id.loadingLayout).visibility == View.GONE }
        } finally {
            back.stop()
            System.setProperty("jalnonor.api.url", server.baseUrl())
            network.ApiClient.getInstance().createService()
        }
    }
}
