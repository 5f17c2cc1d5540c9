/*
 * Sequences that supply their own take and drop, as EmptySequence and SliceSequence do.
 */
package util.functions

interface SplittableSequence<out T> : Sequence<T> {
    fun take(n: Int): Sequence<T>
    fun drop(n: Int): Sequence<T>
}
