package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * Holds the handler-backed dispatcher for the main looper, or null when it could not be created.
 */
object MainHandlerProvider {
    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainDispatcher: HandlerDispatcher? = try {
        // Any failure here leaves mainDispatcher null rather than failing class initialisation.
        val main = createHandler(Looper.getMainLooper(), true)
        HandlerContext(main)
    } catch (e: Throwable) {
        null
    }

    /**
     * Creates a handler for [looper]; when [async] is set, its messages are not bound by sync barriers.
     */
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return when {
            !async -> Handler(looper)
            Build.VERSION.SDK_INT >= 28 -> {
                // From API 28 the public static Handler.createAsync exists; it is called
                // reflectively with a null receiver because it is static.
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            }

            else -> {
                try {
                    // Below 28 an async handler needs the hidden (Looper, Callback, boolean)
                    // constructor; if it is absent, a plain synchronous handler is returned
                    // instead.
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        java.lang.Boolean.TYPE
                    )
                } catch (ignored: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async constructor.
                    return Handler(looper)
                }.newInstance(looper, null, true)
            }
        }
    }
}
