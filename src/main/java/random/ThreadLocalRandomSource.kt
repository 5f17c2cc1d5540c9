/*
 * Gives each thread its own java.util.Random, created on that thread's first access, so threads
 * share no generator.
 */
package random

import java.util.Random

internal class ThreadLocalRandomSource : JavaRandomSource() {
    private val randomHolder = RandomHolder()

    override val random: Random get() = randomHolder.get()

    private class RandomHolder : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
