package charset

import java.nio.charset.Charset

object Encodings {
    /** Text made of hex digits and hyphens is plain ASCII. */
    @JvmField
    val charset: Charset = Charsets.US_ASCII
}
