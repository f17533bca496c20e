/*
 * Helpers callable on any receiver. bundleOf puts string pairs into a Bundle, and a repeated key
 * keeps its last value; the other two cast the application to GodApp and return its analytics
 * fields.
 */
package app.util2

import android.os.Bundle
import com.evrarel.jalnonor.GodApp
import com.google.firebase.analytics.FirebaseAnalytics
import common.appContext

fun Any.bundleOf(vararg params: Pair<String, String>): Bundle  {
    val bundle = Bundle()
    for ((k, v) in params) {
        bundle.putString(k, v)
    }
    return bundle
}

fun Any.getAppComponent(): EventLogger {
    return (appContext() as GodApp).mDoAnalytics
}

fun Any.getAnalytics(): FirebaseAnalytics {
    return (appContext() as GodApp).mFirebaseAnalytics
}
