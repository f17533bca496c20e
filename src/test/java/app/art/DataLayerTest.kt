package app.art

import android.os.Looper
import app.migration.DrawArtMigration
import app.util2.StorageHelper
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.network.entity.Art
import com.evrarel.jalnonor.network.entity.Category
import com.evrarel.jalnonor.network.entity.HttpError
import io.reactivex.ObservableTransformer
import io.realm.Realm
import model.ColorPath
import network.ApiClient
import network.StickerCallback
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ContentServer
import java.net.ServerSocket
import java.nio.ByteBuffer

/**
 * The data layer as the gallery screens drive it: GalleryFragment runs CategoriesTask for its tabs,
 * each tab's GalleryItemsFragment pages an ArtPagingLoader(null, tag) with reload, then refresh.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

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

        /** The arts of "animals" the server shows, newest first (04 and 15 are unpublished). */
        private val animals = (1..34).filter { it != 4 && it != 15 }.map { "animals-%02d".format(it) }
    }

    private val dao get() = DrawArtMigration.getInstance()

    /** What a load reports to the screen's callback, in order. */
    private class Calls : StickerCallback {
        val events = mutableListOf<String>()
        override fun start() { events += "start" }
        override fun success() { events += "success" }
        override fun error(httpError: HttpError) { events += "error ${httpError.httpCode}" }
        override fun finish(httpError: HttpError?) { events += "finish" }
    }

    @Before
    fun emptyRealm() = Realm.deleteRealm(dao.configuration).let { }

    @After
    fun serverUp() {
        System.setProperty("jalnonor.api.url", server.baseUrl())
    }

    /** Points ApiClient at a port nobody listens on; tasks made afterwards reach no server. */
    private fun serverDown() {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("jalnonor.api.url", "http://127.0.0.1:$port/api/")
        ApiClient.getInstance().createService()
    }

    /** Idles the main looper until the condition holds (io work runs on real threads). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun Calls.await(): List<String> = apply { waitFor("the load to finish") { "finish" in events } }.events

    private fun categoryIds(value: Any?) = (value as List<*>).map { (it as Category).id!! }

    private fun ColorPath.fields() = listOf(x.toInt(), y.toInt(), colorIndex, alpha)

    private fun storedArtIds() = dao.query(Art::class.java) { it.contains("tags", "animals") }.map { it.id!! }.sorted()

    @Test
    fun categoriesComeFromTheServerAndAreKeptInRealm() {
        val task = CategoriesTask(ObservableTransformer { it })
        val calls = Calls()
        task.execute(calls)

        assertEquals(listOf("start", "success", "finish"), calls.await())
        assertEquals(listOf("all", "animals", "nature", "buildings"), categoryIds(task.getValue()))
        waitFor("the categories in Realm") { dao.queryList(Category::class.java).size == 4 }
        assertEquals(listOf("all", "animals", "buildings", "nature"), dao.queryList(Category::class.java).map { it.id!! }.sorted())
    }

    @Test
    fun staleCategoriesAreServedFromRealmWhenTheServerIsDown() {
        dao.saveAll(listOf(Category("nature", "Nature"), Category("animals", "Animals")))
        serverDown()
        val task = CategoriesTask(ObservableTransformer { it })
        val calls = Calls()
        task.execute(calls)

        // The cache is older than six hours, so the server is asked too; it fails after the cache.
        assertEquals(listOf("start", "success", "error -1", "finish"), calls.await())
        assertEquals(listOf("animals", "nature"), categoryIds(task.getValue()).sorted())
    }

    @Test
    fun freshCategoriesDoNotAskTheServer() {
        dao.saveAll(listOf(Category("animals", "Animals")))
        StorageHelper.putPref(RuntimeEnvironment.getApplication(), CategoriesTask.KEY_CATEGORY_LAST_LOAD_TIME,
            System.currentTimeMillis() - 60_000)
        serverDown()
        val task = CategoriesTask(ObservableTransformer { it })
        val calls = Calls()
        task.execute(calls)

        assertEquals(listOf("start", "success", "finish"), calls.await())
        assertEquals(listOf("animals"), categoryIds(task.getValue()))
    }

    @Test
    fun stickerCategoriesLoadWhenTheTableIsEmptyButAVersionIsStored() {
        // The version of an earlier load (the server's current one) stays, its rows are gone.
        StorageHelper.putPref(RuntimeEnvironment.getApplication(), StickerCategoriesTask.KEY_SF_VERSION_STICKER_CATEGORY, "2024.06.1")
        val task = StickerCategoriesTask(ObservableTransformer { it })
        val calls = Calls()
        task.execute(calls)

        assertEquals(listOf("start", "success", "finish"), calls.await())
        assertEquals(listOf("m-animals", "m-nature"), task.getItems().map { it.id })
    }

    @Test
    fun firstPageOfACategoryIsFetchedAndKeptInRealm() {
        val loader = ArtPagingLoader(null, "animals")
        val calls = Calls()
        loader.reload(calls)

        assertEquals("finish", calls.await().last())
        assertEquals(animals.take(20), loader.items.map { (it as Art).id })
        assertEquals(animals.take(20).sorted(), storedArtIds())
        assertTrue(loader.canLoadMore())
    }

    @Test
    fun secondPageFollowsTheCursor() {
        val loader = ArtPagingLoader(null, "animals")
        Calls().also { loader.reload(it) }.await()
        val calls = Calls()
        loader.refresh(calls)

        assertEquals(listOf("start", "success", "finish"), calls.await())
        assertEquals(animals, loader.items.map { (it as Art).id })
        assertEquals(animals.sorted(), storedArtIds())
        assertFalse(loader.canLoadMore())
    }

    @Test
    fun artsAreServedFromRealmWhenTheServerIsDown() {
        Calls().also { ArtPagingLoader(null, "animals").reload(it) }.await()
        serverDown()
        // The screen comes back with a new loader (GalleryFragment keeps one per tab).
        val loader = ArtPagingLoader(null, "animals")
        val calls = Calls()
        loader.reload(calls)

        assertEquals(listOf("start", "success", "error -1", "finish"), calls.await())
        assertEquals(animals.take(20), loader.items.map { (it as Art).id })
    }

    @Test
    fun drawPathsRoundTripThroughRealm() {
        val paths = listOf(ColorPath(3, 7, 0xFF336699.toInt(), 2), ColorPath(-1, 300, 0x00FF00, -1))
        val art = DrawArt().apply { uuid = "animals-01" }
        art.uploadDrawPath(DrawArt.convertPathsToByteArray(paths))

        val read = DrawArt.getColorPathsFromByteArray(art.drawPath!!)
        assertEquals(paths.map { it.fields() }, read.map { it.fields() })
    }

    @Test
    fun oldEightBytePathsAreReadWithoutPaletteIds() {
        val old = ByteBuffer.allocate(16).putShort(3).putShort(7).putInt(0xFF336699.toInt())
            .putShort(12).putShort(0).putInt(0x00FF00).array()

        val read = DrawArt.getColorPathsFromByteArrayOld(old)
        assertEquals(listOf(listOf(3, 7, 0xFF336699.toInt(), 0), listOf(12, 0, 0x00FF00, 0)), read.map { it.fields() })
    }
}
