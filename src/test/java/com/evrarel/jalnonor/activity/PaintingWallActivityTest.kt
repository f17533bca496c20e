/*
 * Tests PaintingWallActivity, the finished-art screen, against a local share server and content
 * server whose URLs are passed in system properties. openCompletedArt puts a 4 x 4 two-colour
 * board's units and paths, plus the Art, into KeyValueStore and builds the activity. waitForVideo
 * then polls until both share files have bytes. The share tests tap the first channel and read the
 * link from the chooser intent in awaitShare. returnFromShare then delivers the result, which must
 * come after awaitShare because it reuses the intent that awaitShare stored. storedArt reads the
 * DrawArt back from Realm. Before each test, io() work is made synchronous and Realm, the map and
 * both share files are cleared. After each test, Rx is reset and every opened screen is torn down.
 */
package com.evrarel.jalnonor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.core.KeyValueStore
import app.migration.DrawArtMigration
import app.util2.AppStorage
import app.util2.PaintTool
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.drawboard.BoardPainter
import com.evrarel.jalnonor.network.entity.Art
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import model.ColorPath
import org.jcodec.api.FrameGrab
import org.jcodec.common.io.NIOUtils
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaScannerConnection
import standin.ContentServer
import standin.ShareServer
import java.io.File
import java.time.Duration
import kotlin.math.roundToInt

