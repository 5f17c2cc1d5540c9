/*
 * Stores a time span as one Long. The lowest bit selects the unit, 1 for milliseconds and 0 for
 * nanoseconds, and the bits above it (read with shr 1) hold the signed amount. Companion functions
 * add, negate, convert and format these raw values directly, with isInfiniteRaw keeping the two
 * infinite encodings out of the arithmetic. toString combines valueIn, nanosecondsPart and
 * appendFractional into text such as 1d 2h 3m 4.5s.
 */
package app.time

import kotlin.time.DurationUnit

/**
 * Raw encoded value. Equality and hashing use it directly, so the same span in both units would
 * compare unequal.
 */
class Duration(@JvmField val rawValue: Long) : Comparable<Duration> {

    companion object {

        @JvmField
        val ZERO_INDEX = 0

        @JvmField
        val INFINITE: Long

        @JvmField
        val NEG_INFINITE: Long

        init {
            // reading the field loads ThreadLocalSlots before the constants are set
            val slotIndex = ThreadLocalSlots.slotIndex

            // The infinite values are the millisecond encodings of the largest and smallest
            // allowed millisecond amounts.
            INFINITE = Durations.fromMillis(4611686018427387903L)
            NEG_INFINITE = Durations.fromMillis(-4611686018427387903L)
        }

        // adds a nanosecond value to a millisecond value
        @JvmStatic
        fun plusRaw(raw: Long, other: Long): Long {
            val NANOS_PER_MILLI: Long = 1_000_000L
            val otherMillis = other / NANOS_PER_MILLI
            val msResult = raw + otherMillis
            // Nanoseconds fit only while the millisecond total is inside this range. For example,
            // 5 ms plus 2_500_000 ns gives 7 ms, stored as 7_500_000 ns. Outside the range the
            // result keeps only milliseconds, clamped to the infinite bounds.
            if (msResult in -4611686018426L until 4611686018427L) {
                return Durations.fromNanos(msResult * NANOS_PER_MILLI + (other - otherMillis * NANOS_PER_MILLI))
            } else {
                return Durations.fromMillis(msResult.coerceIn(-4611686018427387903L, 4611686018427387903L))
            }
        }

        @JvmStatic
        fun appendFractional(sb: StringBuilder, whole: Int, fractional: Int, fracDigits: Int, units: String, isIso: Boolean) {
            // fractional must have at most fracDigits digits, since padStart only adds leading
            // zeros.
            sb.append(whole)
            if (fractional != 0) {
                sb.append('.')
                val frac = fractional.toString().padStart(fracDigits, '0')
                var lastNonZero = -1
                for (index in frac.length - 1 downTo 0) {
                    if (frac[index] != '0') {
                        lastNonZero = index
                        break
                    }
                }
                val nonZeroDigits = lastNonZero + 1
                // For example, (1, 500_000_000, 9, "s") gives "1.5s", and (1, 123_400_000, 9)
                // gives "1.123400s". With isIso, "1.5" becomes "1.500".
                if (!isIso && nonZeroDigits < 3) {
                    // fewer than three significant digits are printed as they are
                    sb.append(frac, 0, nonZeroDigits)
                } else {
                    // round the digit count up to a multiple of three
                    sb.append(frac, 0, (lastNonZero + 3) / 3 * 3)
                }
            }
            sb.append(units)
        }

        @JvmStatic
        fun nanosecondsPart(rawValue: Long): Int {
            // A millisecond value keeps only its sub-second milliseconds, scaled to nanoseconds:
            // 1500 ms gives 500_000_000. Negative inputs give negative parts.
            return if (isInfiniteRaw(rawValue))
                0
            else if (rawValue and 1L == 1L)
                ((rawValue shr 1) % 1_000 * 1_000_000).toInt()
            else
                ((rawValue shr 1) % 1_000_000_000).toInt()
        }

        @JvmStatic
        fun isInfiniteRaw(raw: Long): Boolean {
            return raw == INFINITE || raw == NEG_INFINITE
        }

        @JvmStatic
        fun plusValues(value1: Long, value2: Long): Long {
            if (isInfiniteRaw(value1)) {
                // The xor is negative only when the signs differ. In every other case the infinite
                // operand wins.
                if (isInfiniteRaw(value2) && value1 xor value2 < 0) {
                    throw IllegalArgumentException("Summing infinite durations of different signs yields an undefined result.")
                }
                return value1
            } else if (isInfiniteRaw(value2)) {
                return value2
            }

            val value1BitSet = (value1 and 1L).toInt()
            if (value1BitSet == (value2 and 1L).toInt()) {
                // both values have the same unit, so their sum can be evaluated without resolution loss
                val valueSum = (value1 shr 1) + (value2 shr 1)
                return if (value1BitSet == 0) { // both values are measured in nanoseconds
                    // check if the sum won't overflow the range of saturated nanos
                    if (valueSum in -4611686018426999999L until 4611686018427000000L) Durations.fromNanos(valueSum)
                    else Durations.fromMillis(valueSum / 1_000_000L)
                } else
                    Durations.fromMillisNormalized(valueSum) // both values are measured in milliseconds
            } else {
                if (value1BitSet == 1) {
                    // value1 is measured in milliseconds, value2 in nanoseconds
                    return plusRaw(value1 shr 1, value2 shr 1)
                } else {
                    // value1 is measured in nanoseconds, value2 in milliseconds
                    return plusRaw(value2 shr 1, value1 shr 1)
                }
            }
        }

        @JvmStatic
        fun negateRaw(raw: Long): Long {
            // Negates the amount but keeps the unit bit. The 3 ms raw value 7 becomes -5, whose
            // shr 1 is -3 with the low bit still 1.
            return (-(raw shr 1) shl 1) + (raw and 1L).toInt()
        }

        @JvmStatic
        fun valueIn(rawValue: Long, unit: DurationUnit): Long =
            when (rawValue) {
                INFINITE -> Long.MAX_VALUE
                NEG_INFINITE -> Long.MIN_VALUE
                else -> ParallelismHolder.convert(
                    rawValue shr 1,
                    if (rawValue and 1L == 0L) DurationUnit.NANOSECONDS else DurationUnit.MILLISECONDS,
                    unit
                )
            }
    }

