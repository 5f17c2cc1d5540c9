package R8

/**
 * Text padding.
 */
object y_2 {
    /** Left-pads s with '0' to length characters, as the digest's nc and cnonce fields need. */
    @JvmStatic
    fun D(length: Int, s: String): String = s.padStart(length, '0')
}
