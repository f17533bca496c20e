/*
 * Robolectric tests of AppStoreActivity, whose app list comes from a config fetched from
 * StoreServer. The main screen gets its content from ContentServer. openStore builds the activity
 * and polls the main looper until loadingView is GONE. names and card then read the laid-out list
 * rows. One test goes from the main screen's store button and checks the list order and the banner
 * count. It also checks what a tap does for an app that is not installed (a Play URL) and for an
 * installed one (its launcher activity). The other test checks the offline path: the config cached
 * in "pref_evrarel_appstore" is used, or the empty view shows when nothing is cached.
 */
package com.evrarel.support.appstore.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ContentServer
import standin.StoreServer
import java.time.Duration

/** The more-apps screen as the main screen opens it, on the stand-in config host. */
@RunWith(RobolectricTestRunner::class)
class AppStoreActivityTest {

    companion object {
        private lateinit var store: StoreServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            System.setProperty("jalnonor.api.url", ContentServer.start(0).baseUrl())
            store = StoreServer.start(0)
            System.setProperty("jalnonor.store.url", store.baseUrl())
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clearCache() {
        // commit() writes synchronously, so the cache is gone before the next openStore runs.
        app.getSharedPreferences("pref_evrarel_appstore", Context.MODE_PRIVATE).edit().clear().commit()
    }

    /**
     * Idles the main looper for 50 ms, then sleeps 10 ms in real time so background loading can
     * finish; it gives up after 30 s.
     */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Opens the store with the domain extra and waits until the config has loaded or failed. */
    private fun openStore(intent: Intent): AppStoreActivity {
        val activity = Robolectric.buildActivity(AppStoreActivity::class.java, intent).setup().get()
        // loadingView goes GONE on both success and failure, so each caller checks the list or
        // emptyView itself.
        idleUntil("the config") { activity.findViewById<View>(R.id.loadingView).visibility == View.GONE }
        return activity
    }

    private fun names(activity: AppStoreActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rlvAppList)
        // Position 0 is skipped. An itemCount of 4 reads positions 1 to 3, giving three names; a
        // row that is not laid out makes `!!` throw.
        return (1 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.appName).text.toString()
        }
    }

    /**
     * Positions count the same way as in names: 1 is "TidePix" and 3 is "Quiet Sums".
     */
    private fun card(activity: AppStoreActivity, position: Int) =
        activity.findViewById<RecyclerView>(R.id.rlvAppList).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun mainScreenOpensTheConfigAppsAndATapOpensTheAppOrItsStorePage() {
        // "Quiet Sums" is on this device; the other two are not.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.quietsums" })
        // Without a launcher ResolveInfo, the installed package would have no activity to open.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.quietsums"; name = "com.example.quietsums.Home" } })

        // The gallery header's store button on the main screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        main.findViewById<View>(R.id.imgStore).performClick()
        // nextStartedActivity takes the intent off the queue, and the same intent is then passed
        // to openStore.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(AppStoreActivity::class.java.name, next.component?.className)
        val activity = openStore(next)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rlvAppList).visibility)
        assertEquals(listOf("TidePix", "Mosaic Garden", "Quiet Sums"), names(activity))
        // The two apps with a banner picture fill the endless carousel.
        assertEquals(2 * 600, activity.findViewById<RecyclerView>(R.id.rlvBannerList).adapter!!.itemCount)

        card(activity, 1).performClick()
        // TidePix is not installed, so the tap opens its store page; "%3D" is the encoded "="
        // inside the referrer.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tidepix&referrer=utm_source%3Djalnonor_icon",
            shadowOf(activity).nextStartedActivity.dataString)

        val installed = card(activity, 3)
        assertEquals(activity.getString(R.string.appstore_open), installed.findViewById<TextView>(R.id.appAction).text.toString())
        installed.performClick()
        assertEquals("com.example.quietsums.Home", shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun unreachableHostShowsTheCachedConfigElseTheRetryView() {
        // The first visit to a reachable host saves the config that the offline open reuses.
        openStore(storeIntent(store.baseUrl()))

        // Port 1 refuses the connection: the config saved by the first visit serves.
        val offline = openStore(storeIntent("http://127.0.0.1:1/"))
        assertEquals(listOf("TidePix", "Mosaic Garden", "Quiet Sums"), names(offline))

        clearCache()
        val empty = openStore(storeIntent("http://127.0.0.1:1/"))
        // With no host and no cache, the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.rlvAppList).visibility)
    }

    /**
     * EXTRA_DOMAIN_URL chooses the host the config is fetched from.
     */
    private fun storeIntent(domain: String) =
        Intent(app, AppStoreActivity::class.java).putExtra(AppStoreActivity.EXTRA_DOMAIN_URL, domain)
}
