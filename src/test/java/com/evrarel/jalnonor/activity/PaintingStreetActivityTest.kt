/*
 * Tests, under Robolectric with native graphics, the path from a fully coloured street to its
 * share screen as a user takes it. The test opens the first street from the main screen and
 * colours every art. It taps redo and builds PaintingStreetActivity by hand from the intent that
 * tap started. Then it checks the exported MP4 and shares through the first channel. The link is
 * read out of the chooser intent and checked against the share server's upload and the stored
 * Street's shareUrl. Finally a result is delivered after more than 5 s to check the brush reward
 * and the success dialog. Billing, the Realm data, the KeyValueStore map and the share video file
 * are shared state, reset before each test.
 */
package com.evrarel.jalnonor.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.KeyValueStore
import app.migration.DrawArtMigration
import app.util2.AppStorage
import app.util2.PaintTool
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.Street
import billing.BillingStore
import com.evrarel.jalnonor.activity.StreetSteps.colourEveryArt
import com.evrarel.jalnonor.activity.StreetSteps.idle
import com.evrarel.jalnonor.activity.StreetSteps.idleUntil
import com.evrarel.jalnonor.activity.StreetSteps.nextStarted
import com.evrarel.jalnonor.activity.StreetSteps.openStreet
import com.evrarel.jalnonor.activity.StreetSteps.progress
import com.evrarel.jalnonor.activity.StreetSteps.streetsPage
import org.junit.After
import io.realm.Realm
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.ContentServer
import standin.ShareServer

/** The finished street's share screen, reached from the street as a user does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaintingStreetActivityTest {

    /**
     * The servers are set up once per class: content is started fresh and stopped afterwards,
     * while share comes from ShareServer.shared() and is not stopped here.
     */
    companion object {
        private lateinit var content: ContentServer
        private lateinit var share: ShareServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            content = ContentServer.start(0)
            // The content server's base URL is published under jalnonor.api.url before any
            // activity is built in this class.
            System.setProperty("jalnonor.api.url", content.baseUrl())
            share = ShareServer.shared()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = content.stop()
    }

    /**
     * Paid status is set true before each test and false after it, so the flag does not carry over
     * into later tests.
     */
    @After
    fun unpay() = BillingStore.setPaid(false)

    @Before
    fun reset() {
        BillingStore.setPaid(true)
        // Deletes every Realm object in one transaction, so a Street stored by an earlier test
        // cannot satisfy the shareUrl lookup below.
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        KeyValueStore.getInstance().map.clear()
        // With the file gone, a length above zero in the test can only come from a fresh export; a
        // leftover file would end that wait at once.
        AppStorage.shareVideoFile.delete()
    }

    /** The first street from the streets page of the main screen, every art of it coloured. */
    private fun finishedStreet(): StreetActivity {
        val street = openStreet(streetsPage(), 0)
        colourEveryArt(street)
        // Colouring is not taken as finished until the street's progress text reads exactly
        // "100%".
        idleUntil("the street's progress") { progress(street) == "100%" }
        return street
    }

    @Test
    fun finishedStreetExportsSharesItsLinkAndRewardsTheShare() {
        // Counts are taken first, so the assertions compare increases rather than absolute values
        // left by other tests.
        val brushes = PaintTool.count(PaintTool.brushMode())
        val uploads = share.uploadCount()
        val street = finishedStreet()

        street.findViewById<View>(R.id.redoButton).performClick()
        // The intent started by the redo tap; the !! fails the test if nothing was started.
        val open = nextStarted()!!
        assertEquals(PaintingStreetActivity::class.java.name, open.component?.className)
        // The street handed to the share screen under KEY_BASE_STREET must be the first street,
        // whose id is s1.
        assertEquals("s1", (KeyValueStore.getInstance().map["KEY_BASE_STREET"] as Street).id)
        // Robolectric does not launch started activities itself, so the share screen is built from
        // the captured intent.
        val screen = Robolectric.buildActivity(PaintingStreetActivity::class.java, open).setup().get()
        idleUntil("the video") { AppStorage.shareVideoFile.length() > 0 }
        // Extra main-looper time after the file first has bytes, before its contents are read.
        idle(500)
        assertNotNull(screen.findViewById<View>(R.id.street_view))
        // Bytes 4 to 8 of an MP4 file hold the "ftyp" box type, so this checks that the export is
        // an MP4 container.
        assertEquals("ftyp", String(AppStorage.shareVideoFile.readBytes().copyOfRange(4, 8)))

        // The only channel here is the system chooser (no sharing app is installed).
        val channels = screen.findViewById<RecyclerView>(R.id.panelRecyclerView)
        channels.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iconView).performClick()
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The screens started before (with no request code) are passed over.
        idleUntil("the share") {
            // The queue of started-for-result intents is drained until one has request code 10;
            // that one is kept in started, and the poll repeats if none has appeared yet.
            generateSequence { shadowOf(screen).nextStartedActivityForResult }.firstOrNull { it.requestCode == 10 }?.also { started = it } != null
        }
        assertEquals(Intent.ACTION_CHOOSER, started!!.intent.action)
        // The link is the last line of the text in the intent wrapped by the chooser.
        val link = started!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfterLast('\n')
        // Exactly one new upload for this share.
        assertEquals(uploads + 1, share.uploadCount())
        // The bytes the share server holds under the link must equal the exported file.
        assertArrayEquals(AppStorage.shareVideoFile.readBytes(), share.video(link))
        // single() fails the test if street s1 is missing or stored more than once.
        val stored = DrawArtMigration.getInstance().query(Street::class.java) { it.equalTo("id", "s1") }.single()
        assertEquals(link, stored.shareUrl)

        // Coming back from the share (after at least 5 s) earns the street's reward once.
        Thread.sleep(5100)
        // Delivers RESULT_OK for the chooser intent, as if the user came back from sharing.
        shadowOf(screen).receiveResult(started!!.intent, Activity.RESULT_OK, null)
        idle()
        // The street's reward adds exactly two brushes to the count taken at the start.
        assertEquals(brushes + 2, PaintTool.count(PaintTool.brushMode()))
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("share_success"))
        assertTrue(screen.findViewById<View>(R.id.textFour).visibility == View.INVISIBLE)
    }
}
