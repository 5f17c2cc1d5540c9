package kotlin.jvm.internal

import java.util.NoSuchElementException

class f(array: LongArray) : LongIterator() {

    @JvmField
    var b: Int = 0

    @JvmField
    val a: LongArray = array

    override fun hasNext(): Boolean {
        return b < a.size
    }

    /**
     * Past the last element the out-of-bounds error becomes NoSuchElementException, per the
     * Iterator contract.
     */
    override fun nextLong(): Long {
        var res: Long
        try {
            res = a[b++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            b--
            throw NoSuchElementException(e.message)
        }
        return res
    }
}
