/*
 * Supplies a Random backed by the calling thread's ThreadLocalRandom, fetched anew on each access.
 */
package randomsource

import random.JavaRandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : JavaRandomSource() {
    final override val random: Random
        get() = ThreadLocalRandom.current()
}
