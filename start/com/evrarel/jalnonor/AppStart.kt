package com.evrarel.jalnonor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.ContentServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start, not a test: runs the app in Robolectric as a launcher would (the Application
 * first, then the manifest's MAIN/LAUNCHER activity), with the stand-in servers of stubs/standin
 * on this machine, and writes a PNG of each screen it reaches to target/screens/.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServers() {
            System.setProperty("jalnonor.api.url", ContentServer.start(0).baseUrl())
            System.setProperty("jalnonor.store.url", standin.StoreServer.start(0).baseUrl())
        }
    }

    private val screens = File("target/screens").apply { mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className) as Class<out Activity>, launcher).setup().get()
        capture(activity, "splash")
        idle(3500)
        capture(activity, "consent")
        // The user agrees to the terms, which opens the main screen.
        activity.findViewById<View>(R.id.secondButton)?.performClick()
        var next: Intent? = shadowOf(app).nextStartedActivity
        while (next != null) {
            activity = Robolectric.buildActivity(
                Class.forName(next.component!!.className) as Class<out Activity>, next).setup().get()
            settle()
            capture(activity, activity.javaClass.simpleName)
            next = shadowOf(app).nextStartedActivity
        }
        // More apps: the gallery header's store button (its config comes from the store stand-in).
        activity.findViewById<View>(R.id.imgStore)?.let {
            it.performClick()
            val store = shadowOf(app).nextStartedActivity ?: return@let
            val screen = Robolectric.buildActivity(
                Class.forName(store.component!!.className) as Class<out Activity>, store).setup().get()
            settle()
            capture(screen, "more-apps")
        }
        // The challenges: the gallery header's "All" button, then a tap on the first challenge.
        activity.findViewById<View>(R.id.menu_line)?.let {
            Thread.sleep(700)
            it.performClick()
            val list = shadowOf(app).nextStartedActivity ?: return@let
            val screen = Robolectric.buildActivity(
                Class.forName(list.component!!.className) as Class<out Activity>, list).setup().get()
            settle()
            capture(screen, "challenges")
            val grid = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
            grid.findViewHolderForAdapterPosition(1)?.itemView?.performClick()
            val detail = shadowOf(app).nextStartedActivity ?: return@let
            val challenge = Robolectric.buildActivity(
                Class.forName(detail.component!!.className) as Class<out Activity>, detail).setup().get()
            settle()
            capture(challenge, "challenge")
        }
        // The daily page: the bar's second label (its art comes from the content server).
        activity.findViewById<View>(R.id.labelTwo)?.let {
            it.performClick()
            settle()
            capture(activity, "daily")
        }
        // The streets page: the bar's third label, then a tap on the first street.
        activity.findViewById<View>(R.id.labelThree)?.let {
            it.performClick()
            settle()
            capture(activity, "streets")
            val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.main_recycler_view)
            list?.findViewHolderForAdapterPosition(1)?.itemView?.performClick()
            val open = shadowOf(app).nextStartedActivity ?: return@let
            val street = Robolectric.buildActivity(
                Class.forName(open.component!!.className) as Class<out Activity>, open).setup().get()
            settle()
            capture(street, "street")
            // Colouring: a tap on the street's first art opens it for colouring by numbers.
            val strip = street.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.colorList)
            Thread.sleep(700)
            (0 until (strip?.childCount ?: 0)).firstNotNullOfOrNull { strip!!.getChildAt(it).findViewById<View>(R.id.img_first_art) }?.performClick()
            settle()
            val paint = shadowOf(app).nextStartedActivity ?: return@let
            val colouring = Robolectric.buildActivity(
                Class.forName(paint.component!!.className) as Class<out Activity>, paint).setup().get()
            settle()
            capture(colouring, "colouring")
        }
        // The create page: the bar's fourth label (blank canvases, the camera, a photo import).
        activity.findViewById<View>(R.id.tabLabelFour)?.let {
            it.performClick()
            settle()
            capture(activity, "create")
        }
        // The my-art page: the bar's fifth label (the coloured tab, empty on a first start).
        activity.findViewById<View>(R.id.tabLabelFive)?.let {
            it.performClick()
            settle()
            capture(activity, "my-art")
        }
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets a screen load what it shows from the servers (real time) and finish its animations. */
    private fun settle() = repeat(40) {
        idle(100)
        Thread.sleep(100)
    }

    private fun capture(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(screens, "%02d-%s.png".format(++shot, name))).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
