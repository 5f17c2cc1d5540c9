package v8

/**
 * An iterator whose subclass computes each next element in a(): it stores the element in b and
 * sets a to 1, or sets a to 2 when there are no more.
 */
abstract class c_2<T> : Iterator<T> {
    /** 0: not computed yet, 1: b holds the next element, 2: done, 3: computing. */
    @JvmField
    var a: Int = 0

    @JvmField
    var b: Any? = null

    abstract fun a()

    override fun hasNext(): Boolean {
        check(a != 3) { "Iterator is in a failed state" }
        if (a == 0) {
            a = 3
            a()
        }
        return a == 1
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        a = 0
        return b as T
    }
}