/**
 * The finished-art screen as the colour screen opens it when an art is completed: the board's
 * units and paths under PaintingWallActivity's keys, the art under KEY_BASE_ART.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaintingWallActivityTest {

    /**
     * Both servers are started once for the class and stopped after it; their base URLs go into
     * system properties before any activity is built.
     */
    companion object {
        private lateinit var server: ShareServer
        private lateinit var content: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            server = ShareServer.start(0)
            System.setProperty("jalnonor.share.url", server.baseUrl())
            content = ContentServer.start(0)
            System.setProperty("jalnonor.api.url", content.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            server.stop()
            content.stop()
        }

        /**
         * Opaque ARGB colours for the board's left and right halves.
         */
        private const val RED = 0xFFE53935.toInt()
        private const val BLUE = 0xFF1E88E5.toInt()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper's clock by ms, running every task due within that time.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls condition, alternating 50 ms of looper time with 10 ms of real sleep so background
     * threads can progress; after 60 s of wall-clock time, check throws with what in the message.
     */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(50)
            Thread.sleep(10)
        }
    }

    @Before
    fun reset() {
        // A trampoline scheduler runs io() work on the calling thread, so background jobs in the
        // screen finish in step with the test.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        KeyValueStore.getInstance().map.clear()
        AppStorage.shareVideoFile.delete()
        AppStorage.shareImageFile.delete()
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /**
     * Controllers of every wall built in a test, kept so closeAll can tear them down.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun closeAll() {
        // Takes the screens off the event bus.
        opened.reversed().forEach { it.pause().stop().destroy() }
    }

    /** A completed 4 x 4 art of two colours handed over as ColorPaintActivity does, and the wall. */
    private fun openCompletedArt(art: Art = Art(id = "art-wall", imageUrl = "http://127.0.0.1/art.png", type = "normal")): PaintingWallActivity {
        // it % 4 is the column, so columns 0 and 1 are RED and 2 and 3 BLUE: index 5 is column 1
        // (red), index 6 column 2 (blue).
        val colors = IntArray(16) { if (it % 4 < 2) RED else BLUE }
        // The second array gives all 16 cells the same grey value; 4 is the board width.
        val units = BoardPainter.buildUnitsFromColors(colors, IntArray(16) { 0xFF808080.toInt() }, 4, mutableListOf())
        // One ColorPath per unit in flattened order, carrying the unit's x, y, colour and index.
        val paths = ArrayList(units.flatten().map { ColorPath(it.x.toShort(), it.y.toShort(), it.color, it.index) })
        // A DrawArt the caller supplied is kept; otherwise the art gets a completed one with
        // usedTime 125 (shown as "2 min 5 s") and rewards of 2 brushes and 3 buckets.
        art.drawArt = art.drawArt ?: DrawArt().apply {
            uuid = art.id
            drawCompleted = true
            usedTime = 125
            shareRewardBrush = 2
            shareRewardBucket = 3
        }
        // The units and paths go under the wall's own keys, and KEY_BASE_ART_BY_MY false marks the
        // art as not the user's own drawing.
        KeyValueStore.getInstance()
            .put(PaintingWallActivity.getDrawUnitsKey(), units)
            .put(PaintingWallActivity.getDrawPathsKey(), paths)
            .put("KEY_BASE_ART", art)
            .put("KEY_BASE_ART_BY_MY", false)
        // setup() runs the screen through create, start and resume; the controller is recorded for
        // closeAll.
        return Robolectric.buildActivity(PaintingWallActivity::class.java).setup().also { opened += it }.get()
    }

    /** Once laid out, the wall replays and the video is exported meanwhile. */
    private fun waitForVideo() {
        // Both files were deleted in reset, so both must gain bytes before the export counts as
        // done.
        idleUntil("the video") { AppStorage.shareVideoFile.length() > 0 && AppStorage.shareImageFile.length() > 0 }
        idle(100)
    }

    private fun tapShareChannel(activity: Activity) {
        val channels = activity.findViewById<RecyclerView>(R.id.panelRecyclerView)
        channels.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iconView).performClick()
    }

    private var shareIntent: Intent? = null

    private fun awaitShare(activity: Activity): String {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Takes the first intent started for a result, which must then carry request code 10 and
        // be a chooser.
        idleUntil("the share") { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        assertEquals(10, started!!.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started!!.intent.action)
        shareIntent = started!!.intent
        val text = started!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text must contain the time 125 s formatted as "2 min 5 s"; the text is the
        // failure message.
        assertTrue(text, text.contains("2 min 5 s"))
        // The link is the text's last line.
        return text.substringAfterLast('\n')
    }

    private fun returnFromShare(activity: Activity) {
        // A return within 2 s of launching the share counts for nothing.
        Thread.sleep(2100)
        // Delivers RESULT_OK for the intent that awaitShare stored, as if the user came back from
        // sharing.
        shadowOf(activity).receiveResult(shareIntent, Activity.RESULT_OK, null)
        idle()
    }

    private fun storedArt(uuid: String) =
        DrawArtMigration.getInstance().query(DrawArt::class.java) { it.equalTo("uuid", uuid) }.single()

    @Test
    fun completedArtReplaysExportsItsVideoAndSavesIt() {
        val activity = openCompletedArt()
        waitForVideo()
        // Bytes 4 to 8 of an MP4 file hold the "ftyp" box type.
        assertEquals("ftyp", String(AppStorage.shareVideoFile.readBytes().copyOfRange(4, 8)))

        // Replay locks its button until the wall has painted every path again.
        val replay = activity.findViewById<View>(R.id.firstIcon)
        replay.performClick()
        // Disabled immediately on the tap, then enabled again within 100 ms of looper time.
        assertFalse(replay.isEnabled)
        idle(100)
        assertTrue(replay.isEnabled)
        assertEquals(1f, replay.alpha)

        activity.findViewById<View>(R.id.buttonCancel).performClick()
        // Cancel starts the save; the test waits until textOne shows str_share_begin.
        idleUntil("the save") { activity.findViewById<TextView>(R.id.textOne).text == activity.getString(R.string.str_share_begin) }

        // The save time stored on the DrawArt is part of both saved file names.
        val saved = storedArt("art-wall").lastSaveTime
        val video = File(AppStorage.shareDir(), "DoPixel_${saved}_art-wall.mp4")
        val picture = File(AppStorage.shareDir(), "DoPixel_${saved}_art-wall.jpg")
        // The saved copies must match the exported video and image byte for byte.
        assertArrayEquals(AppStorage.shareVideoFile.readBytes(), video.readBytes())
        assertArrayEquals(AppStorage.shareImageFile.readBytes(), picture.readBytes())
        // Both saved paths must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(listOf(video.path, picture.path)))
        assertEquals("2 min 5 s", activity.findViewById<TextView>(R.id.textSeven).text.toString())
    }

    @Test
    fun completedArtOpenedFromAListReplaysItsStoredPaths() {
        // The art's picture is loaded off the main thread here, as the app does.
        RxJavaPlugins.reset()
        val dark = 0xFF4A3426.toInt()
        // The picture URL is the content server's base URL without its api/ suffix, plus
        // images/art-cat.png.
        val art = Art(id = "art-cat", imageUrl = content.baseUrl().removeSuffix("api/") + "images/art-cat.png", type = "normal")
        // isChangePath is set and the paths are given as bytes; no units or paths go into the
        // store.
        art.drawArt = DrawArt().apply { uuid = "art-cat"; drawCompleted = true; usedTime = 45; isChangePath = true }
        // Two paths in the dark colour, at cells (1, 0) and (0, 1).
        art.drawArt!!.uploadDrawPath(DrawArt.convertPathsToByteArray(listOf(ColorPath(1, 0, dark, 1), ColorPath(0, 1, dark, 1))))
        // A list hands over only the art, as GalleryItemsFragment does for a completed one.
        KeyValueStore.getInstance().put("KEY_BASE_ART", art)
        val activity = Robolectric.buildActivity(PaintingWallActivity::class.java).setup().also { opened += it }.get()

        waitForVideo()
        assertNotNull(activity.findViewById<View>(R.id.paintingWall))
        // 45 s is under a minute, so only seconds are shown.
        assertEquals("45 s", activity.findViewById<TextView>(R.id.textSeven).text.toString())
    }

    @Test
    fun shareUploadsSignedVideoReusesTheLinkAndRewardsOnce() {
        // Counts are taken before the screen opens, so the rewards are checked as increases.
        val brushes = PaintTool.count(PaintTool.brushMode())
        val buckets = PaintTool.count(PaintTool.bucketMode())
        val uploads = server.uploadCount()
        val activity = openCompletedArt()
        waitForVideo()

        tapShareChannel(activity)
        val link = awaitShare(activity)
        // Exactly one upload for the first share.
        assertEquals(uploads + 1, server.uploadCount())
        assertArrayEquals(AppStorage.shareVideoFile.readBytes(), server.video(link))
        // The link is stored on the art's DrawArt.
        assertEquals(link, storedArt("art-wall").shareUrl)

        returnFromShare(activity)
        // The increases match the DrawArt's shareRewardBrush (2) and shareRewardBucket (3).
        assertEquals(brushes + 2, PaintTool.count(PaintTool.brushMode()))
        assertEquals(buckets + 3, PaintTool.count(PaintTool.bucketMode()))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("share_success"))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.textFour).visibility)
        // hasShared is polled because it need not be written by the time the reward shows.
        idleUntil("the saved reward") { storedArt("art-wall").hasShared }

        // The second share reuses the unexpired link and earns nothing more.
        tapShareChannel(activity)
        assertEquals(link, awaitShare(activity))
        // Still one upload in total: the stored link was reused.
        assertEquals(uploads + 1, server.uploadCount())
        returnFromShare(activity)
        // The counts are unchanged after the second return.
        assertEquals(brushes + 2, PaintTool.count(PaintTool.brushMode()))
        assertEquals(buckets + 3, PaintTool.count(PaintTool.bucketMode()))
    }

    @Test
    fun expiredLinkIsUploadedAgain() {
        val art = Art(id = "art-old", imageUrl = "http://127.0.0.1/art.png", type = "normal")
        // Because drawArt is already set, openCompletedArt keeps it: no drawCompleted and no
        // reward amounts, and expireDate is one second in the past.
        art.drawArt = DrawArt().apply {
            uuid = "art-old"
            usedTime = 125
            shareUrl = "http://127.0.0.1/v/old.mp4"
            expireDate = System.currentTimeMillis() - 1000
        }
        val uploads = server.uploadCount()
        val activity = openCompletedArt(art)
        waitForVideo()

        tapShareChannel(activity)
        val link = awaitShare(activity)
        assertEquals(uploads + 1, server.uploadCount())
        // A fresh upload produced a link different from the expired one.
        assertFalse(link == "http://127.0.0.1/v/old.mp4")
        // Without reward amounts the return from the share grants nothing.
        returnFromShare(activity)
        assertNull(activity.supportFragmentManager.findFragmentByTag("share_success"))
    }

    @Test
    fun signatureNameFromSettingsShowsOnTheWall() {
        // Settings are changed and its screen destroyed before the wall opens; the wall opened
        // afterwards must show the name.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup()
        settings.get().findViewById<EditText>(R.id.nameInput).setText("Mira")
        settings.get().findViewById<SwitchCompat>(R.id.autoSaveSwitch).performClick()
        settings.pause().stop().destroy()

        val activity = openCompletedArt()
        val name = activity.findViewById<TextView>(R.id.textThree)
        assertEquals("Mira", name.text.toString())
        assertEquals(View.VISIBLE, name.visibility)
    }

    @Test
    fun signatureSwitchedOnInSettingsReExportsTheSignedCard() {
        val activity = openCompletedArt()
        // The controller of the wall just opened, used to pause and restart it around settings.
        val wall = opened.last()
        waitForVideo()
        // Deleting both files makes the later waitForVideo wait for a new export.
        AppStorage.shareVideoFile.delete()
        AppStorage.shareImageFile.delete()

        // The signature guide's "Go to settings" opens the settings over the screen.
        (activity.supportFragmentManager.findFragmentByTag("guide_signature_fragment") as DialogFragment)
            .requireView().findViewById<View>(R.id.btnAction).performClick()
        // Settings are built from the intent the guide's button started.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // The wall is paused and stopped while settings covers it, then restarted and resumed once
        // settings is destroyed.
        wall.pause().stop()
        settings.get().findViewById<EditText>(R.id.nameInput).setText("Mira")
        settings.get().findViewById<SwitchCompat>(R.id.autoSaveSwitch).performClick()
        settings.pause().stop().destroy()
        wall.restart().resume()
        waitForVideo()

        // The new video is the card as laid out with the signature (in multiples of 16 for the
        // encoder), and its last frame shows the name where the card does.
        val card = activity.findViewById<View>(R.id.panelContent)
        val name = activity.findViewById<View>(R.id.textThree)
        // Reads the video's frame size from the media info of jcodec's FrameGrab.
        val size = NIOUtils.readableChannel(AppStorage.shareVideoFile).use { FrameGrab.createFrameGrab(it).mediaInfo.dim }
        val frame = AppStorage.shareImageFile.inputStream().use { BitmapFactory.decodeStream(it) }
        // Each card side is rounded to the nearest multiple of 16: a width of 1000 gives 62.5,
        // which rounds to 63, giving 1008.
        assertEquals(listOf(card.width, card.height).map { (it / 16f).roundToInt() * 16 }, listOf(size.width, size.height))
        assertEquals(listOf(size.width, size.height), listOf(frame.width, frame.height))
        // Every pixel of the name view's bounds is mapped into the frame by the ratio of frame
        // size to card size; with card width 1000 and frame width 1008, x = 100 maps to 100 * 1008
        // / 1000 = 100 in integer division.
        val ink = (name.left until name.right).flatMap { x ->
            (name.top until name.bottom).map { y -> frame.getPixel(x * frame.width / card.width, y * frame.height / card.height) }
        }
        // At least one sampled pixel must have a red channel under 0x80, which the red-free ink of
        // the name would give.
        assertTrue(ink.any { Color.red(it) < 0x80 })
    }

    @Test
    fun homeReturnsToColouringAndSubscriptionArtStaysBehindItsPrompt() {
        val activity = openCompletedArt()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        // Home starts ColorPaintActivity and finishes the wall.
        assertEquals(ColorPaintActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // The art stays in the store for the screen that home starts.
        assertNotNull(KeyValueStore.getInstance().map["KEY_BASE_ART"])

        // A subscription-type art is opened the same way.
        val locked = openCompletedArt(Art(id = "art-sub", imageUrl = "http://127.0.0.1/sub.png", type = "subscription"))
        shadowOf(locked).clickMenuItem(android.R.id.home)
        idle()
        // Home shows the show_subscribe prompt instead, starts no colour screen and leaves the
        // wall open.
        assertNotNull(locked.supportFragmentManager.findFragmentByTag("show_subscribe"))
        assertNotEquals(ColorPaintActivity::class.java.name, shadowOf(locked).nextStartedActivity?.component?.className)
        assertFalse(locked.isFinishing)
    }
}
