/*
 * Robolectric tests for the streets page, with one content server started for the class, its URL
 * set as a system property and the server stopped at the end. Each test clears Realm and
 * KeyValueStore and marks the user paid, and the paid flag is reset after the test. Taps go
 * through the StreetSteps helpers, which return the started intent or null, and the tests check
 * the street stored under KEY_BASE_STREET and the dialog tag that appears. One test checks how a
 * street's progress percent is rounded.
 */
package app.gallery

import app.core.KeyValueStore
import app.migration.DrawArtMigration
import billing.BillingStore
import com.evrarel.jalnonor.activity.StreetActivity
import com.evrarel.jalnonor.activity.SubscribeActivity
import com.evrarel.jalnonor.activity.StreetSteps.streetsPage
import com.evrarel.jalnonor.activity.StreetSteps.tapStreet
import com.evrarel.jalnonor.network.entity.Street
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.ContentServer

/** The streets page of the main screen, with the streets of the content stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StreetListFragmentTest {

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
            System.setProperty("jalnonor.api.url", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun reset() {
        // Clears the Realm of DrawArtMigration's configuration, closing the instance after the
        // transaction.
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        KeyValueStore.getInstance().map.clear()
        // A subscriber, so the subscription street s2 is held back by the order rule alone.
        BillingStore.setPaid(true)
    }

    @After
    fun unpay() = BillingStore.setPaid(false)

    @Test
    fun firstStreetOpensAndSecondIsLockedUntilTheFirstIsComplete() {
        val page = streetsPage()

        assertEquals(StreetActivity::class.java.name, tapStreet(page, 0)?.component?.className)
        assertEquals("s1", (KeyValueStore.getInstance().map["KEY_BASE_STREET"] as Street).id)

        // Cleared so the second tap starts from no stored street.
        KeyValueStore.getInstance().map.clear()
        // Null means no screen started, because s1 is not complete yet.
        assertNull(tapStreet(page, 1))
        assertNotNull(page.childFragmentManager.findFragmentByTag("unlock_street"))
    }

    @Test
    fun aSubscriptionStreetSendsANonSubscriberToSubscribe() {
        // Overrides the paid state set before each test.
        BillingStore.setPaid(false)
        val page = streetsPage()

        assertEquals(SubscribeActivity::class.java.name, tapStreet(page, 1)?.component?.className)
        assertNotNull(page.childFragmentManager.findFragmentByTag("unlock-advanced"))
    }

    @Test
    fun aStreetWithOneUnitOfAThousandDoneShowsOnePercent() {
        val street = Street().apply { totalUnit = 1000; rightUnit = 1 }

        // One of 1000 units is 0.1 %, and the expected value is 1, so a single done unit shows as
        // one percent.
        assertEquals(1, street.progress)
    }
}
