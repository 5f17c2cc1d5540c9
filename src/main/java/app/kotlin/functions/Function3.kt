/*
 * Declares a callable taking three contravariant parameters and returning R.
 */
package app.kotlin.functions

public interface Function3<in P1, in P2, in P3, out R> : Function<R> {
    abstract operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
