/*
 * Drives the challenge screens end to end against a local ContentServer. The flow goes from
 * MainActivity's "All" button to ChallengeListActivity, into one ChallengeActivity, and for one
 * test on into ColorPaintActivity. Each step takes the next started intent and builds it. Screens
 * hand data to each other through KeyValueStore, which the tests read to check what was passed.
 * Work runs on background threads, so `waitFor` idles the main looper and sleeps real time until a
 * condition holds. Every controller that is built is recorded and torn down after each test.
 */
package com.evrarel.jalnonor.activity

import ads.interstitial.InterstitialAdRepo
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.KeyValueStore
import app.dialog.ArtUnlockDialog
import app.migration.DrawArtMigration
import app.util2.AdvertRouter
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.adapter.ChallengeInfoAdapter
import com.evrarel.jalnonor.adapter.FChallengeAdapter
import com.evrarel.jalnonor.drawboard.ColorBoardView
import com.evrarel.jalnonor.network.entity.Advert
import com.evrarel.jalnonor.network.entity.Challenge
import com.evrarel.jalnonor.network.entity.ChallengeArt
import io.realm.Realm
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import standin.ContentServer
import java.time.Duration
import kotlin.math.min

/**
 * The challenges: the list the gallery's "All" button opens, fed by the content
 * stand-in server (c2 "Little friends" and c1 "Sweet hearts"; c3 is unpublished), the challenge
 * screen a card opens, and what colouring one of its arts to the end does to the list.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChallengeListActivityTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Started once for the whole class. Its base URL is set as the jalnonor.api.url system
            // property before any activity is built.
            server = ContentServer.start(0)
            System.setProperty("jalnonor.api.url", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers in the order they were built, so `closeAll` can tear them down newest first.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun reset() {
        // Clears the Realm data, KeyValueStore's map and the interstitial repo, so progress,
        // handed-over objects and ad state never leak from one test into the next.
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        KeyValueStore.getInstance().map.clear()
        InterstitialAdRepo.getInstance().destroy()
    }

    @After
    fun closeAll() {
        // Takes the screens off the event bus.
        opened.reversed().forEach { it.pause().stop().destroy() }
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls for up to 15 s of wall time. Each round runs 50 ms of main-looper time, then sleeps 10
     * ms of real time so server and io threads can finish. On timeout `check` throws
     * IllegalStateException naming `what`.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(50)
            Thread.sleep(10)
        }
    }

    private fun <T : android.app.Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

    /**
     * Takes the next started intent, which consumes it, and asserts its target class. It then
     * builds that activity from the same intent so extras carry over. A null intent fails the
     * assertion.
     */
    private fun <T : android.app.Activity> next(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return start(type, intent)
    }

    /** The list as the gallery's "All" button opens it, once the server's challenges are shown. */
    private fun openList(): ChallengeListActivity {
        val main = start(MainActivity::class.java)
        waitFor("the gallery") { main.findViewById<View>(R.id.menu_line) != null }
        main.findViewById<View>(R.id.menu_line).performClick()
        val list = next(ChallengeListActivity::class.java)
        // Three cards means the header row plus c2 and c1. Waiting for the hidden loading layout
        // as well makes sure the server reply, not an empty first state, filled the list.
        waitFor("the challenges") { list.cards().size == 3 && list.findViewById<View>(R.id.loadingLayout).visibility == View.GONE }
        return list
    }

    private fun ChallengeListActivity.grid() = findViewById<RecyclerView>(R.id.recyclerView)
    private fun ChallengeListActivity.cards() = (grid().adapter as FChallengeAdapter).data

    /** The card of a challenge, scrolled into view. */
    private fun ChallengeListActivity.card(id: String): View {
        // RecyclerView only has view holders for bound rows. Scrolling and then idling 100 ms lays
        // the row out before it is looked up, and `!!` fails if it still isn't bound.
        val position = cards().indexOfFirst { it.id == id }
        grid().scrollToPosition(position)
        idle(100)
        return grid().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps a card of the list and opens the challenge screen it starts. */
    private fun ChallengeListActivity.openChallenge(id: String): ChallengeActivity {
        card(id).performClick()
        val detail = next(ChallengeActivity::class.java)
        idle(100)
        return detail
    }

    private fun ChallengeActivity.grid() = findViewById<RecyclerView>(R.id.challengeArts)
    private fun ChallengeActivity.arts() = (grid().adapter as ChallengeInfoAdapter).data

    /** Taps an art of the challenge screen; its image loads before the tap acts. */
    private fun ChallengeActivity.tapArt(id: String) {
        // Looks up the art's position before the sleep, so the adapter data is read once.
        val position = arts().indexOfFirst { it.id == id }
        // Taps closer than 600 ms to the card's tap count as a double tap.
        Thread.sleep(700)
        grid().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The tap ends in either a dialog fragment or a started activity.
        // `peekNextStartedActivity` does not consume the intent, so `next` can still take it
        // afterwards.
        waitFor("the art's image") { supportFragmentManager.fragments.isNotEmpty() || shadowOf(app).peekNextStartedActivity() != null }
    }

    @Test
    fun theAllButtonListsTheServersChallenges() {
        val list = openList()

        // A header row, then the published challenges as the server sends them.
        assertEquals(listOf("header", "c2", "c1"), list.cards().map { it.id })
        val card = list.card("c1")
        // Level 1 with 0 of 4 arts done, read from the card's own text views.
        assertEquals("1", card.text(R.id.txt_level))
        assertEquals("0", card.text(R.id.txt_pos))
        assertEquals("/4", card.text(R.id.txt_sep))
    }

    @Test
    fun aChallengeShowsItsArtsAndProgress() {
        val detail = openList().openChallenge("c2")

        // The opened challenge is handed to the detail screen through KeyValueStore under this
        // key.
        assertEquals("c2", (KeyValueStore.getInstance().map["LEY_BASE_CHALLENGE"] as Challenge).id)
        // The unpublished c2-5 is not sent.
        assertEquals(listOf("c2-1", "c2-2", "c2-3", "c2-4", "c2-6"), detail.arts().map { it.id })
        assertEquals("Little friends", detail.supportActionBar?.title)
        // The 0 done and the /5 total count only the five published arts listed above.
        assertEquals("0", detail.findViewById<TextView>(R.id.challengeDone).text.toString())
        assertEquals("/5", detail.findViewById<TextView>(R.id.challengeTotal).text.toString())
    }

    @Test
    fun colouringAnArtToTheEndRaisesTheChallengesDoneCountInTheList() {
        val list = openList()
        val detail = list.openChallenge("c1")
        detail.tapArt("c1-1")
        // The tapped art is handed to ColorPaintActivity under KEY_BASE_ART, which `next` then
        // builds.
        assertEquals("c1-1", (KeyValueStore.getInstance().map["KEY_BASE_ART"] as ChallengeArt).id)
        val paint = next(ColorPaintActivity::class.java)
        colourToTheEnd(paint)
        // Saving the finished art runs off the main thread. The detail screen's count reaching 1
        // shows that it finished.
        waitFor("the finished art") { detail.findViewById<TextView>(R.id.challengeDone).text.toString() == "1" }

        // The list screen, still open behind the others, shows the same new count on its card and
        // in its data.
        assertEquals("1", list.card("c1").text(R.id.txt_pos))
        assertEquals(1, list.cards().first { it.id == "c1" }.getCompleteCount())
    }

    @Test
    fun anAdvancedArtAsksToBeUnlockedFirst() {
        val detail = openList().openChallenge("c1")
        detail.tapArt("c1-3")

        // The advanced art opens the unlock dialog under this tag instead of starting the paint
        // screen.
        assertNotNull(detail.supportFragmentManager.findFragmentByTag("unlock-advanced") as? ArtUnlockDialog)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aBannersChallengeLinkOpensThatChallengeLoadedByItsId() {
        // MainActivity follows the banners' links.
        start(MainActivity::class.java)
        // Routes a banner link the way MainActivity would. The challenge id travels in the link's
        // query.
        AdvertRouter.route(Advert().apply { link = "goto://challenge?id=c2" })
        idle(100)
        val detail = next(ChallengeActivity::class.java)
        // This path loads the challenge by id from the server, so the arts arrive later and must
        // be waited for.
        waitFor("the challenge") { detail.arts().isNotEmpty() }

        assertEquals("Little friends", detail.supportActionBar?.title)
        // The same five published arts the list path showed.
        assertEquals(5, detail.arts().size)
    }

    // ---- colouring, as ColorPaintActivityTest does it ----

    private fun colourToTheEnd(activity: ColorPaintActivity) {
        val board = activity.findViewById<ColorBoardView>(R.id.boardView)
        waitFor("the board") { board.getUnits() != null }
        idle(3000)
        // Only enabled cells are tapped. Each must end correct for the art to count as finished.
        val cells = board.getUnits()!!.flatten().filter { it.isEnabled() }
        val list = activity.findViewById<RecyclerView>(R.id.colorList)
        // Colours are numbered from 1, while colour-list positions start at 0, hence `index - 1`.
        for (index in cells.map { it.index }.distinct().sorted()) {
            list.findViewHolderForAdapterPosition(index - 1)!!.itemView.findViewById<TextView>(R.id.colorView).performClick()
            idle(100)
            cells.filter { it.index == index }.forEach { unit ->
                val units = board.getUnits()!!
                // The cell grid is scaled to fit the board and centred on it. For a 900x900 board
                // and a 9x8 grid, scale is min(100, 112.5) = 100, so the grid sits 50 px down.
                // Cell (1, 0) is then tapped at (150, 100).
                val scale = min(board.width / units[0].size.toFloat(), board.height / units.size.toFloat())
                val x = (board.width - scale * units[0].size) / 2 + (unit.x + 0.5f) * scale
                val y = (board.height - scale * units.size) / 2 + (unit.y + 0.5f) * scale
                val time = SystemClock.uptimeMillis()
                // A down and an up 50 ms later at the same point make a single tap on the cell.
                board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
                board.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
                idle(50)
            }
        }
    }
}
