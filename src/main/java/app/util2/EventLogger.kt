/*
 * Logs analytics events for a Context. logEvent forwards the name and bundle to whatever
 * getAnalytics() returns, skips the call when that is null and swallows any exception;
 * logEventStub records nothing. Both return the logger, so calls can be chained.
 */
package app.util2

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class EventLogger constructor(
    private val context: Context
) {

    fun logEvent(eventName: String, bundle: Bundle?): EventLogger {
        try {
            getAnalytics()?.logEvent(eventName, bundle)
        } catch (e: Exception) {
        }

        return this
    }

    fun logEventStub(eventName: String, bundle: Bundle?): EventLogger {
        return this
    }

    companion object {

        fun create(context: Context): EventLogger {
            return EventLogger(context)
        }
    }
}
