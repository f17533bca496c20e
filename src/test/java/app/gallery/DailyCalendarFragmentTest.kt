package app.gallery

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.core.KeyValueStore
import app.dialog.ArtUnlockDialog
import app.dialog.SubscribeDialog
import app.migration.DrawArtMigration
import billing.BillingStore
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.PaintingWallActivity
import com.evrarel.jalnonor.activity.SubscribeActivity
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.DayArt
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ContentServer
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/**
 * The daily page of the main screen (bar label two): a month per page, today's art from the
 * content stand-in server, the lock of today's art (unlock) and of past days (subscription).
 */
@RunWith(RobolectricTestRunner::class)
class DailyCalendarFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            System.setProperty("jalnonor.api.url", ContentServer.start(0).baseUrl())
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun reset() {
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        KeyValueStore.getInstance().map.clear()
        BillingStore.setPaid(false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Lets the app's 600 ms double-tap guard (on the wall clock) pass before a tap. */
    private fun tap(view: View) {
        Thread.sleep(700)
        view.performClick()
    }

    /** Idles the main looper until the condition holds (network, Realm and Glide run on threads). */
    private fun <T : Any> waitFor(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            value()?.let { return it }
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            idle()
            Thread.sleep(10)
        }
    }

    private fun dayKey(c: Calendar, day: Int) =
        String.format(Locale.US, "%04d-%02d-%02d", c[Calendar.YEAR], c[Calendar.MONTH] + 1, day)

    private fun openDailyPage(): DailyCalendarFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.labelTwo).performClick()
        return waitFor("the daily page") {
            main.supportFragmentManager.fragments.filterIsInstance<DailyCalendarFragment>().singleOrNull()
        }
    }

    /** The month page of the given month once its grid and the chosen day's art are shown. */
    private fun shownPage(daily: DailyCalendarFragment, month: Calendar) = waitFor("${month.time} with its art") {
        daily.childFragmentManager.fragments.filterIsInstance<DailyCalendarFragment.DayArtFragment>().singleOrNull {
            it.view != null && it.year == month[Calendar.YEAR] && it.month == month[Calendar.MONTH] &&
                it.recyclerView.visibility == View.VISIBLE && it.ivType.visibility == View.VISIBLE
        }
    }

    private fun pager(daily: DailyCalendarFragment) = daily.requireView().findViewById<ViewPager>(R.id.viewPager)

    private fun nextStarted(): Intent = waitFor("a started screen") { shadowOf(app).nextStartedActivity }

    @Test
    fun todaysArtComesFromTheServerAndOpensAfterTheUnlock() {
        val daily = openDailyPage()
        val today = Calendar.getInstance()
        val todayKey = dayKey(today, today[Calendar.DAY_OF_MONTH])
        val page = shownPage(daily, today)

        // Today is chosen, its art came from the stand-in server (and is kept in Realm), and it
        // carries the lock badge of an art that needs the unlock.
        assertEquals("${today[Calendar.DAY_OF_MONTH]}", page.tvDay.text.toString())
        val stored = DrawArtMigration.getInstance().query(DayArt::class.java) { it.equalTo("id", todayKey) }.single()
        assertTrue(stored.imageUrl!!.startsWith(System.getProperty("jalnonor.api.url")!!.substringBefore("/api")))
        assertEquals(app.getString(R.string.paint), page.btnText.text.toString())

        tap(page.btnColor)
        val dialog = waitFor("the unlock dialog") {
            (daily.childFragmentManager.findFragmentByTag("unlock-advanced") as? ArtUnlockDialog)?.takeIf { it.view != null }
        }
        dialog.requireView().findViewById<View>(R.id.unlockButton).performClick()

        // The rewarded ad unlocked today's art, which opens in the colouring screen.
        assertEquals(ColorPaintActivity::class.java.name, nextStarted().component?.className)
        assertEquals(todayKey, (KeyValueStore.getInstance().map["KEY_BASE_ART"] as DayArt).id)
        waitFor("the unlock stored") {
            DrawArtMigration.getInstance().query(DrawArt::class.java) { it.equalTo("uuid", todayKey) }.singleOrNull()?.takeIf { it.unlocked }
        }
        waitFor("the badge gone") { page.ivType.takeIf { it.visibility == View.GONE } }
    }

    @Test
    fun previousMonthShowsItsDaysWhoseArtsNeedASubscriptionUnlessFinished() {
        val previous = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1) }
        DrawArtMigration.getInstance().save(DrawArt().apply { uuid = dayKey(previous, 2); drawCompleted = true })
        val daily = openDailyPage()
        shownPage(daily, Calendar.getInstance())

        // The user swipes to the previous month: its days, its first day chosen, the 2nd done.
        pager(daily).currentItem = pager(daily).currentItem - 1
        val page = shownPage(daily, previous)
        assertEquals(previous.getActualMaximum(Calendar.DAY_OF_MONTH), page.recyclerView.adapter!!.itemCount)
        assertEquals(previous.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()), page.tvMonth.text.toString())
        assertEquals("${previous[Calendar.YEAR]}", page.tvYear.text.toString())
        assertEquals("1", page.tvDay.text.toString())
        val second = page.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(ContextCompat.getColor(app, R.color.dayGridDoneText), second.findViewById<TextView>(R.id.dayTextView).currentTextColor)

        // A past day's art asks for a subscription.
        tap(page.btnColor)
        waitFor("the subscribe dialog") { daily.childFragmentManager.findFragmentByTag("unlock-advanced") as? SubscribeDialog }
        assertEquals(SubscribeActivity::class.java.name, nextStarted().component?.className)
        assertEquals(app.getString(R.string.the_pixel_cannot_be_set_as_a_puzzle_unlock_or_download_extra_pixels_in_a_month),
            KeyValueStore.getInstance().map["KEY_SUBSCRIBE_TITLE"])

        // A finished one opens on the wall, subscription or not.
        second.performClick()
        waitFor("the 2nd's art") { page.btnText.takeIf { it.text.toString() == app.getString(R.string.opened) && page.btnColor.isEnabled } }
        Thread.sleep(650) // past the double-tap guard
        tap(page.btnColor)
        assertEquals(PaintingWallActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun pagesReusedAfterGoingBackShowTheirMonthAgain() {
        val daily = openDailyPage()
        val now = Calendar.getInstance()
        shownPage(daily, now)
        val last = pager(daily).currentItem
        // Five months back (the current month's page is detached for reuse) and forward again.
        for (item in (last - 5 until last).reversed() + (last - 4..last)) {
            pager(daily).currentItem = item
            idle()
        }
        val page = shownPage(daily, now)
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), page.recyclerView.adapter!!.itemCount)
        assertEquals(now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()), page.tvMonth.text.toString())
        assertEquals("${now[Calendar.DAY_OF_MONTH]}", page.tvDay.text.toString())
    }

    @Test
    fun pageReusedInTheSamePassAsItsDetachStillShowsItsMonth() {
        val daily = openDailyPage()
        val now = Calendar.getInstance()
        shownPage(daily, now)
        val last = pager(daily).currentItem
        // Five months back one at a time, then two months forward at once: the pages falling
        // behind are detached in the same pass that brings back the current month's page.
        for (item in (last - 5 until last).reversed() + listOf(last - 3, last)) {
            pager(daily).currentItem = item
            idle()
        }
        val page = shownPage(daily, now)
        assertEquals(now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()), page.tvMonth.text.toString())
        assertEquals("${now[Calendar.DAY_OF_MONTH]}", page.tvDay.text.toString())
    }
}
