/*
 * Exercises CreateArtActivity on a new 16x16 WorkArt handed over under KEY_BASE_ART. Each test
 * opens the screen, waits until the board has units and a width, then uses tool buttons, swatches
 * and touches on the canvas. Tool taps sleep 650 ms first, because the screen drops taps closer
 * together than 600 ms. Results are read from the drawn paths saved for "work-1", from the board's
 * units, or from what the Done button puts into KeyValueStore. Most tests make io work synchronous
 * with a trampoline, so pausing the screen saves at once. The scheduler and crash handler are
 * reset after each test.
 */
package com.evrarel.jalnonor.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.KeyValueStore
import app.gallery.StickerFragment
import app.gallery.StickerWorkFragment
import app.migration.DrawArtMigration
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrarel.jalnonor.drawboard.CreateBoardView
import com.evrarel.jalnonor.network.entity.MyArt
import com.evrarel.jalnonor.network.entity.StickerArt
import com.evrarel.jalnonor.network.entity.WorkArt
import com.evrarel.jalnonor.widget.sticker.StickerView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import model.ColorPath
import model.DrawUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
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
import java.io.FileOutputStream
import java.net.URL
import java.time.Duration
import kotlin.math.min

/**
 * The pixel editor as the Create page opens it: a new 16x16 WorkArt handed over under
 * KEY_BASE_ART, then drawn on with the screen's own tools.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateArtActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Sets the server's base URL as the system property before any activity is built. The
            // server handle itself is not kept.
            System.setProperty("jalnonor.api.url", ContentServer.start(0).baseUrl())
        }

        /**
         * Opaque black as an ARGB int, the colour the canvas draws with before any swatch is
         * picked.
         */
        private const val BLACK = 0xFF000000.toInt()
        private val PINK = Color.parseColor("#F874A5")
    }

    /**
     * Set by `open`. `activity` and `board` read through it, so using them before `open` throws.
     */
    private lateinit var controller: ActivityController<CreateArtActivity>
    private val activity get() = controller.get()
    private val board get() = activity.findViewById<CreateBoardView>(R.id.wysCanvas)

    @Before
    fun reset() {
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        KeyValueStore.getInstance().map.clear()
        // The screen hooks the thread's default crash handler, which Android always has set.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
    }

    @After
    fun resetRx() {
        RxJavaPlugins.reset()
        // Puts back the null default handler so the throwing one set in `reset` does not outlive
        // the test.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /**
     * 400 ms of looper time by default, enough for a tap or a touch to settle.
     */
    private fun idle(millis: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Allows 20 s of wall time, with 50 ms of looper time and a 20 ms real sleep per round.
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(50)
            Thread.sleep(20)
        }
    }

    private fun open() {
        KeyValueStore.getInstance().put("KEY_BASE_ART", WorkArt("work-1", 16))
        controller = Robolectric.buildActivity(CreateArtActivity::class.java).setup()
        // Both conditions are needed: `cell` divides by the board's width and height, which are 0
        // until layout.
        waitFor("the board") { board.drawingUnits.isNotEmpty() && board.width > 0 }
        idle()
    }

    /** A tool button: the screen drops taps that come within 600 ms of the last one. */
    private fun tap(id: Int) {
        Thread.sleep(650)
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun pickSwatch(index: Int) {
        activity.findViewById<RecyclerView>(R.id.toolRv).findViewHolderForAdapterPosition(index)!!
            .itemView.findViewById<View>(R.id.colorView).performClick()
        idle()
    }

    /** Where cell (column, row) of the fitted 16x16 picture lies, in the canvas's coordinates. */
    private fun cell(column: Int, row: Int): PointF {
        // Cell size fits 16 cells into the smaller side, and the picture is centred. On a
        // 1080x1200 canvas, size = 67.5 and the picture starts 60 px down, so cell (8, 8) is at
        // (573.75, 633.75).
        val size = min(board.width / 16f, board.height / 16f)
        return PointF((board.width - size * 16) / 2 + (column + 0.5f) * size, (board.height - size * 16) / 2 + (row + 0.5f) * size)
    }

    /** A finger down on the first point, through the others, and up on the last. */
    private fun touch(view: View, vararg points: PointF) {
        val t = SystemClock.uptimeMillis()
        // Every event has the same time, and each is recycled once dispatched.
        fun send(action: Int, p: PointF) = MotionEvent.obtain(t, t, action, p.x, p.y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, points.first())
        points.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, points.last())
        idle()
    }

    private fun canvas(): View = activity.findViewById(R.id.drawingBoardContainer)

    /** The drawn paths stored for the art, as column,row -> colour. */
    private fun savedPaths(): Map<Pair<Int, Int>, Int> {
        // An empty map when no path is stored for "work-1", for example before any save.
        val bytes = DrawArt().apply { uuid = "work-1" }.drawPath ?: return emptyMap()
        // Keyed by column and row, so if a cell appears in several paths, `associate` keeps the
        // last colour.
        return DrawArt.getColorPathsFromByteArray(bytes).associate { (it.column().toInt() to it.row().toInt()) to it.color() }
    }

    @Test
    fun brushAndBucketChangeTheSavedPath() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        open()
        tap(R.id.imageView5)
        touch(canvas(), cell(8, 8))
        pickSwatch(3)
        tap(R.id.imageView3)
        touch(canvas(), cell(2, 14))
        // Pausing runs the save, which the trampoline makes synchronous, so the paths are readable
        // right after.
        controller.pause()

        val paths = savedPaths()
        // The brush covers the 5x5 block around the cell without its corners; the bucket fills
        // the rest of the blank picture.
        assertEquals(256, paths.size)
        val brushed = paths.filterValues { it == BLACK }.keys
        // A 5x5 block has 25 cells, and taking away its 4 corners leaves 21.
        assertEquals(21, brushed.size)
        assertTrue(brushed.all { (c, r) -> c in 6..10 && r in 6..10 })
        // Every cell the brush didn't cover is pink: 256 − 21 = 235.
        assertEquals(235, paths.count { it.value == PINK })
        assertTrue(DrawArt().apply { uuid = "work-1" }.hasDrawCache)
    }

    @Test
    fun dropperPicksTheColourOfACell() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        open()
        // With no tool chosen, this touch draws black at (2, 2), as the final map shows.
        touch(canvas(), cell(2, 2))
        pickSwatch(3)
        val dropper = activity.findViewById<View>(R.id.toolsPanel)
        // The touches on the panel surround the second touch on (2, 2). Afterwards (2, 2) is still
        // black and (5, 5) is drawn black, even though pink was the last swatch picked.
        touch(dropper, PointF(5f, 5f))
        touch(canvas(), cell(2, 2))
        touch(dropper, PointF(5f, 5f))
        touch(canvas(), cell(5, 5))
        controller.pause()

        // The pen drew with the picked black, not with the pink swatch chosen before.
        assertEquals(mapOf((2 to 2) to BLACK, (5 to 5) to BLACK), savedPaths())
    }

    /**
     * Taps the first item of the visible page of type T in the open sticker panel, waits for the
     * sticker on the canvas, applies it and returns the item.
     */
    private inline fun <reified T : Fragment> placeFirstOf(): Any? {
        lateinit var grid: RecyclerView
        waitFor("the panel's items") {
            // Sticker pages are child fragments of the panel fragment, so every top-level
            // fragment's children are searched for the visible page of type T.
            val page = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<T>().firstOrNull { it.isVisible && it.userVisibleHint }
            // Keeps the page's grid as a side effect, for use once the wait ends. The wait ends
            // when its first row is bound.
            page?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.also { grid = it }?.findViewHolderForAdapterPosition(0) != null
        }
        val item = (grid.adapter as BaseQuickAdapter<*, *>).getItem(0)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val layer = activity.findViewById<StickerView>(R.id.movingBoard)
        waitFor("the sticker on the canvas") { !layer.isEmpty() }
        // This button applies the sticker. The empty layer afterwards shows that it moved onto the
        // picture.
        tap(R.id.btnSaturation)
        assertTrue(layer.isEmpty())
        return item
    }

    @Test
    fun stickerFromTheServerIsPlacedAndApplied() {
        open()
        tap(R.id.btnSettings)
        val sticker = placeFirstOf<StickerFragment>() as StickerArt
        controller.pause()
        waitFor("the save") { savedPaths().isNotEmpty() }

        // Decodes the same image straight from the server to get the expected colours.
        val image = URL(sticker.imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
        // Only non-transparent pixels are expected to become cells.
        val colours = (0 until image.height).flatMap { y -> (0 until image.width).map { x -> image.getPixel(x, y) } }
            .filter { Color.alpha(it) != 0 }
        // Each visible pixel of the sticker became one cell of the picture, in its own colour.
        assertEquals(colours.size, savedPaths().size)
        // The colour counts match as a whole, which does not depend on where on the canvas the
        // sticker was placed.
        assertEquals(colours.groupingBy { it }.eachCount(), savedPaths().values.groupingBy { it }.eachCount())
    }

    @Test
    fun patternFromTheUsersOwnArtIsPlacedAndApplied() {
        // Saves the other creation, then a DrawArt for it with an update date, so it has a row and
        // a cache file to list in the panel.
        DrawArtMigration.getInstance().save(WorkArt("older", 16))
        val older = DrawArt().apply { uuid = "older"; drawUpdateDate = 5 }
        DrawArtMigration.getInstance().save(older)
        // 4x3 pixels all pink, one cell each, which gives the 12 pink units counted below.
        val picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(PINK) }
        FileOutputStream(older.drawCacheFile).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        open()
        tap(R.id.btnSettings)
        // The second tab is the page of the user's own creations.
        activity.findViewById<SmartTabLayout>(R.id.toolbarTab).getTabAt(1).performClick()
        idle()

        assertEquals("older", (placeFirstOf<StickerWorkFragment>() as MyArt).id)
        // The other creation's cached picture, one pixel a cell, is now drawn on this one.
        assertEquals(12, board.drawingUnits.sumOf { row -> row.count { it.currentColor() == PINK } })
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun doneHandsTheUnitsAndPathsToTheFinishedWork() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        open()
        touch(canvas(), cell(4, 7))
        tap(R.id.btnSave)

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PaintingWorkActivity::class.java.name, next.component?.className)
        val store = KeyValueStore.getInstance().map
        assertEquals("work-1", (store["KEY_BASE_ART"] as WorkArt).id)
        // The very same units array is handed over, not a copy.
        assertSame(board.drawingUnits, store[PaintingWorkActivity.getDrawUnitsKey()])
        val paths = store[PaintingWorkActivity.getDrawPathsKey()] as List<ColorPath>
        assertEquals(listOf(Triple(4, 7, BLACK)), paths.map { Triple(it.column().toInt(), it.row().toInt(), it.color()) })
        // Units are indexed by row then column, so cell (4, 7) is `[7][4]`.
        assertEquals(BLACK, (store[PaintingWorkActivity.getDrawUnitsKey()] as Array<Array<DrawUnit>>)[7][4].currentColor())
    }
}
