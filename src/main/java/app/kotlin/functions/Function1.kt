/*
 * Declares a callable taking one contravariant parameter and returning R.
 */
package app.kotlin.functions

public interface Function1<in P1, out R> : Function<R> {
    abstract operator fun invoke(p1: P1): R
}
