package uuid

import charset.Encodings
import hexformat.encodeLongInto
import java.io.Serializable

/**
 * A 128-bit universally unique identifier.
 */
class Uuid(val mostSigBits: Long, val leastSigBits: Long) : Comparable<Uuid>, Serializable {


    /** Compares this UUID with the specified UUID for order. */
    override fun compareTo(other: Uuid): Int =
        if (mostSigBits != other.mostSigBits) {
            // Unsigned comparison sorts the same way as the hex strings, so 0x8000… comes after
            // 0x7fff….
            java.lang.Long.compareUnsigned(mostSigBits, other.mostSigBits)
        } else {
            java.lang.Long.compareUnsigned(leastSigBits, other.leastSigBits)
        }

    /** Compares this UUID with the specified object for equality. */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only another Uuid can be equal; null gives false.
        return other
            ?.takeIf { it is Uuid }
            ?.let { it as Uuid }
            ?.let { mostSigBits == it.mostSigBits && leastSigBits == it.leastSigBits }
            ?: false
    }

    /** Returns the hash code of this UUID. */
    override fun hashCode(): Int = (mostSigBits xor leastSigBits).hashCode()

    /** Returns a string representation of the UUID. */
    override fun toString(): String {
        // 32 hex digits in groups 8-4-4-4-12, plus hyphens at 8, 13, 18 and 23, fill 36 bytes.
        val buffer = ByteArray(36)
        // First 8.
        encodeLongInto(mostSigBits, buffer, 0, 0, 4)
        buffer[8] = '-'.code.toByte()
        // Second 4.
        encodeLongInto(mostSigBits, buffer, 9, 4, 6)
        buffer[13] = '-'.code.toByte()
        // Third 4.
        encodeLongInto(mostSigBits, buffer, 14, 6, 8)
        buffer[18] = '-'.code.toByte()
        // Fourth 4.
        encodeLongInto(leastSigBits, buffer, 19, 0, 2)
        buffer[23] = '-'.code.toByte()
        // Last 12.
        encodeLongInto(leastSigBits, buffer, 24, 2, 8)

        return String(buffer, Encodings.charset)
    }

    companion object {
        /** The UUID with all bits set to zero. */
        @JvmField
        val NIL = Uuid(0, 0)
    }
}
