package app.dispatch

import scheduling.DelaySupport
import scheduling.MainDispatcherBase

/**
 * Base of the dispatchers that run their work through an Android [android.os.Handler].
 */
sealed class HandlerDispatcher : MainDispatcherBase(), DelaySupport
