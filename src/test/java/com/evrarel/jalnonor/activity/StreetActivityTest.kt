/*
 * Robolectric tests that drive the streets page of MainActivity through the StreetSteps helpers,
 * against a ContentServer started once for the whole class. Before each test, the Realm database
 * and the KeyValueStore map are emptied and billing is set to paid, so every street starts at 0%.
 * One test colours all three arts of the first street. It then checks for the complete dialog,
 * 100% progress, and that the second street opens and is saved. The other test long-presses an art
 * and polls Realm until that art is a favourite.
 */
package com.evrarel.jalnonor.activity

import app.core.KeyValueStore
import app.migration.DrawArtMigration
import billing.BillingStore
import com.evrarel.jalnonor.activity.StreetSteps.colourEveryArt
import com.evrarel.jalnonor.activity.StreetSteps.idleUntil
import com.evrarel.jalnonor.activity.StreetSteps.openStreet
import com.evrarel.jalnonor.activity.StreetSteps.progress
import com.evrarel.jalnonor.activity.StreetSteps.streetsPage
import com.evrarel.jalnonor.activity.StreetSteps.tapStreet
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Street
import io.realm.Realm
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.ContentServer

/** One street, opened from the streets page of the main screen (content stand-in server data). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StreetActivityTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
            // This is set in @BeforeClass, before any test builds an activity, so the screens the
            // tests open use this server's URL.
            System.setProperty("jalnonor.api.url", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun reset() {
        // Deletes everything in the same Realm configuration that DrawArtMigration uses, so
        // progress and favourites from an earlier test cannot leak in; `use` closes the instance
        // afterwards.
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        // Clears KEY_BASE_STREET, so the check on "s2" only passes if this test's run stored it.
        KeyValueStore.getInstance().map.clear()
        // A subscriber: no interstitial before colouring, no lock on the advanced art or street.
        BillingStore.setPaid(true)
    }

    @After
    fun unpay() = BillingStore.setPaid(false)

    @Test
    fun colouringTheFirstStreetsArtsCompletesItShowsCompleteDialogAndUnlocksTheSecond() {
        val page = streetsPage()
        val street = openStreet(page, 0)
        // The progress starts at "0%" only because reset() emptied Realm.
        assertEquals("0%", progress(street))
        assertEquals(3, StreetSteps.artViews(street).size)

        colourEveryArt(street)

        idleUntil("the complete dialog") { street.supportFragmentManager.findFragmentByTag("street_complete_fragment") != null }
        assertEquals("100%", progress(street))
        // Index 1 is the second street, at adapter position 2 after the header; it opens
        // StreetActivity only once the first street is done.
        assertEquals(StreetActivity::class.java.name, tapStreet(page, 1)?.component?.className)
        assertEquals("s2", (KeyValueStore.getInstance().map["KEY_BASE_STREET"] as Street).id)
    }

    @Test
    fun longPressingAnArtMakesItAFavourite() {
        val street = openStreet(streetsPage(), 0)

        StreetSteps.artViews(street)[0].performLongClick()

        idleUntil("the favourite") {
            // The query returns nothing until the art's record exists, so firstOrNull keeps the
            // poll going rather than throwing.
            DrawArtMigration.getInstance().query(DrawArt::class.java) { it.equalTo("uuid", "s1-1") }.firstOrNull()?.isFavorite == true
        }
    }
}
