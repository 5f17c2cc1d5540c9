package util.functions

/**
 * The elements of source from startIndex until endIndex.
 */
public class SliceRangeSequence<T>(private val source: Sequence<T>, private val startIndex: Int, private val endIndex: Int) : Sequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = source.iterator()
        var position = 0

        private fun skip() {
            while (position < startIndex && iterator.hasNext()) {
                iterator.next()
                position++
            }
        }

        override fun hasNext(): Boolean {
            skip()
            return position < endIndex && iterator.hasNext()
        }

        override fun next(): T {
            skip()
            if (position >= endIndex) throw NoSuchElementException()
            position++
            return iterator.next()
        }
    }
}
