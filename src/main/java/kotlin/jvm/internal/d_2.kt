package kotlin.jvm.internal

import java.util.NoSuchElementException

class d_2(array: IntArray) : IntIterator() {

    @JvmField
    var b = 0

    @JvmField
    val a: IntArray = array

    override fun hasNext(): Boolean {
        return b < a.size
    }

    override fun nextInt(): Int {
        var res: Int
        try {
            res = a[b++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Restore the index so hasNext() stays false after a failed nextInt() call.
            b--
            throw NoSuchElementException(e.message)
        }
        return res
    }
}
