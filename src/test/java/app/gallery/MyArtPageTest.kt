/*
 * Robolectric tests for the main screen's my-art page. Each test puts arts into Realm, either by
 * saving records directly or by driving the colouring and create screens with touch events. It
 * then opens the page through the bar's fifth label, picks a tab and waits for that tab's list to
 * load. Finally it checks the listed ids and which screen a tap opens. Screens get the art to work
 * on through the KEY_BASE_ART entry of KeyValueStore, so the tests set or read that entry around
 * each tap. Background work runs off the main thread, so every wait idles the main looper and also
 * sleeps in real time.
 */
package app.gallery

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.KeyValueStore
import app.dialog.MessageDialog
import app.dialog.SubscribeDialog
import app.migration.DrawArtMigration
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.CreateArtActivity
import com.evrarel.jalnonor.activity.PaintingWallActivity
import com.evrarel.jalnonor.activity.PaintingWorkActivity
import com.evrarel.jalnonor.activity.SubscribeActivity
import com.evrarel.jalnonor.adapter.MyAdapter
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.drawboard.ColorBoardView
import com.evrarel.jalnonor.drawboard.CreateBoardView
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.WorkArt
import com.evrarel.jalnonor.widget.CustomSmartTabLayout
import io.realm.Realm
import org.junit.After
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
import org.robolectric.annotation.GraphicsMode
import standin.ContentServer
import java.io.FileOutputStream
import java.time.Duration
import kotlin.math.min

