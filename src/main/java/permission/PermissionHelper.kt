package permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.evrarel.jalnonor.activity.PermissionActivity

/**
 * The storage permission that saving and exporting need. Granted at once where it is held (or, from
 * Android 10, not needed for the app's own folders); otherwise PermissionActivity is started with
 * the request code in "key_extra", asks the user, and hands the answer back here.
 */
class PermissionHelper private constructor() {

    interface Callback {
        fun onResult(granted: Boolean)
    }

    private val pending = HashMap<Int, Callback>()
    private var nextRequestCode = 1

    fun isStorageGranted(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * Answers [callback] with whether storage may be written. Without the permission and with
     * [openGrantDialog] false it answers false at once instead of asking.
     */
    fun requestStorage(context: Context, callback: Callback, openGrantDialog: Boolean = true) {
        if (isStorageGranted(context)) {
            callback.onResult(true)
            return
        }
        if (!openGrantDialog) {
            callback.onResult(false)
            return
        }
        val requestCode = nextRequestCode++
        pending[requestCode] = callback
        val intent = Intent(context, PermissionActivity::class.java)
            .putExtra("key_extra", requestCode)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Called by PermissionActivity: shows the system prompt for [requestCode]. */
    fun request(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(STORAGE), requestCode)
    }

    /** Called by PermissionActivity with the user's answer: closes it and answers the caller. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        activity.finish()
        pending.remove(requestCode)?.onResult(granted)
    }

    companion object {
        private const val STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE

        private val instance = PermissionHelper()

        fun get() = instance
    }
}
