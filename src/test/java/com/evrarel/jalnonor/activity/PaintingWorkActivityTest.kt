/*
 * Tests PaintingWorkActivity, the finished screen for the user's own drawing, opened in two ways.
 * openFromEditor builds a 4 x 4 board with PixelEditor, paints its left half red and hands over
 * the units, paths and WorkArt. openFromMyArt stores a DrawArt with two red cells and share
 * rewards in Realm, and hands over only the WorkArt. waitForVideo polls for both exported files.
 * shownColor renders the drawing to a bitmap to sample one cell. share taps the first channel and
 * pulls the link out of the chooser intent, saving that intent for the later result. Each test
 * starts with io() work made synchronous and Realm, the store and both share files cleared.
 */
package com.evrarel.jalnonor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.KeyValueStore
import app.migration.DrawArtMigration
import app.util2.AppStorage
import app.util2.PaintTool
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import com.evrarel.jalnonor.drawboard.PixelEditor
import com.evrarel.jalnonor.network.entity.WorkArt
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import model.ColorPath
import model.DrawUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowMediaScannerConnection
import standin.ContentServer
import standin.ShareServer
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The finished-work screen of a user's own drawing, opened as the editor's Done opens it (the
 * board's units and paths under PaintingWorkActivity's keys, the WorkArt under KEY_BASE_ART) or as
 * the My Art pages do (the WorkArt alone, its drawing read back from the stored path).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaintingWorkActivityTest {

    /**
     * The share server comes from ShareServer.shared() and is not stopped here; a content server
     * is started only so that its URL can be published.
     */
    companion object {
        private lateinit var server: ShareServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            server = ShareServer.shared()
            System.setProperty("jalnonor.api.url", ContentServer.start(0).baseUrl())
        }

        private const val RED = 0xFFE53935.toInt()
    }

    /**
     * Advances the main looper's clock by ms, running every task due within that time.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls condition with 50 ms of looper time and 10 ms of real sleep per round; it fails with
     * what in the message after 60 s of wall-clock time.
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
        // io() work runs on the calling thread, so background jobs finish in step with the test.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        KeyValueStore.getInstance().map.clear()
        AppStorage.shareVideoFile.delete()
        AppStorage.shareImageFile.delete()
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** A 4 x 4 drawing whose left half is red, handed over as the editor's Done does. */
    private fun openFromEditor(): PaintingWorkActivity {
        val art = WorkArt("work-1", 4)
        // usedTime 65 is shown as "1 min 5 s".
        art.drawArt = DrawArt().apply { uuid = "work-1"; usedTime = 65 }
        val editor = PixelEditor(arrayListOf())
        @Suppress("UNCHECKED_CAST")
        val units = editor.buildUnits(PixelEditor.createEmptyMatrix(4), 4, mutableListOf()) as Array<Array<DrawUnit>>
        // x < 2 selects columns 0 and 1, so 8 cells: each gets RED applied and a matching path
        // with index -1.
        units.flatten().filter { it.x < 2 }.forEach { it.applyColor(RED); editor.paths.add(ColorPath(it.x.toShort(), it.y.toShort(), RED, -1)) }
        KeyValueStore.getInstance()
            .put(PaintingWorkActivity.getDrawUnitsKey(), units)
            .put(PaintingWorkActivity.getDrawPathsKey(), editor.paths)
            .put("KEY_BASE_ART", art)
            .put("KEY_BASE_ART_BY_MY", true)
        return Robolectric.buildActivity(PaintingWorkActivity::class.java).setup().get()
    }

    /** A drawing stored by the editor (two red cells), opened from My Art with its share reward. */
    private fun openFromMyArt(): PaintingWorkActivity {
        val drawArt = DrawArt().apply { uuid = "work-2"; usedTime = 65; shareRewardBrush = 2; shareRewardBucket = 3 }
        // The DrawArt is saved first, then given its drawing as path bytes.
        DrawArtMigration.getInstance().save(drawArt)
        // Red cells at (0, 0) and (1, 1).
        drawArt.uploadDrawPath(DrawArt.convertPathsToByteArray(listOf(ColorPath(0, 0, RED, -1), ColorPath(1, 1, RED, -1))))
        // Only KEY_BASE_ART is set, so the screen has to rebuild the drawing from the DrawArt.
        KeyValueStore.getInstance().put("KEY_BASE_ART", WorkArt("work-2", 4).apply { this.drawArt = drawArt })
        return Robolectric.buildActivity(PaintingWorkActivity::class.java).setup().get()
    }

    /** Once laid out, the drawing replays and its video is exported meanwhile. */
    private fun waitForVideo() {
        idleUntil("the video") { AppStorage.shareVideoFile.length() > 0 && AppStorage.shareImageFile.length() > 0 }
        idle(100)
    }

    /** The colour the drawing shows in cell (x, y) of its 4 x 4 board. */
    private fun shownColor(view: View, x: Int, y: Int): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The board is square and fits the shorter side, centred; in a 200 x 300 view a cell is
        // 50, so cell (1, 2) is sampled at x = 0 + 50 * 1.5 = 75 and y = 50 + 50 * 2.5 = 175.
        val cell = minOf(view.width, view.height) / 4f
        return bitmap.getPixel(((view.width - cell * 4) / 2 + cell * (x + 0.5f)).toInt(), ((view.height - cell * 4) / 2 + cell * (y + 0.5f)).toInt())
    }

    private var shareIntent: Intent? = null

    /** Taps the first share channel ("more" here, no sharing app being installed) and returns the link shared. */
    private fun share(activity: Activity): String {
        activity.findViewById<RecyclerView>(R.id.panelRecyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.iconView).performClick()
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        idleUntil("the share") { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        // The share must be started for a result with request code 10, through the chooser.
        assertEquals(10, started!!.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started!!.intent.action)
        shareIntent = started!!.intent
        val text = started!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text must contain the time 65 s as "1 min 5 s".
        assertTrue(text, text.contains("1 min 5 s"))
        return text.substringAfterLast('\n')
    }

    private fun storedArt(uuid: String) =
        DrawArtMigration.getInstance().query(DrawArt::class.java) { it.equalTo("uuid", uuid) }.single()

    @Test
    fun finishedWorkReplaysExportsItsVideoAndSavesIt() {
        val activity = openFromEditor()
        waitForVideo()
        // Bytes 4 to 8 of an MP4 file hold the "ftyp" box type.
        assertEquals("ftyp", String(AppStorage.shareVideoFile.readBytes().copyOfRange(4, 8)))
        assertEquals("1 min 5 s", activity.findViewById<TextView>(R.id.textSeven).text.toString())

        // Replay locks its button until every path is painted again on the blank board; then Done shows.
        val replay = activity.findViewById<View>(R.id.firstIcon)
        replay.performClick()
        assertFalse(replay.isEnabled)
        idle(100)
        assertTrue(replay.isEnabled)
        assertTrue(shadowOf(activity).optionsMenu.findItem(R.id.action_reset).isVisible)
        val work = activity.findViewById<View>(R.id.paintingWork)
        // Cell (1, 2) is in the red left half; cell (2, 2) reads 0, a fully transparent pixel,
        // since nothing was painted there.
        assertEquals(RED, shownColor(work, 1, 2))
        assertEquals(0, shownColor(work, 2, 2))

        activity.findViewById<View>(R.id.buttonCancel).performClick()
        // Cancel saves; the test waits until textOne shows tip_save_success.
        idleUntil("the save") { activity.findViewById<TextView>(R.id.textOne).text == activity.getString(R.string.tip_save_success) }
        val saved = storedArt("work-1").lastSaveTime
        // The saved copies go to AppStorage.videoDir, named with the stored lastSaveTime and the
        // uuid.
        val video = File(AppStorage.videoDir, "DoPixel_${saved}_work-1.mp4")
        val picture = File(AppStorage.videoDir, "DoPixel_${saved}_work-1.jpg")
        assertArrayEquals(AppStorage.shareVideoFile.readBytes(), video.readBytes())
        assertArrayEquals(AppStorage.shareImageFile.readBytes(), picture.readBytes())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(listOf(video.path, picture.path)))
    }

    @Test
    fun aSaveWhoseWorkImageIsGoneSaysItCouldNotSave() {
        val activity = openFromEditor()
        waitForVideo()
        // The image is removed after export, so the save has no image to copy.
        AppStorage.shareImageFile.delete()

        activity.findViewById<View>(R.id.buttonCancel).performClick()
        idleUntil("the failed save") { activity.findViewById<TextView>(R.id.textOne).text == activity.getString(R.string.unable_save_here) }
        // A failed save leaves the screen open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun shareUploadsTheVideoForALinkAndRewardsTheReturnOnce() {
        val brushes = PaintTool.count(PaintTool.brushMode())
        val buckets = PaintTool.count(PaintTool.bucketMode())
        val activity = openFromMyArt()
        waitForVideo()

        val link = share(activity)
        // The link must point at the share server, and fetching it must return the exported video.
        assertTrue(link, link.startsWith(server.baseUrl()))
        assertArrayEquals(AppStorage.shareVideoFile.readBytes(), URL(link).readBytes())
        assertEquals(link, storedArt("work-2").shareUrl)

        // A return from the share within 5 s of launching it counts for nothing.
        Thread.sleep(5100)
        shadowOf(activity).receiveResult(shareIntent, Activity.RESULT_OK, null)
        idle()
        // The increases match the stored rewards of 2 brushes and 3 buckets.
        assertEquals(brushes + 2, PaintTool.count(PaintTool.brushMode()))
        assertEquals(buckets + 3, PaintTool.count(PaintTool.bucketMode()))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("share_success"))
        // The stored DrawArt is marked as shared.
        assertTrue(storedArt("work-2").hasShared)

        // The link stays valid, so the next share reuses it without a new upload.
        val uploads = server.uploadCount()
        assertEquals(link, share(activity))
        assertEquals(uploads, server.uploadCount())
    }

    @Test
    fun homeReturnsToTheEditorWithTheArt() {
        val activity = openFromEditor()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        // Home starts CreateArtActivity and finishes this screen.
        assertEquals(CreateArtActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // The WorkArt and the own-art flag stay in the store for the editor.
        assertEquals("work-1", (KeyValueStore.getInstance().map["KEY_BASE_ART"] as WorkArt).id)
        assertEquals(true, KeyValueStore.getInstance().map["KEY_BASE_ART_BY_MY"])
    }
}
