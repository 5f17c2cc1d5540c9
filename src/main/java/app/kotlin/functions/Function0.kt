/*
 * Declares a callable with no parameters returning R via invoke.
 */
package app.kotlin.functions

public interface Function0<out R> : Function<R> {
    abstract operator fun invoke(): R
}
