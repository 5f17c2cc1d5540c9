package util.functions

/*
 * A sequence that returns the first value of the underlying [source] sequence for each distinct key.
 */
public class DistinctSequence<T, K>(private val source: Sequence<T>, private val keySelector: (T) -> K) : Sequence<T> {
    /**
     * Each iterator gets its own seen-set, so every pass de-duplicates from scratch.
     */
    override fun iterator(): Iterator<T> = DistinctIterator(source.iterator(), keySelector)
}
