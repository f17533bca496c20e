/*
 * Shows toasts from a resource id or from any value's string form. Plain toasts replace one
 * another, since the previous one is cancelled before a new one is made. The custom toast and its
 * inflated view are created once and reused, and each later call changes only the text and
 * duration.
 */
package app.util2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.evrarel.jalnonor.R
import common.appContext

object Toaster {
    private var lastToast: Toast? = null
    private var lastCustomToast: Toast? = null

    private var customView: View? = null
    private var messageView: TextView? = null


    /**
     * An Int is always read as a string resource id, so plain numbers must be passed as strings.
     */
    fun showText(context: Context, text: Any, isLong: Boolean) {
        val message = if (text is Int) {
            val application = appContext()
            application.getString(text)
        } else {
            "$text"
        }

        lastToast = if (lastToast != null) {
            lastToast?.cancel()
            Toast.makeText(context, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        }
        else {
            Toast.makeText(context, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        }

        lastToast?.show()
    }

    fun showCustomText(context: Context, text: Any, isLong: Boolean) {
        val message = if (text is Int) {
            val application = appContext()
            application.getString(text)
        } else {
            "$text"
        }

        // The context from the first call builds the toast and view, and both are kept for reuse.
        if (lastCustomToast == null || customView == null) {
            lastCustomToast = Toast(context)
            customView = LayoutInflater.from(context).inflate(R.layout.merge_app_toast_custom_view, null)
            messageView = customView?.findViewById(R.id.txtMessage)
        }

        messageView?.text = message
        lastCustomToast?.view = customView
        lastCustomToast?.duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        lastCustomToast?.show()
    }
}
