package app.time

/**
 * Raw duration values: the value shifted left by one, with the low bit set for milliseconds and
 * clear for nanoseconds.
 */
object Durations {
    @JvmStatic
    fun fromNanos(nanos: Long): Long = nanos shl 1

    @JvmStatic
    fun fromMillis(millis: Long): Long = (millis shl 1) + 1

    /**
     * Milliseconds that fit the nanosecond range are stored in nanoseconds; others in
     * milliseconds, clamped to the finite range.
     */
    @JvmStatic
    fun fromMillisNormalized(millis: Long): Long =
        if (millis in -4611686018426L..4611686018426L) fromNanos(millis * 1_000_000L)
        else fromMillis(millis.coerceIn(-4611686018427387903L, 4611686018427387903L))
}
