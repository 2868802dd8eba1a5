/*
 * Returns the Random that its private RandomStorage yields on each currentRandom call.
 */
package random.core

import java.util.Random

class ThreadLocalRandomProvider : RandomProvider() {

    private val storage = RandomStorage()

    override fun currentRandom(): Random {
        return storage.get()
    }
}
