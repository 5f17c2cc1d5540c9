package app.kotlin.functions

import kotlin.jvm.internal.n_2

/**
 * Arguments arrive as Any?, so arity and types go unchecked at compile time.
 */
public interface VarargFunction<out R> : Function<R>, n_2<R> {
    abstract operator fun invoke(vararg args: Any?): R
}
