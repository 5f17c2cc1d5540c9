/*
 * Captures System.nanoTime() once, when the object first loads, as its start reading.
 */
package app.time

object MonotonicClock {
    @JvmField
    val ZERO_INDEX = 0

    @JvmField
    val startNanos = System.nanoTime()
}
