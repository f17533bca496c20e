/*
 * Checks StorageHelper.isArtLocked against Art and DayArt values that have no DrawArt, or have one
 * with its unlocked flag set. The `locks` helper asks the same question for two values, so each
 * assertion compares a (locked, locked) pair. The first two tests assume nothing is paid. The
 * third turns on BillingStore's paid flag and expects no lock at all. `unpaid` clears that flag
 * after every test, so it never carries into the next one.
 */
package app.util2

import android.text.format.DateFormat
import billing.BillingStore
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.DayArt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** StorageHelper.isArtLocked: the lock every list checks before it opens an art. */
@RunWith(RobolectricTestRunner::class)
class ArtLockTest {

    private fun drawArt(unlocked: Boolean) = DrawArt().apply { this.unlocked = unlocked }

    /** Locked as (no DrawArt, DrawArt unlocked by an ad). */
    private fun locks(art: Any, unlockedArt: Any) = StorageHelper.isArtLocked(art) to StorageHelper.isArtLocked(unlockedArt)

    /**
     * The type doubles as the id. A null `unlocked` leaves drawArt null, which is the "no DrawArt"
     * case.
     */
    private fun art(type: String, unlocked: Boolean? = null) = Art(id = type, type = type, drawArt = unlocked?.let { drawArt(it) })

    private fun day(id: String, unlocked: Boolean? = null) = DayArt(id = id, drawArt = unlocked?.let { drawArt(it) })

    /**
     * Today's id in the same yyyy-MM-dd form as the past-day id below, so only the date decides
     * the case.
     */
    private val today get() = DateFormat.format("yyyy-MM-dd", Date()).toString()

    @After
    fun unpaid() = BillingStore.setPaid(false)

    @Test
    fun typesLockUntilUnlockedExceptSubscription() {
        assertEquals(false to false, locks(art("normal"), art("normal", true)))
        assertEquals(false to false, locks(art("secret"), art("secret", true)))
        // An advanced art is locked until its DrawArt is unlocked. A normal or secret art is never
        // locked.
        assertEquals(true to false, locks(art("advanced", false), art("advanced", true)))
        // A subscription art stays locked even with an unlocked DrawArt, so an unlock does not
        // lift it.
        assertEquals(true to true, locks(art("subscription"), art("subscription", true)))
    }

    @Test
    fun todaysDayArtIsAdvancedAndPastDaysNeedASubscription() {
        assertEquals(true to false, locks(day(today, false), day(today, true)))
        // A past day behaves like a subscription art: the unlocked DrawArt leaves it locked.
        assertEquals(true to true, locks(day("2019-02-01"), day("2019-02-01", true)))
    }

    @Test
    fun paidSubscriberSeesNoLock() {
        BillingStore.setPaid(true)
        // These four are the values that come back locked in the unpaid tests above.
        for (art in listOf(art("advanced"), art("subscription"), day(today), day("2019-02-01"))) {
            assertEquals(false, StorageHelper.isArtLocked(art))
        }
    }
}
