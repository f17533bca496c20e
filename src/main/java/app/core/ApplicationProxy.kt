/*
 * Holds a process-wide reference to the Application and the default display's size, both captured
 * by init. Both getters throw the same prebuilt IllegalStateException until init has run, so init
 * must be called before any access.
 */
package app.core

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.view.WindowManager

class ApplicationProxy private constructor() {

    private var application: Application? = null
    private val notInitException = IllegalStateException(
            "ApplicationProxy.init() must be called in Application.onCreate()")
    private val screenSize: Point = Point()

    companion object {
        private val instance = ApplicationProxy()

        fun getApplication(): Application {
            return if (instance.application != null) instance.application!! else throw instance.notInitException
        }

        fun getScreenSize(): Point {
            return if (instance.application != null) {
                instance.screenSize
            } else {
                throw instance.notInitException
            }
        }

        fun init(app: Application) {
            instance.apply {
                application = app
                val w = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // Fills the shared Point in place, and getScreenSize returns that same object, so
                // a caller that changes it changes it for all callers.
                w.defaultDisplay.getSize(screenSize)
            }
        }
    }

}
