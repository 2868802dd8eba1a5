/*
 * Serves the JDK's ThreadLocalRandom.current(), the calling thread's own generator, as the current
 * Random.
 */
package random.threadlocal

import random.core.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomProvider() {

    override fun currentRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
