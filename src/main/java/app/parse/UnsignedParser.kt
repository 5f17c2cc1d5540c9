/*
 * Parses decimal text into unsigned 32- and 64-bit values, and converts a Long's bits, read as
 * unsigned, into a Double. The parsers return null instead of throwing on empty input, on a
 * leading character below '0' other than a '+' followed by digits, on a non-digit, or on overflow.
 * Both accumulate in a signed Int or Long and compare through unsigned views to detect overflow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.parse

import com.google.android.gms.internal.measurement.f4_2

open class UnsignedParser : f4_2 {

  companion object {
    @JvmStatic
    fun parseUnsignedInt(s: String): UInt? {
      val radix = 10
      val start: Int
      checkRadix(radix)

      val length = s.length
      if (length == 0) return null

      val firstChar = s[0]
      if (firstChar < '0') {
        start = 1
        if (length == 1 || firstChar != '+') return null
      } else {
        start = 0
      }

      // limit for radix 36; recomputed for the actual radix once exceeded
      var maxLimBefMul = 119304647
      var i = 0
      for (index in start until length) {
        val digit = Character.digit(s[index].code, radix)
        if (digit < 0) return null
        // Once the first limit is passed, the limit becomes the unsigned maximum divided by 10,
        // which is 429496729. A value above that would overflow when multiplied, and any later
        // excess returns null at the first check because the limit no longer equals its start.
        if (i.toUInt() > maxLimBefMul.toUInt()) {
          if (maxLimBefMul != 119304647) return null
          maxLimBefMul = ((-1).toUInt() / 10U).toInt()
          if (i.toUInt() > maxLimBefMul.toUInt()) return null
        }
        val product = i * radix
        i = product + digit
        // Catches wrap from adding the digit. For "4294967296" the product 4294967290 plus 6 wraps
        // to 0, which is below the product, so null; "4294967295" passes.
        if (i.toUInt() < product.toUInt()) return null
      }

      return i.toUInt()
    }

    @JvmStatic
    fun parseUnsignedLong(s: String): ULong? {
      val radix = 10
      val start: Int
      checkRadix(radix)

      val length = s.length
      if (length == 0) return null

      val firstChar = s[0]
      if (firstChar < '0') {
        start = 1
        if (length == 1 || firstChar != '+') return null
      } else {
        start = 0
      }

      // limit for radix 36; recomputed for the actual radix once exceeded
      var maxLimBefMul = 512409557603043100L
      var i = 0L
      for (index in start until length) {
        val digit = Character.digit(s[index].code, radix)
        if (digit < 0) return null
        if (i.toULong() > maxLimBefMul.toULong()) {
          if (maxLimBefMul != 512409557603043100L) return null
          maxLimBefMul = ((-1L).toULong() / 10UL).toLong()
          if (i.toULong() > maxLimBefMul.toULong()) return null
        }
        val product = i * radix
        val newDigit = digit.toLong() and 0xffffffffL
        i = product + newDigit
        if (i.toULong() < product.toULong()) return null
      }

      return i.toULong()
    }

    // converts the upper and lower bits separately so the value is treated as unsigned
    @JvmStatic
    fun unsignedLongToDouble(value: Long): Double {
      // Each part converts exactly because ushr 11 leaves at most 53 bits. For example, -1L gives
      // (2^53 - 1) * 2048 + 2047, which rounds to 1.8446744073709552E19.
      return (value ushr 11).toDouble() * 2048 + (value and 0x7FFL).toDouble()
    }
  }
}
