package kotlin.jvm.internal

import java.util.NoSuchElementException

class b_2(array: DoubleArray) : Iterator<Double> {

    @JvmField
    var b = 0

    @JvmField
    val a: DoubleArray = array

    override fun hasNext(): Boolean {
        return b < a.size
    }

    override fun next(): Double {
        var res: Double
        try {
            res = a[b++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the increment so a failed next() leaves the position at the array size.
            b--
            throw NoSuchElementException(e.message)
        }
        return res
    }
}
