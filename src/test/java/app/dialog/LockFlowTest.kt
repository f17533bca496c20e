/*
 * Robolectric tests of what happens after a locked art is tapped in a list. showFromList puts the
 * art into KeyValueStore, shows the given dialog on a new FragmentActivity and idles the main
 * looper. Each test then drives the dialog and checks the Realm record, the activity the host
 * started and whether the dialog's tag is still in the fragment manager. reset must run before
 * each test so that Realm, the store and the io scheduler start empty or replaced; resetRx puts
 * the scheduler back afterwards.
 */
package app.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.migration.DrawArtMigration
import app.util2.StorageHelper
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.SubscribeActivity
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Art
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A locked art tapped in a list: the list hands the art over under KEY_BASE_ART and shows
 * ArtUnlockDialog ("advanced") or SubscribeDialog ("subscription"), as GalleryItemsFragment does.
 */
@RunWith(RobolectricTestRunner::class)
class LockFlowTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Moves the paused main looper's clock 700 ms ahead and runs every task posted or due in that
     * span, so the dialog's delayed work has finished before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

    @Before
    fun reset() {
        // Work scheduled on Schedulers.io() runs on the calling thread and has ended when the call
        // returns, so a Realm write made during a click is already visible after idle().
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Deletes every object in the migration's Realm in one transaction, so an unlock saved by
        // an earlier test cannot make an art start unlocked; use closes the instance.
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        // Drops KEY_BASE_ART, KEY_SUBSCRIBE_TITLE and any other key left by an earlier test.
        KeyValueStore.getInstance().map.clear()
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /**
     * The art and flags are stored before the dialog is shown, as a list does when it hands an art
     * over. A null title leaves KEY_SUBSCRIBE_TITLE unset, and both tests look the dialog up by
     * the tag "unlock-advanced".
     */
    private fun showFromList(dialog: FullScreenDialogFragment, art: Art, title: String? = null): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        KeyValueStore.getInstance().put("KEY_BASE_ART", art).put("KEY_BASE_ART_BY_MY", false)
        title?.let { KeyValueStore.getInstance().put("KEY_SUBSCRIBE_TITLE", it) }
        dialog.showFragment(host.supportFragmentManager, "unlock-advanced")
        idle()
        return host
    }

    @Test
    fun advancedArtUnlocksByRewardedAdAndOpensColouring() {
        val art = Art(id = "art-adv", type = "advanced")
        // The test only proves something if a new "advanced" art with no Realm record counts as
        // locked.
        assertTrue(StorageHelper.isArtLocked(art))
        val dialog = ArtUnlockDialog()
        val host = showFromList(dialog, art)

        dialog.requireView().findViewById<View>(R.id.unlockButton).performClick()
        idle()

        // The ad loaded, showed, granted its reward and closed: the unlock is saved and colouring opens.
        val saved = DrawArtMigration.getInstance().query(DrawArt::class.java) { it.equalTo("uuid", "art-adv") }.single()
        // single() above fails if the tap saved no record or more than one record for "art-adv".
        assertTrue(saved.unlocked)
        assertEquals(ColorPaintActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        // assertSame requires the identical Art instance to still be in the store, not an equal
        // one.
        assertSame(art, KeyValueStore.getInstance().map["KEY_BASE_ART"])
        assertNull(host.supportFragmentManager.findFragmentByTag("unlock-advanced"))
        // After refreshDrawArt, the check that passed before the tap must report the art unlocked.
        art.refreshDrawArt()
        assertEquals(false, StorageHelper.isArtLocked(art))
    }

    @Test
    fun subscriptionArtStaysLockedWhenThePurchaseEndsUnpaid() {
        val art = Art(id = "art-sub", type = "subscription")
        val host = showFromList(SubscribeDialog(), art, title = "Unlock this picture")

        // Without KEY_SUBSCRIBE_SHOW the prompt goes straight to the purchase screen, which shows the title.
        val request = shadowOf(host).nextStartedActivityForResult
        // The request read just above keeps the intent, which is then used both to build the
        // purchase screen and to answer the host.
        assertEquals(SubscribeActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        // The purchase screen is built from the intent the prompt sent, so the title travels with
        // that intent.
        val buy = Robolectric.buildActivity(SubscribeActivity::class.java, request.intent).setup().get()
        assertEquals("Unlock this picture", buy.findViewById<TextView>(R.id.autofitTitle).text.toString())
        // Closing the purchase unpaid should finish the screen with RESULT_CANCELED, asserted
        // next.
        buy.findViewById<View>(R.id.redoButton).performClick()
        assertTrue(buy.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).resultCode)

        // The prompt waits, hidden, for the purchase screen's result.
        assertNotNull(host.supportFragmentManager.findFragmentByTag("unlock-advanced"))
        // Delivers the cancelled result to the host in the way a finished screen would, with no
        // data.
        shadowOf(host).receiveResult(request.intent, shadowOf(buy).resultCode, null)
        idle()

        // Null means no further screen was started once the purchase ended unpaid.
        assertNull(shadowOf(host).nextStartedActivity)
        assertNull(host.supportFragmentManager.findFragmentByTag("unlock-advanced"))
        assertTrue(StorageHelper.isArtLocked(art))
    }
}