/**
 * The My Art page of the main screen (its fifth label): the arts the user coloured, the user's
 * own creations and the favourites, each in its tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyArtPageTest {

    companion object {
        private lateinit var images: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val server = ContentServer.start(0)
            // Set once for the class, before any activity is built in these tests.
            System.setProperty("jalnonor.api.url", server.baseUrl())
            images = server.baseUrl().removeSuffix("api/") + "images/"
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        // Each test starts from an empty default Realm and an empty KeyValueStore, so lists hold
        // only what that test stores.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        KeyValueStore.getInstance().map.clear()
        // The create screen hooks the thread's default crash handler, which Android always has set.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
    }

    @After
    fun resetHandler() = Thread.setDefaultUncaughtExceptionHandler(null)

    /**
     * Advances the main looper by simulated time, 300 ms unless told otherwise.
     */
    private fun idle(millis: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Idles the main looper while io-thread work runs, until [done]. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // A 20 s real-time deadline; on expiry check throws an IllegalStateException naming what
        // was awaited.
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Simulated looper time moves 50 ms per round, and the short real sleep lets io
            // threads run between rounds.
            idle(50)
            Thread.sleep(10)
        }
    }

    private fun nextActivity(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in next; a null result
        // keeps the loop waiting.
        waitFor("a started screen") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun drawArt(uuid: String) =
        DrawArtMigration.getInstance().query(DrawArt::class.java) { it.equalTo("uuid", uuid) }.firstOrNull()

    /** An art as the gallery stores it, coloured so far as [drawArt] says (with its draw cache). */
    private fun colouredArt(id: String, type: String = "normal", init: DrawArt.() -> Unit = {}) {
        // The Art record is saved first, then a DrawArt with the same uuid; init runs after
        // drawUpdateDate is set, so a test can override the date to fix list order.
        DrawArtMigration.getInstance().save(Art(id, id, images + "art-heart.png", type = type))
        val drawArt = DrawArt().apply { uuid = id; drawUpdateDate = System.currentTimeMillis(); init() }
        DrawArtMigration.getInstance().save(drawArt)
        // An 8x8 PNG written to the record's draw cache file stands for the picture a colouring
        // session would save.
        val picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        FileOutputStream(drawArt.drawCacheFile).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Opens the main screen and its my-art page by the bar's fifth label. */
    private fun openMyArt(): Fragment {
        // setup drives the activity through create, start, resume and visible, so its views exist
        // before the label is tapped.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.tabLabelFive).performClick()
        idle()
        return main.supportFragmentManager.fragments.filterIsInstance<MyArtPageFragment>().single()
    }

    /** Shows tab [index] of the page by its tab, and returns that tab's list once it has loaded. */
    private inline fun <reified T : Fragment> tab(page: Fragment, index: Int): RecyclerView {
        // The tab is chosen by clicking it, then the looper is idled so the child fragment gets
        // created before it is looked up.
        page.requireView().findViewById<CustomSmartTabLayout>(R.id.tabs).getTabAt(index).performClick()
        idle()
        val tab = page.childFragmentManager.fragments.filterIsInstance<T>().single()
        val view = tab.requireView()
        // The second tab's layout names its list recyclerView; the other tabs use recycler_view.
        val list = view.findViewById<RecyclerView>(if (index == 1) R.id.recyclerView else R.id.recycler_view)
        // The loading view covers the tab until its list has loaded.
        waitFor("the tab's list") { list.adapter != null && view.findViewById<View>(R.id.loadingLayout).visibility == View.GONE }
        return list
    }

    /**
     * Ids in the adapter's data order, which is the order the rows are shown in, after the header.
     */
    private fun ids(list: RecyclerView) = (list.adapter as MyAdapter).data.map { it.id }

    /** The row of art [id] (after the list's header row). */
    private fun row(list: RecyclerView, id: String): View {
        // The +1 skips the header row: the art at data index 0 is at adapter position 1. An id
        // that is not listed gives -1 + 1 = 0, the header.
        val position = ids(list).indexOf(id) + 1
        // Scrolling first is needed because findViewHolderForAdapterPosition only finds rows that
        // have been laid out.
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun anArtColouredInTheColouringScreenIsInTheFirstTabAndOpensColouringAgain() {
        DrawArtMigration.getInstance().save(Art("heart", "Heart", images + "art-heart.png", type = "normal"))
        // The colouring screen is built next and works on the art stored under KEY_BASE_ART.
        KeyValueStore.getInstance().put("KEY_BASE_ART", Art("heart", "Heart", images + "art-heart.png", type = "normal").apply { refreshDrawArt() })
        val paint = Robolectric.buildActivity(ColorPaintActivity::class.java).setup()
        val board = paint.get().findViewById<ColorBoardView>(R.id.boardView)
        // getUnits stays null until the board has loaded; the long idle after it gives the board
        // time to finish setting up.
        waitFor("the board") { board.getUnits() != null }
        idle(3000)
        // Picks the palette's first colour before painting.
        paint.get().findViewById<RecyclerView>(R.id.colorList).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.colorView).performClick()
        val units = board.getUnits()!!
        // The cell to paint: the first enabled unit whose index is 1.
        val cell = units.flatten().first { it.isEnabled() && it.index == 1 }
        // The grid is fitted into the board with its aspect ratio kept, so the smaller ratio wins.
        // For example, on an 800x1000 board with a 40x40 grid, min(20, 25) gives 20 px per cell.
        val scale = min(board.width / units[0].size.toFloat(), board.height / units.size.toFloat())
        // The grid is centred, so the spare width is split on both sides. With the numbers above,
        // a cell at x = 10 gives (800 - 800) / 2 + 10.5 * 20 = 210; y has a 100 px offset from the
        // 200 px of spare height.
        val x = (board.width - scale * units[0].size) / 2 + (cell.x + 0.5f) * scale
        val y = (board.height - scale * units.size) / 2 + (cell.y + 0.5f) * scale
        val time = SystemClock.uptimeMillis()
        // A down event and an up event at the same point, 50 ms apart, act as one tap.
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        board.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // The screen is torn down, and the test waits until the record reports a draw cache before
        // opening the list.
        paint.pause().stop().destroy()
        waitFor("the saved picture") { drawArt("heart")?.hasDrawCache == true }

        val coloured = tab<MyArtFragment2>(openMyArt(), 0)
        assertEquals(listOf("heart"), ids(coloured))

        row(coloured, "heart").performClick()
        assertEquals(ColorPaintActivity::class.java.name, nextActivity().component?.className)
        assertEquals("heart", (KeyValueStore.getInstance().map["KEY_BASE_ART"] as Art).id)
    }

    @Test
    fun aCreatedCanvasIsInTheSecondTabAndOpensTheWorkScreen() {
        // The create page stores the new canvas, then the pixel editor draws on it.
        val work = WorkArt("work-1", 16)
        // The canvas record is stored and set under KEY_BASE_ART, so the create screen opens on
        // it.
        DrawArtMigration.getInstance().saveWorkArt(work)
        KeyValueStore.getInstance().put("KEY_BASE_ART", work)
        val create = Robolectric.buildActivity(CreateArtActivity::class.java).setup()
        val canvas = create.get().findViewById<CreateBoardView>(R.id.wysCanvas)
        // A width above 0 means the canvas has been laid out, so its size can be used for the
        // touch point.
        waitFor("the canvas") { canvas.drawingUnits.isNotEmpty() && canvas.width > 0 }
        idle()
        // One touch of the pen on the middle cell of the 16x16 picture.
        val cell = min(canvas.width / 16f, canvas.height / 16f)
        // Half a cell past the centre line. If the picture fills a 320 px wide canvas, the cell is
        // 20 px and x = 170 falls in cell 8 (160 to 180).
        val x = canvas.width / 2f + cell / 2
        val y = canvas.height / 2f + cell / 2
        val board = create.get().findViewById<View>(R.id.drawingBoardContainer)
        val time = SystemClock.uptimeMillis()
        // The touches go to the board's container rather than the canvas itself.
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
        idle()
        // Only pausing the screen, then waiting until the canvas record has a draw cache.
        create.pause()
        waitFor("the saved canvas") { drawArt("work-1")?.hasDrawCache == true }

        // The created-art list is in the second tab, held by MyArtFragment3.
        val created = tab<MyArtFragment3>(openMyArt(), 1)
        assertEquals(listOf("work-1"), ids(created))

        row(created, "work-1").performClick()
        assertEquals(PaintingWorkActivity::class.java.name, nextActivity().component?.className)
        assertEquals("work-1", (KeyValueStore.getInstance().map["KEY_BASE_ART"] as WorkArt).id)
    }

    @Test
    fun aLongPressedArtIsInTheFavouritesUntilItsRemovalIsConfirmed() {
        colouredArt("heart")
        val page = openMyArt()
        val coloured = tab<MyArtFragment2>(page, 0)
        // A long press on a coloured row marks the art favourite in Realm; the wait polls the
        // record.
        row(coloured, "heart").performLongClick()
        waitFor("the favourite") { drawArt("heart")?.isFavorite == true }

        // The favourites tab is the third one, held by MyArtFragment.
        val favourites = tab<MyArtFragment>(page, 2)
        assertEquals(listOf("heart"), ids(favourites))

        // In the favourites tab a long press asks first, with a MessageDialog tagged
        // "restart_fragment" in the page's child fragments.
        row(favourites, "heart").performLongClick()
        var dialog: MessageDialog? = null
        waitFor("the confirmation") { (page.childFragmentManager.findFragmentByTag("restart_fragment") as? MessageDialog)?.also { dialog = it } != null }
        idle()
        // The art stays a favourite until the removal is confirmed.
        assertTrue(drawArt("heart")!!.isFavorite)
        // Confirming clears the flag and empties the favourites list, while the coloured list
        // still shows the art.
        dialog!!.requireView().findViewById<View>(R.id.okButton).performClick()
        idle()
        assertFalse(drawArt("heart")!!.isFavorite)
        assertEquals(emptyList<String>(), ids(favourites))
        assertEquals(listOf("heart"), ids(coloured))
    }

    @Test
    fun aFinishedDrawingOpensTheWallAndALockedArtTheSubscription() {
        // Update dates 2 and 1 set the order: the newer "done" is listed before "locked".
        colouredArt("done") { drawCompleted = true; drawUpdateDate = 2 }
        colouredArt("locked", type = "subscription") { drawUpdateDate = 1 }
        val page = openMyArt()
        val coloured = tab<MyArtFragment2>(page, 0)
        assertEquals(listOf("done", "locked"), ids(coloured))

        // A completed drawing opens the wall screen instead of colouring.
        row(coloured, "done").performClick()
        assertEquals(PaintingWallActivity::class.java.name, nextActivity().component?.className)

        // A subscription art goes to the subscription offer instead of colouring.
        row(coloured, "locked").performClick()
        // The subscription art both starts SubscribeActivity and adds a SubscribeDialog tagged
        // "unlock-advanced" to the page.
        assertEquals(SubscribeActivity::class.java.name, nextActivity().component?.className)
        assertTrue(page.childFragmentManager.findFragmentByTag("unlock-advanced") is SubscribeDialog)
    }

    @Test
    fun theListLoadsItsNextPageAtItsEnd() {
        (1..25).forEach { colouredArt("art-$it") { drawUpdateDate = it.toLong() } }
        val coloured = tab<MyArtFragment2>(openMyArt(), 0)
        // The first page holds the 20 newest arts, art-25 down to art-6.
        assertEquals((25 downTo 6).map { "art-$it" }, ids(coloured))

        // Scrolling to the last row loads the rest, art-5 down to art-1.
        coloured.scrollToPosition(coloured.adapter!!.itemCount - 1)
        waitFor("the next page") { ids(coloured).size == 25 }
        assertEquals((25 downTo 1).map { "art-$it" }, ids(coloured))
    }
}
