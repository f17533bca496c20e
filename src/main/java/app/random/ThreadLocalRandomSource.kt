/*
 * Supplies RandomSource with the calling thread's ThreadLocalRandom, fetched anew on every call.
 */
package app.random

import app.resolver.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {

    override fun provideRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