    private fun compare(thisValue: Long, otherValue: Long): Int {
        val diff = thisValue xor otherValue
        // Same sign with different unit bits treats the millisecond value as larger in magnitude.
        // This holds only if milliseconds are used just beyond the nanosecond range, as plusRaw
        // and plusValues do.
        if (diff >= 0L && (diff and 1L) != 0L) {
            // same sign but different units
            val result = (thisValue and 1L).toInt() - (otherValue and 1L).toInt()
            return if (thisValue < 0L) -result else result
        }
        return thisValue.compareTo(otherValue)
    }

    override operator fun compareTo(other: Duration): Int = compare(this.rawValue, other.rawValue)

    override operator fun equals(other: Any?): Boolean = other is Duration && rawValue == other.rawValue

    override fun hashCode(): Int = rawValue.hashCode()

    override public fun toString(): String {

        val rawValue = this.rawValue

        fun componentsString(): String {
            val isNegative = rawValue < 0L
            // Working on the absolute value keeps every remainder below non-negative. The sign is
            // printed separately.
            val value = if (isNegative) negateRaw(rawValue) else rawValue
            val days = valueIn(value, DurationUnit.DAYS)
            val isInfinite = isInfiniteRaw(value)
            val hours    = if (isInfinite) 0 else (valueIn(value, DurationUnit.HOURS) % 24).toInt()
            val minutes  = if (isInfinite) 0 else (valueIn(value, DurationUnit.MINUTES) % 60).toInt()
            val seconds  = if (isInfinite) 0 else (valueIn(value, DurationUnit.SECONDS) % 60).toInt()
            val nanoseconds = nanosecondsPart(value)

            val hasDays = (days != 0L)
            val hasHours = hours != 0
            val hasMinutes = minutes != 0
            val hasSeconds = seconds != 0 || nanoseconds != 0

            return buildString {
                if (isNegative) append('-')
                var components = 0
                if (hasDays) {
                    append(days)
                    append('d')
                    components = 1
                }
                // A zero hours field still prints between days and a smaller component, as in 1d
                // 0h 5m.
                if (hasHours || (hasDays && (hasMinutes || hasSeconds))) {
                    if (components++ > 0) append(' ')
                    append(hours)
                    append('h')
                }
                if (hasMinutes || (hasSeconds && (hasDays || hasHours))) {
                    if (components++ > 0) append(' ')
                    append(minutes)
                    append('m')
                }
                if (hasSeconds) {
                    if (components++ > 0) append(' ')
                    when {
                        // Sub-second units apply only when the span is under one second. For
                        // example, 1_500_000 ns prints as 1.5ms.
                        seconds != 0 || hasDays || hasHours || hasMinutes ->
                            appendFractional(this, seconds, nanoseconds, 9, "s", false)
                        nanoseconds >= 1_000_000 ->
                            appendFractional(this, nanoseconds / 1_000_000, nanoseconds % 1_000_000, 6, "ms", false)
                        nanoseconds >= 1_000 ->
                            appendFractional(this, nanoseconds / 1_000, nanoseconds % 1_000, 3, "us", false)
                        else -> {
                            append(nanoseconds)
                            append("ns")
                        }
                    }
                }
                if (isNegative && components > 1) {
                    // Wraps multi-component negatives after the minus sign, giving -(1h 30m).
                    insert(1, '(').append(')')
                }
            }
        }

        return when (rawValue) {
            0L -> "0s"
            INFINITE -> "Infinity"
            NEG_INFINITE -> "-Infinity"
            else -> componentsString()
        }
    }
}
