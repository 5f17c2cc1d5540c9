/*
 * Provides byte-array helpers for concatenation with an overflow check, comparison whose timing
 * depends only on length, and XOR over arrays and buffers, along with helpers that compare, print
 * and clear ranges of object arrays and a %s formatter that does not throw on bad arguments. The
 * XOR helpers check bounds before reading any data, and xor checks the two lengths and then hands
 * off to xorRange. On the instance side, get fetches an N4_2 from O4_2.supplier and returns one of
 * its values as an Int, while a returns a fixed label.
 */
package app.crypto3

import app.integrity.IntegrityLabel
import app.integrity.ScanSettingsSource
import app.measurement.ResultSource
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Static helpers for byte arrays and object ranges. An instance only serves the two source
 * interfaces, and variant selects what get reads.
 */
class ByteArrays(val variant: Int) : ScanSettingsSource, ResultSource {

    companion object {
        @JvmStatic
        fun equalsRange(arr: Array<Any?>, start: Int, length: Int, otherList: List<*>): Boolean {
            // A length mismatch fails at once. Elements are compared with ==, which calls equals,
            // so two nulls count as equal. start + length must lie within arr, or indexing throws.
            if (length != otherList.size) return false
            for (i in 0 until length) {
                if (arr[start + i] != otherList[i]) return false
            }
            return true
        }

        @JvmStatic
        fun collectionToString(
            collection: Array<Any?>,
            start: Int,
            length: Int,
            superCollection: Collection<*>
        ): String {
            // The capacity is only a first guess of three characters per element plus the
            // brackets, and the builder grows past it as needed.
            val buf = StringBuilder(length * 3 + 2)
            buf.append("[")
            for (i in 0 until length) {
                if (i > 0) {
                    buf.append(", ")
                }
                val element = collection[start + i]
                // This identity check keeps a collection that holds itself from recursing into its
                // own toString, and it prints a placeholder instead.
                if (element === superCollection) {
                    buf.append("(this Collection)")
                } else {
                    buf.append(element)
                }
            }
            buf.append("]")
            return buf.toString()
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun concat(vararg values: ByteArray): ByteArray {
            var length = 0
            for (bytes in values) {
                // The check subtracts so that the running sum can never overflow. For example, a
                // total of Int.MAX_VALUE - 2 followed by a 3-byte array throws here instead of
                // wrapping to a negative number.
                if (length > Int.MAX_VALUE - bytes.size) {
                    throw GeneralSecurityException("exceeded size limit")
                }
                length += bytes.size
            }
            // With no arguments, or with only empty arrays, the result is an empty array.
            val res = ByteArray(length)
            var pos = 0
            for (bytes in values) {
                System.arraycopy(bytes, 0, res, pos, bytes.size)
                pos += bytes.size
            }
            return res
        }

        @JvmStatic
        fun constantTimeEquals(a: ByteArray?, b: ByteArray?): Boolean {
            // Null input or a length mismatch returns early, so only the contents are compared in
            // time that does not depend on the data.
            if (a == null || b == null || a.size != b.size) {
                return false
            }
            var result = 0
            for (i in a.indices) {
                // Every differing bit is ORed in and the loop never exits early. For a=[1,2] and
                // b=[1,3] the result is 0 or (2 xor 3) = 1, so the method returns false.
                result = result or (a[i].toInt() xor b[i].toInt())
            }
            return result == 0
        }

        @JvmStatic
        fun lenientFormat(template: String?, vararg args: Any?): String {
            // A null template turns into the text "null".
            val templateStr = template.toString()
            @Suppress("UNCHECKED_CAST")
            val argsList = args as Array<Any?>
            for (i in argsList.indices) {
                val arg = argsList[i]
                argsList[i] = if (arg == null) {
                    "null"
                } else {
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        val className = arg.javaClass.name
                        val identityHashCode = Integer.toHexString(System.identityHashCode(arg))
                        val errorMsg = "$className@$identityHashCode"
                        Logger.getLogger("com.google.common.base.Strings").log(
                            Level.WARNING,
                            "Exception during lenientFormat for $errorMsg",
                            e
                        )
                        "<$errorMsg threw ${e.javaClass.name}>"
                    }
                }
            }
            val builder = StringBuilder(templateStr.length + args.size * 16)
            var templateStart = 0
            var i = 0
            while (i < argsList.size) {
                // Placeholders are filled in order, and filling stops when either the placeholders
                // or the arguments run out.
                val placeholderStart = templateStr.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(templateStr, templateStart, placeholderStart)
                builder.append(argsList[i])
                templateStart = placeholderStart + 2
                i++
            }
            // The rest of the template is copied as it is, including any %s that had no argument
            // left to fill it.
            builder.append(templateStr, templateStart, templateStr.length)
            // Arguments left over are appended in brackets. For example, "a%sb" with (1, 2) gives
            // "a1b [2]".
            if (i < argsList.size) {
                builder.append(" [")
                builder.append(argsList[i])
                i++
                while (i < argsList.size) {
                    builder.append(", ")
                    builder.append(argsList[i])
                    i++
                }
                builder.append(']')
            }
            return builder.toString()
        }

        @JvmStatic
        fun nullOutRange(from: Int, to: Int, array: Array<Any?>) {
            // from is inclusive and to is exclusive, so from >= to changes nothing.
            for (i in from until to) {
                array[i] = null
            }
        }

        @JvmStatic
        fun xorInto(
            output: ByteBuffer,
            x: ByteBuffer,
            y: ByteBuffer,
            length: Int
        ) {
            // All three buffers need length bytes remaining. The relative get and put calls then
            // move the positions of x, y and output forward by length.
            if (length < 0 || x.remaining() < length || y.remaining() < length || output.remaining() < length) {
                throw IllegalArgumentException(
                    "That combination of buffers, offsets and length to xor result in out-of-bond accesses."
                )
            }
            for (i in 0 until length) {
                val xorByte = x.get().toInt() xor y.get().toInt()
                output.put(xorByte.toByte())
            }
        }

        @JvmStatic
        fun xorRange(x: ByteArray, offX: Int, y: ByteArray, offY: Int, len: Int): ByteArray {
            // The check uses size - len instead of off + len so it cannot overflow. For example,
            // with x.size 10, len 4 and offX 7, 6 < 7 and the call throws.
            if (len < 0 || x.size - len < offX || y.size - len < offY) {
                throw IllegalArgumentException(
                    "That combination of buffers, offsets and length to xor result in out-of-bond accesses."
                )
            }
            val output = ByteArray(len)
            for (i in 0 until len) {
                output[i] = (x[offX + i].toInt() xor y[offY + i].toInt()).toByte()
            }
            return output
        }

        @JvmStatic
        fun xor(x: ByteArray, y: ByteArray): ByteArray {
            if (x.size != y.size) {
                throw IllegalArgumentException("The lengths of x and y should match.")
            }
            return xorRange(x, 0, y, 0, x.size)
        }
    }

    /**
     * Variant 2 reads G, and any other variant reads d.
     */
    override fun get(): Any = when (variant) {
        2 -> (O4_2.supplier.get() as N4_2).G().toInt()
        else -> (O4_2.supplier.get() as N4_2).d().toInt()
    }

    override fun a(): Any = IntegrityLabel("StandardIntegrity")
}
