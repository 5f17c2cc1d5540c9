package kotlin.jvm.internal

import java.util.NoSuchElementException

class e<T>(array: Array<T>) : Iterator<T> {

    @JvmField
    var b = 0

    @JvmField
    val a: Array<T> = array

    override fun hasNext(): Boolean {
        return b < a.size
    }

    override fun next(): T {
        var res: T
        try {
            // Reads then advances; past the end the array throws and the index is restored.
            res = a[b++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            b--
            throw NoSuchElementException(e.message)
        }
        return res
    }
}
