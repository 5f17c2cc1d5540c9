package kotlin.jvm.internal

import java.util.NoSuchElementException

class c_2(array: FloatArray) : Iterator<Float> {

    @JvmField
    var b = 0

    @JvmField
    val a: FloatArray = array

    override fun hasNext(): Boolean {
        return b < a.size
    }

    override fun next(): Float {
        var res: Float
        try {
            res = a[b++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Step back so repeated calls past the end keep b equal to a.size.
            b--
            throw NoSuchElementException(e.message)
        }
        return res
    }
}
