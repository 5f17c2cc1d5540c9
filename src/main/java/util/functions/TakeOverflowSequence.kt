package util.functions

/**
 * The first count elements of source.
 */
public class TakeOverflowSequence<T>(private val source: Sequence<T>, private val count: Int) : Sequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = source.iterator()
        var left = count

        override fun hasNext(): Boolean = left > 0 && iterator.hasNext()

        override fun next(): T {
            if (left == 0) throw NoSuchElementException()
            left--
            return iterator.next()
        }
    }
}
