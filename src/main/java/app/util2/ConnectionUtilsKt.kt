package app.util2

import android.content.Context
import android.net.ConnectivityManager
import app.intents.openUrl as openAppUrl

val Context.isOnline: Boolean
    get() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // if no network is available networkInfo will be null
        // otherwise check if it is available
        return networkInfo != null && networkInfo.isAvailable
    }

/**
 * Any exception from opening the URL is swallowed, so a failure to open is silent to callers.
 */
fun Context.openUrl(url: String) {
    try {
        openAppUrl(url)
    } catch (e: Exception) {
    }
}
