/*
 * Robolectric tests with native graphics for the create page of MainActivity, run against a
 * ContentServer whose URL is set in the jalnonor.api.url property once for the class. Each test
 * opens MainActivity, taps tabLabelFour and waits until the page has a view. The import tests then
 * walk through a chain of screens: the rewarded-ad dialog, the picker's result, a UCropActivity
 * built from its own intent whose result is handed back, and ImagePixelActivity. waitFor polls
 * with real sleeps because image loading and io work run on other threads.
 */
package app.gallery

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.FileProvider
import app.core.KeyValueStore
import app.dialog.RewardDialogFragment
import app.migration.DrawArtMigration
import billing.BillingStore
import com.evrarel.jalnonor.MainActivity
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.ColorPaintActivity
import com.evrarel.jalnonor.activity.CreateArtActivity
import com.evrarel.jalnonor.activity.ImagePixelActivity
import com.evrarel.jalnonor.activity.SubscribeActivity
import com.evrarel.jalnonor.network.entity.PixelArt
import com.evrarel.jalnonor.network.entity.WorkArt
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.ContentServer
import java.io.File
import java.time.Duration

/**
 * The create page of the main screen (bar label four): blank canvases (16 and 32 free, 64 and 128
 * for subscribers) and a photo turned into pixel art (picker, square crop, ImagePixelActivity).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreatingFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Port 0 lets the system pick a free port.
            System.setProperty("jalnonor.api.url", ContentServer.start(0).baseUrl())
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun reset() {
        Realm.getInstance(DrawArtMigration.getInstance().configuration).use { r -> r.executeTransaction { it.deleteAll() } }
        KeyValueStore.getInstance().map.clear()
        // Every test starts as a non-subscriber, which the pro badge, the subscribe prompt for 64
        // and the reward before an import all depend on.
        BillingStore.setPaid(false)
    }

    /**
     * Short 50 ms slices, because waitFor calls this in a loop.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Idles the main looper until the condition holds (Glide and the io scheduler run on threads). */
    private fun <T : Any> waitFor(what: String, value: () -> T?): T {
        // The deadline is 20 s of wall-clock time, not looper time.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // Calls the lambda again on every round and returns its first non-null value.
            value()?.let { return it }
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            idle()
            // idle() only moves the looper, so the real sleep gives the other threads time to post
            // their results.
            Thread.sleep(10)
        }
    }

    private fun openCreatePage(): CreatingFragment {
        // Kept in main so importToCrop can read its fragment manager and its activities started
        // for a result.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabLabelFour).performClick()
        return waitFor("the create page") {
            // The page counts as open only when there is exactly one CreatingFragment and its view
            // exists.
            main.supportFragmentManager.fragments.filterIsInstance<CreatingFragment>().singleOrNull()?.takeIf { it.view != null }
        }
    }

    /**
     * Every WorkArt in Realm; reset empties it, so a test sees only what it created.
     */
    private fun workArts() = DrawArtMigration.getInstance().query(WorkArt::class.java)

    @Test
    fun aFreeCanvasCreatesAWorkArtAndOpensTheEditor() {
        val page = openCreatePage()
        assertEquals("16 × 16", page.requireView().findViewById<TextView>(R.id.tv_size_16).text.toString())

        page.requireView().findViewById<View>(R.id.canvas_16).performClick()

        // single() fails unless the tap saved exactly one WorkArt.
        val saved = workArts().single()
        assertEquals(16, saved.size)
        assertEquals("normal", saved.type)
        assertEquals(saved.id, (KeyValueStore.getInstance().map["KEY_BASE_ART"] as WorkArt).id)
        assertEquals(CreateArtActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun aBigCanvasAsksANonSubscriberToSubscribe() {
        val page = openCreatePage()
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.pro_badge_64).visibility)

        page.requireView().findViewById<View>(R.id.canvas_64).performClick()

        // The start can come after posted work, so the test waits for it instead of reading it
        // once.
        val next = waitFor("the subscribe screen") { shadowOf(app).nextStartedActivity }
        assertEquals(SubscribeActivity::class.java.name, next.component?.className)
        assertTrue(workArts().isEmpty())
    }

    /**
     * Pixels are compared for exact equality, so the photo is stored as lossless PNG.
     */
    private val orange = Color.rgb(255, 160, 0)

    /** A 600x400 photo: magenta sides, an orange top, a blue bottom and a white block in the middle. */
    private fun photo(): Uri {
        val bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.MAGENTA)
            // A centred square of this 600x400 photo spans x 100 to 500, exactly the orange and
            // blue half-frames. Scaled to 300 (factor 0.75), it has orange at (0,0), blue at
            // (299,299) and a white 30x30 block in the middle.
            drawRect(Rect(100, 0, 500, 200), Paint().apply { color = orange })
            drawRect(Rect(100, 200, 500, 400), Paint().apply { color = Color.BLUE })
            drawRect(Rect(280, 180, 320, 220), Paint().apply { color = Color.WHITE })
        }
        val file = File(app.cacheDir, "photo.png")
        // PNG ignores the quality argument of 100.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** The screen started for [screen] (the picker and the crop, started for a result, are in the list too). */
    private fun started(screen: Class<*>): Intent = waitFor(screen.simpleName) {
        // Each read removes an intent from the queue, so starts of other screens that are passed
        // over here are gone for later reads.
        shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == screen.name }
    }

    /** Imports [picked] from the create page's album button; answers the crop screen it starts. */
    private fun importToCrop(picked: Uri): ShadowActivity.IntentForResult {
        openCreatePage().requireView().findViewById<View>(R.id.canvas_import).performClick()
        // A non-subscriber watches the rewarded ad first; its "import-album" event opens the picker.
        val reward = waitFor("the reward dialog") {
            (main.supportFragmentManager.findFragmentByTag("unlock-advanced") as? RewardDialogFragment)?.takeIf { it.view != null }
        }
        // The reward is granted here; the dialog is looked up under the same tag the lock dialogs
        // use.
        reward.requireView().findViewById<View>(R.id.adButton).performClick()
        val picker = waitFor("the photo picker") { shadowOf(main).nextStartedActivityForResult }
        // Answers the picker as if the user chose picked.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        val crop = waitFor("the crop") { shadowOf(main).nextStartedActivityForResult }
        // The next request started for a result must be the UCrop screen.
        assertEquals(UCropActivity::class.java.name, crop.intent.component?.className)
        return crop
    }

    private fun decode(file: File): Bitmap = file.inputStream().use { BitmapFactory.decodeStream(it) }

    @Test
    fun anImportedPhotoIsCroppedAndConfirmSavesPixelArtOfTheChosenGrid() {
        // The file the crop screen writes; it is read only after the result has been handed to
        // main.
        val cropFile = File(app.getExternalFilesDir(null), "DoPixel_crop.png")
        // The crop screen squares the photo (centre, at most 300x300) into the crop file.
        val crop = importToCrop(photo())
        val cropScreen = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        // Forwards the crop screen's own result code and intent to main, which should then start
        // ImagePixelActivity.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
        val cropped = decode(cropFile)
        assertEquals(300, cropped.width)
        assertEquals(300, cropped.height)
        assertEquals(orange, cropped.getPixel(0, 0))
        assertEquals(Color.BLUE, cropped.getPixel(299, 299))

        val next = started(ImagePixelActivity::class.java)
        val pixel = Robolectric.buildActivity(ImagePixelActivity::class.java, next).setup().get()
        // The grid-size bar at 0 asks for 0 + 20 = 20 cells a side (15 pixels of the 300); the
        // colour bar at 2 asks for two colours. The preview follows each release.
        val sizeBar = pixel.findViewById<SeekBar>(R.id.adjustSeekBarSecond)
        // Setting progress does not call onStopTrackingTouch, so the test calls it to act like a
        // release. Progress 0 gives 20 cells a side, and 300 / 20 = 15 pixels per cell.
        sizeBar.progress = 0
        shadowOf(sizeBar).onSeekBarChangeListener.onStopTrackingTouch(sizeBar)
        val confirm = pixel.findViewById<View>(R.id.buttonCancel)
        val colourBar = pixel.findViewById<SeekBar>(R.id.adjustSeekBar)
        // Holds the previous preview so that the next wait accepts only a new drawable.
        var shown: BitmapDrawable? = null
        for (level in listOf(2, 3)) {
            // The bar is moved only while the confirm view is enabled.
            waitFor("the preview") { confirm.takeIf { it.isEnabled } }
            colourBar.progress = level
            shadowOf(colourBar).onSeekBarChangeListener.onStopTrackingTouch(colourBar)
            shown = waitFor("the preview of $level colours") {
                (pixel.findViewById<ImageView>(R.id.buttonConfirm).drawable as? BitmapDrawable)?.takeIf { confirm.isEnabled && it !== shown }
            }
            assertEquals(20, shown.bitmap.width)
            // getPixels fills 400 ints, row by row with a stride of 20; the number of distinct
            // values must equal level, so 2 gives exactly two colours.
            assertEquals(level, IntArray(20 * 20).also { shown.bitmap.getPixels(it, 0, 20, 0, 0, 20, 20) }.toSet().size)
        }

        // Confirms with the last level set, 3 colours.
        confirm.performClick()

        // Reads through started screens until ColorPaintActivity, and fails after 20 s if it never
        // starts.
        started(ColorPaintActivity::class.java)
        val art = DrawArtMigration.getInstance().query(PixelArt::class.java).single()
        assertEquals(art.id, (KeyValueStore.getInstance().map["KEY_BASE_ART"] as PixelArt).id)
        // Here imageUrl is a file path that the saved 20x20 image is decoded from.
        val image = decode(File(art.imageUrl!!))
        assertEquals(20, image.width)
        assertEquals(20, image.height)
        // The cropped picture's three colours are the three asked: each one is kept.
        val colours = IntArray(20 * 20).also { image.getPixels(it, 0, 20, 0, 0, 20, 20) }.toSet()
        // containsAll only requires the three colours to be among those saved, not that they are
        // the only ones.
        assertTrue(colours.containsAll(listOf(orange, Color.BLUE, Color.WHITE)))
    }

    @Test
    fun aPickedFileThatIsNoImageOpensNoPixelScreen() {
        // The crop file's provider, attached again: after an earlier test its roots are that
        // test's temporary folders.
        Robolectric.setupContentProvider(FileProvider::class.java)
        // A text file with a .png name; the name alone does not make it decodable.
        val notImage = File(app.getExternalFilesDir(null), "notes.png").apply { writeText("not a picture") }
        // The crop is still asked; it cannot read the file and answers an error.
        val crop = importToCrop(Uri.fromFile(notImage))
        val cropScreen = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        // The crop screen finishes itself once it fails to read the file.
        waitFor("the crop's answer") { cropScreen.takeIf { it.isFinishing } }
        assertEquals(UCrop.RESULT_ERROR, shadowOf(cropScreen).resultCode)
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
        idle()

        // generateSequence drains every remaining started intent until the queue returns null and
        // checks that none of them is ImagePixelActivity.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == ImagePixelActivity::class.java.name })
        // The create page, with its import button, is still showing.
        assertTrue(main.findViewById<View>(R.id.canvas_import).isShown)
    }
}
