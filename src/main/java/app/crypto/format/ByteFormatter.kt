/*
 * For kind 0, formats a Byte argument as two lowercase hex digits, e.g. -1 gives "ff"; any other
 * kind returns false.
 */
package app.crypto.format


class ByteFormatter(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(arg1: Any?): Any? {
        when (this.kind) {
            0 -> {
                return String.format(
                    "%02x",
                    java.lang.Byte.valueOf((arg1 as Byte).toByte())
                )
            }

            else -> {
                return java.lang.Boolean.valueOf(false)
            }
        }
    }
}
