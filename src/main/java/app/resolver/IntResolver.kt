/*
 * Maps one Int to another; the companion delegates to a CompatProvider-created resolver, allowing
 * IntResolver.resolve(x) directly.
 */
package app.resolver

import java.io.Serializable
import throwable.compat.CompatProvider

abstract class IntResolver {
    abstract fun resolve(value: Int): Int

    companion object : IntResolver(), Serializable {
        private val instance: IntResolver = CompatProvider.create()

        override fun resolve(value: Int): Int = instance.resolve(value)
    }
}
