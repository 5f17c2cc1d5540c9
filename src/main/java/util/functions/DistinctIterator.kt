package util.functions

import java.util.HashSet

/*
 * An iterator over [source] that returns each element only the first time it is met.
 * Elements are their own keys; [keySelector] is not applied.
 */
@Suppress("UNCHECKED_CAST")
class DistinctIterator<T, K>(val source: Iterator<T>, keySelector: (T) -> K) : AbstractIterator<T>() {
    /**
     * Holds every element returned so far, so memory grows with the number of distinct elements.
     */
    val observed = HashSet<K>()
    override fun computeNext() {
        while (source.hasNext()) {
            val next = source.next()
            // add returns false for an element already seen, so repeats are skipped; equality
            // follows equals and hashCode.
            if (observed.add(next as K)) {
                setNext(next)
                return
            }
        }
        done()
    }
}
