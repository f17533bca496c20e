package com.evrarel.jalnonor.activity

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.StreetListFragment
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.drawboard.ColorBoardView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.math.min

/** The user's steps through the streets screens, shared by the street tests. */
object StreetSteps {

    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper while io-thread work runs, until [condition]. */
    fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(50)
            Thread.sleep(10)
        }
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The main screen on its streets label, once the streets have loaded. */
    fun streetsPage(): StreetListFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.labelThree).performClick()
        idle()
        val page = main.supportFragmentManager.fragments.filterIsInstance<StreetListFragment>().single()
        idleUntil("the streets") { (page.view?.findViewById<RecyclerView>(R.id.main_recycler_view)?.adapter?.itemCount ?: 0) >= 4 }
        idle(3000)
        return page
    }

    /** Taps the street at [index] of the page (after the list's header); returns what it starts. */
    fun tapStreet(page: StreetListFragment, index: Int): Intent? {
        val list = page.requireView().findViewById<RecyclerView>(R.id.main_recycler_view)
        list.scrollToPosition(index + 1)
        idle()
        list.findViewHolderForAdapterPosition(index + 1)!!.itemView.performClick()
        idle()
        return nextStarted()
    }

    /** Opens the street at [index] of the page and waits for its arts. */
    fun openStreet(page: StreetListFragment, index: Int): StreetActivity {
        val street = Robolectric.buildActivity(StreetActivity::class.java, tapStreet(page, index)).setup().get()
        idleUntil("the street's arts") { artViews(street).isNotEmpty() && progress(street).isNotEmpty() }
        return street
    }

    /** The street's progress text, e.g. "45%". */
    fun progress(street: StreetActivity) = street.findViewById<TextView>(R.id.screenTitleText).text.toString()

    /** The street's arts in the strip, in order. */
    fun artViews(street: StreetActivity): List<View> {
        val strip = street.findViewById<RecyclerView>(R.id.colorList)
        return (0 until strip.childCount).flatMap { i ->
            listOf(R.id.img_first_art, R.id.img_second_art).mapNotNull { id ->
                strip.getChildAt(i).findViewById<View>(id)?.takeIf { it.visibility == View.VISIBLE }
            }
        }
    }

    /**
     * Taps each art of the street and colours every cell of it on the colour screen, the way a
     * user does (each colour, then its cells), waiting each time for the street's progress.
     */
    fun colourEveryArt(street: StreetActivity) {
        for (art in artViews(street).indices) {
            val before = progress(street)
            artViews(street)[art].performClick()
            var colouring: Intent? = null
            idleUntil("the colour screen") { nextStarted()?.also { colouring = it } != null }
            assertEquals(ColorPaintActivity::class.java.name, colouring!!.component?.className)
            colourAll(Robolectric.buildActivity(ColorPaintActivity::class.java, colouring).setup().get())
            idleUntil("the street's progress") { progress(street) != before }
            // A finished art also opens its wall.
            assertEquals(PaintingWallActivity::class.java.name, nextStarted()?.component?.className)
        }
    }

    private fun colourAll(paint: ColorPaintActivity) {
        val board = paint.findViewById<ColorBoardView>(R.id.boardView)
        idleUntil("the board") { board.getUnits() != null }
        idle(3000)
        val units = board.getUnits()!!
        val cells = units.flatten().filter { it.isEnabled() }
        val scale = min(board.width / units[0].size.toFloat(), board.height / units.size.toFloat())
        for (index in cells.map { it.index }.distinct().sorted()) {
            val colours = paint.findViewById<RecyclerView>(R.id.colorList)
            colours.scrollToPosition(index - 1)
            idle()
            colours.findViewHolderForAdapterPosition(index - 1)!!.itemView.findViewById<TextView>(R.id.colorView).performClick()
            idle()
            cells.filter { it.index == index }.forEach {
                val x = (board.width - scale * units[0].size) / 2 + (it.x + 0.5f) * scale
                val y = (board.height - scale * units.size) / 2 + (it.y + 0.5f) * scale
                val time = SystemClock.uptimeMillis()
                board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
                board.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
                idle(50)
            }
        }
    }
}
