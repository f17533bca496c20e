/*
 * Runs ColorPaintActivity the way a list opens it. The art is put into KeyValueStore under
 * KEY_BASE_ART, its image is served by a local ContentServer, and the board's units are awaited
 * before any touch. The helpers pick a colour from the colour list and tap a cell at its on-screen
 * centre. Results are read from the cells, from what the screen puts into KeyValueStore when it
 * hands over, and from the DrawArt row saved in Realm. Saves run on io threads, so `waitFor`
 * polls. One test swaps the io scheduler for a trampoline, and RxJavaPlugins is reset after every
 * test.
 */
package com.evrarel.jalnonor.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.KeyValueStore
import app.dialog.TipDialogFragment
import app.migration.DrawArtMigration
import app.util2.PaintTool
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.drawboard.ColorBoardView
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.WorkArt
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import model.ColorPath
import model.DrawUnit2
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.GraphicsMode
import standin.ContentServer
import java.time.Duration
import kotlin.math.min

/**
 * Colour by numbers as a list opens it: the art handed over under KEY_BASE_ART, its image from
 * the content stand-in server (art-heart: 9x8 cells, three colours, transparent around).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ColorPaintActivityTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // One server for the class. Its base URL goes into the system property before any
            // activity is built.
            server = ContentServer.start(0)
            System.setProperty("jalnonor.api.url", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        // Empties Realm and KeyValueStore's map, so earlier progress or a handed-over art can't be
        // picked up by the next test.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        KeyValueStore.getInstance().map.clear()
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Idles the main looper while io-thread work runs, until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // Waits at most 15 s of wall time. Between checks it runs 50 ms of main-looper time and
        // sleeps 10 ms of real time for the background work.
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle(50)
            Thread.sleep(10)
        }
    }

    /**
     * The saved DrawArt row for the heart, or null while no save has written one yet.
     */
    private fun savedArt(): DrawArt? =
        DrawArtMigration.getInstance().query(DrawArt::class.java) { it.equalTo("uuid", "heart") }.firstOrNull()

    /** Opens the heart the way the gallery does and waits for its board. */
    private fun open(): ActivityController<ColorPaintActivity> {
        // The image URL is the API base URL with its trailing "api/" removed and the images path
        // added.
        val art = Art("heart", "Heart", server.baseUrl().removeSuffix("api/") + "images/art-heart.png", type = "normal")
        art.refreshDrawArt()
        KeyValueStore.getInstance().put("KEY_BASE_ART", art)
        val controller = Robolectric.buildActivity(ColorPaintActivity::class.java).setup()
        waitFor { board(controller.get()).getUnits() != null }
        // Once the units exist, 3 s more of looper time lets the board's pending main-thread work
        // run before the first touch.
        idle(3000)
        return controller
    }

    private fun board(activity: ColorPaintActivity) = activity.findViewById<ColorBoardView>(R.id.boardView)

    /**
     * Enabled cells only, which are the ones to be painted. The `all.size` counts below rely on
     * this set.
     */
    private fun cells(activity: ColorPaintActivity): List<DrawUnit2> =
        board(activity).getUnits()!!.flatten().filter { it.isEnabled() }

    /**
     * Takes the 1-based colour number of a cell and clicks the swatch at adapter position `index -
     * 1`.
     */
    private fun pickColour(activity: ColorPaintActivity, index: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.colorList)
        list.findViewHolderForAdapterPosition(index - 1)!!.itemView.findViewById<TextView>(R.id.colorView).performClick()
        idle(100)
    }

    private fun tap(activity: ColorPaintActivity, unit: DrawUnit2) {
        val view = board(activity)
        val units = view.getUnits()!!
        // Same fit-and-centre mapping as the challenge test. For example, on a 900x900 board with
        // the 9x8 heart, scale = min(100, 112.5) = 100, and cell (1, 0) is tapped at x = 0 +
        // 1.5·100 = 150, y = 50 + 0.5·100 = 100.
        val scale = min(view.width / units[0].size.toFloat(), view.height / units.size.toFloat())
        val x = (view.width - scale * units[0].size) / 2 + (unit.x + 0.5f) * scale
        val y = (view.height - scale * units.size) / 2 + (unit.y + 0.5f) * scale
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(50)
    }

    @Test
    fun colouringEveryCellCompletesTheArtAndOpensTheWall() {
        val activity = open().get()
        val all = cells(activity)
        // Goes colour by colour, so each swatch is picked once before all of its cells are tapped.
        for (index in all.map { it.index }.distinct().sorted()) {
            pickColour(activity, index)
            all.filter { it.index == index }.forEach { tap(activity, it) }
        }

        assertTrue(all.all { it.isCorrect() })
        val next = shadowOf(app).nextStartedActivity
        assertEquals(PaintingWallActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)
        val store = KeyValueStore.getInstance().map
        assertEquals("heart", (store["KEY_BASE_ART"] as Art).id)
        // One draw path per tapped cell is handed over, and the units array is the board's own
        // instance, not a copy.
        assertEquals(all.size, (store[PaintingWallActivity.getDrawPathsKey()] as List<*>).size)
        assertTrue(store[PaintingWallActivity.getDrawUnitsKey()] === board(activity).getUnits())
        waitFor { savedArt()?.drawCompleted == true }
        // The saved row counts every cell as right once it is marked completed.
        assertEquals(all.size.toLong(), savedArt()!!.rightUnit)

        // The wall takes the finished board as handed over.
        val wall = Robolectric.buildActivity(PaintingWallActivity::class.java, next).setup().get()
        assertFalse(wall.isFinishing)
        // Once the wall has taken them, both keys are gone from the shared map, so a later screen
        // can't pick them up again.
        assertFalse(store.containsKey(PaintingWallActivity.getDrawUnitsKey()))
        assertFalse(store.containsKey(PaintingWallActivity.getDrawPathsKey()))
    }

    @Test
    fun aWrongColourIsPaintedButDoesNotCount() {
        val controller = open()
        val activity = controller.get()
        val wrong = cells(activity).first { it.index == 2 }
        pickColour(activity, 1)
        tap(activity, wrong)

        // The cell is filled with colour 1 as picked, yet it is not correct, because it is a
        // colour-2 cell.
        assertEquals(cells(activity).first { it.index == 1 }.color, wrong.fillColor)
        assertFalse(wrong.isCorrect())
        // Pausing triggers the save. The stored path holds the wrong stroke, while rightUnit stays
        // 0.
        controller.pause()
        waitFor { savedArt()?.drawPath != null }
        assertEquals(0L, savedArt()!!.rightUnit)
        assertEquals(1, DrawArt.getColorPathsFromByteArray(savedArt()!!.drawPath!!).size)
    }

    @Test
    fun progressSurvivesReopening() {
        val first = open()
        // Three cells of colour 1, so rightUnit should reach 3 after the save.
        val painted = cells(first.get()).filter { it.index == 1 }.take(3)
        pickColour(first.get(), 1)
        painted.forEach { tap(first.get(), it) }
        // Full teardown before reopening, so the second screen reads only what was saved.
        first.pause().stop().destroy()
        waitFor { savedArt()?.rightUnit == 3L }

        val again = open().get()
        val cells = cells(again)
        assertEquals(3, cells.count { it.isCorrect() })
        // Matched by x and y, because the reopened board has new unit objects.
        assertTrue(painted.all { old -> cells.first { it.x == old.x && it.y == old.y }.isCorrect() })
        // The title shows percent done with integer division. With 40 cells, for example, 3·100/40
        // = 7, shown as "7%".
        assertEquals("${3 * 100 / cells.size}%", again.supportActionBar!!.customView.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun theBucketFillsOneRegionAndSpendsOneBucket() {
        // Two bucket uses are granted before the screen opens.
        PaintTool.add(PaintTool.bucketMode(), 2)
        val activity = open().get()
        // The heart's outline: its top-left stroke (two cells) is cut off from the rest.
        val corner = cells(activity).first { it.x == 1 && it.y == 0 }
        pickColour(activity, corner.index)
        activity.findViewById<TextView>(R.id.bucketButton).performClick()
        tap(activity, corner)

        val outline = cells(activity).filter { it.index == corner.index }
        // Only the two cells of the detached stroke are filled. Same-colour cells elsewhere are
        // not reached.
        assertEquals(listOf(1 to 0, 2 to 0), outline.filter { it.isCorrect() }.map { it.x to it.y })
        // Two buckets minus the one spent leaves one.
        assertEquals(1, PaintTool.count(PaintTool.bucketMode()))
    }

    @Test
    fun withNoBucketLeftTheTipOffersOneForAnAd() {
        val activity = open().get()
        val corner = cells(activity).first { it.x == 1 && it.y == 0 }
        pickColour(activity, corner.index)
        val bucket = activity.findViewById<TextView>(R.id.bucketButton)
        bucket.performClick()
        idle(100)
        // With no bucket left, the press shows the tip dialog and leaves the bucket unselected.
        val tip = activity.supportFragmentManager.findFragmentByTag("tip") as TipDialogFragment
        assertFalse(bucket.isSelected)

        tip.requireView().findViewById<android.view.View>(R.id.watchAdButton).performClick()
        // After the ad button and 1 s of looper time, one use has been granted and the bucket is
        // selected.
        idle(1000)
        assertTrue(bucket.isSelected)
        tap(activity, corner)
        assertTrue(corner.isCorrect())
        // The given use is spent: the bucket is put down and none is left.
        assertFalse(bucket.isSelected)
        assertEquals(0, PaintTool.count(PaintTool.bucketMode()))
    }

    @Test
    fun aCreationKeepsItsPictureWhenLeft() {
        // A creation whose picture is its draw cache: 4x4, left half red, right half blue.
        val art = WorkArt("mine", 4).apply { refreshDrawArt() }
        val picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 4) for (y in 0 until 4) setPixel(x, y, if (x < 2) Color.RED else Color.BLUE)
        }
        art.drawArt!!.drawCacheFile.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The exact bytes written, compared at the end to show that leaving the screen does not
        // rewrite the cache.
        val original = art.drawArt!!.drawCacheFile.readBytes()
        KeyValueStore.getInstance().put("KEY_BASE_ART", art)
        val controller = Robolectric.buildActivity(ColorPaintActivity::class.java).setup()
        val activity = controller.get()
        waitFor { board(activity).getUnits() != null }
        idle(3000)

        pickColour(activity, 1)
        tap(activity, cells(activity).first { it.index == 1 })
        assertTrue(cells(activity).first { it.index == 1 }.isCorrect())
        // The save runs at once, so everything it writes is on disk when the screen is gone.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        controller.pause().stop().destroy()

        // One right cell is recorded, namely the single cell tapped with colour 1.
        assertEquals(1L, DrawArtMigration.getInstance().query(DrawArt::class.java) { it.equalTo("uuid", "mine") }.single().rightUnit)
        assertArrayEquals(original, art.drawArt!!.drawCacheFile.readBytes())
    }
}
