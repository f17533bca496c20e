package util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import common.appContext

/**
 * Media and share helper of the finished-art screens: files saved or deleted are handed to the
 * media scanner, so the gallery adds or drops them; a text (the share link) goes to one app or,
 * without a package, to the system chooser. The share is started for a result with request code
 * SHARE_REQUEST_CODE, so the screen learns in onActivityResult that the user came back from it.
 */
object ShareUtil {

    const val SHARE_REQUEST_CODE = 10

    /** Adds a saved file to the gallery. */
    fun registerMedia(context: Context, path: String) = scan(context, path)

    /** Adds a saved file to the gallery. */
    fun scanMedia(path: String) = scan(appContext(), path)

    /** Drops a deleted file from the gallery. */
    fun removeMedia(context: Context, path: String) = scan(context, path)

    /** Shares [text] to the app [pkg], or through the chooser titled [title] when pkg is null. */
    fun shareText(activity: Activity, title: String, text: String, pkg: String?) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, text)
        val intent = if (pkg != null) send.setPackage(pkg) else Intent.createChooser(send, title)
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE)
    }

    private fun scan(context: Context, path: String) {
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(path), null, null)
    }
}
