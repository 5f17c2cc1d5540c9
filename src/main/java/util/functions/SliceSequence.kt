/*
 * Skips the first count items of source lazily; each iterator does the skipping on its first
 * hasNext or next call.
 */
package util.functions

public class SliceSequence<T>(private val source: Sequence<T>, private val count: Int) : Sequence<T>, SplittableSequence<T> {
    init {
        // A negative count throws IllegalArgumentException here.
        require(count >= 0) { "count must be non-negative, but was $count." }
    }
    override fun take(n: Int): Sequence<T> {
        // count + n can wrap past Int.MAX_VALUE to a negative value, which selects the overflow
        // branch.
        val remaining = count + n
        return if (remaining < 0) TakeOverflowSequence(this, n)
        else SliceRangeSequence(source, count, remaining)
    }
    override fun drop(n: Int): Sequence<T> {
        val remaining = count + n
        // Without overflow, skips merge into one step: SliceSequence(s, 3).drop(2) becomes
        // SliceSequence(s, 5).
        return if (remaining < 0) SliceSequence(this, n)
        else SliceSequence(source, remaining)
    }
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = source.iterator()
        var left = count
        override fun hasNext(): Boolean {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
            return iterator.hasNext()
        }
        override fun next(): T {
            // Skip left items and call next() on the rest
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
            return iterator.next()
        }
    }
}
