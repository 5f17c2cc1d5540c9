/*
 * Declares a callable taking four contravariant parameters and returning R.
 */
package app.kotlin.functions

public interface Function4<in P1, in P2, in P3, in P4, out R> : Function<R> {
    abstract operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
