/*
 * Base for attaching suppressed exceptions. It looks up Throwable's addSuppressed once by
 * reflection, invokes it when present, and supplies a DefaultSuppressionFallback as the
 * IntResolver.
 */
package throwable.compat

import app.resolver.DefaultSuppressionFallback
import app.resolver.IntResolver

abstract class ThrowableSuppressor {
    private object MethodCache {
        val addSuppressedMethod = Throwable::class.java.methods
            .firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }

        val getSuppressedMethod = Throwable::class.java.methods
            .firstOrNull { it.name == "getSuppressed" }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If the runtime has no such method, the cached value is null and this call does nothing.
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createFallback(): IntResolver {
        return DefaultSuppressionFallback()
    }
}
