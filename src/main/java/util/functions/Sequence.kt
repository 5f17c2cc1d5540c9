package util.functions

/**
 * Minimal sequence contract: values are read only through iterator().
 */
interface Sequence<out T> {
    /**
     * Returns an iterator over elements of the sequence.
     */
    public operator fun iterator(): Iterator<T>
}
