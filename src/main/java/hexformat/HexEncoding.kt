package hexformat

private const val HEX_DIGITS = "0123456789abcdef"

/**
 * Writes bytes startIndex until endIndex of value (byte 0 is the most significant) into
 * destination as two lower-case hex digits each, from destinationOffset on.
 */
fun encodeLongInto(value: Long, destination: ByteArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    var offset = destinationOffset
    for (index in startIndex until endIndex) {
        val byte = (value shr ((7 - index) * 8)).toInt() and 0xff
        destination[offset++] = HEX_DIGITS[byte shr 4].code.toByte()
        destination[offset++] = HEX_DIGITS[byte and 0xf].code.toByte()
    }
}
