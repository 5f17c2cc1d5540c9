package util.functions

/*
 * A sequence that returns each distinct value of the underlying [source] sequence once.
 */
public class DistinctSequence<T, K>(private val source: Sequence<T>, private val keySelector: (T) -> K) : Sequence<T> {
    /**
     * Each iterator gets its own seen-set, so every pass de-duplicates from scratch.
     */
    override fun iterator(): Iterator<T> = DistinctIterator(source.iterator(), keySelector)
}
