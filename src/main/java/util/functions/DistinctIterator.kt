package util.functions

import java.util.HashSet

/*
 * An iterator over [source] that returns each element only the first time its key, given by
 * [keySelector], is met.
 */
@Suppress("UNCHECKED_CAST")
class DistinctIterator<T, K>(val source: Iterator<T>, val keySelector: (T) -> K) : AbstractIterator<T>() {
    /**
     * Holds the key of every element returned so far, so memory grows with the number of distinct keys.
     */
    val observed = HashSet<K>()
    override fun computeNext() {
        while (source.hasNext()) {
            val next = source.next()
            // add returns false for a key already seen, so repeats are skipped; equality
            // follows equals and hashCode.
            if (observed.add(keySelector(next))) {
                setNext(next)
                return
            }
        }
        done()
    }
}
