package R8

import java.nio.charset.Charset

/**
 * Character sets.
 */
object a_2 {
    @JvmField
    val b: Charset = Charsets.UTF_8
}
