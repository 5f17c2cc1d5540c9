/*
 * Base for sequence blocks; only this module can subclass it.
 */
package util.functions

abstract class SequenceBuilder<T> internal constructor() {

    public abstract suspend fun yieldValue(value: T)

    public abstract suspend fun yieldAll(iterator: Iterator<T>)
}
