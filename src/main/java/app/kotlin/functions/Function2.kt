/*
 * Declares a callable taking two contravariant parameters and returning R.
 */
package app.kotlin.functions

public interface Function2<in P1, in P2, out R> : Function<R> {
    abstract operator fun invoke(p1: P1, p2: P2): R
}
