/*
 * Filters a source lazily: each iterator pulls items until one whose predicate result equals
 * sendWhen, then holds it until next hands it out.
 */
package util.functions

import java.util.NoSuchElementException

/**
 * A sequence which returns the results of the calling [source]
 * which satisfy [predicate] if [sendWhen] is `true`
 * or do not satisfy it if [sendWhen] is `false`.
 */
class FilteringSequence<T>(private val source: Sequence<T>,
                                           private val sendWhen: Boolean,
                                           private val predicate: (T) -> Boolean) : Sequence<T> {

    override fun iterator(): Iterator<T> = FilteringIterator()

    private inner class FilteringIterator : Iterator<T> {

        private val iterator: Iterator<T> = source.iterator()
        // -1 means not yet computed, 0 means the source is exhausted, and 1 means nextItem holds a
        // match.
        private var state = -1
        private var nextItem: T? = null

        private fun computeNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                // With sendWhen false and an is-even predicate, source 1, 2, 3 yields 1 and 3.
                if (predicate(item) == sendWhen) {
                    nextItem = item
                    state = 1
                    return
                }
            }
            state = 0
        }

        override fun hasNext(): Boolean {
            if (state == -1)
                computeNext()
            return state == 1
        }

        override fun next(): T {
            if (state == -1)
                computeNext()
            if (state == 0)
                throw NoSuchElementException()
            val result = nextItem
            // Clearing the item and resetting state makes the following call pull a fresh item, so
            // repeated hasNext calls never advance the source.
            nextItem = null
            state = -1
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
    }
}
