/*
 * Adds to Function and FunctionBase an invoke accepting any number of nullable arguments.
 */
package app.kotlin.functions

import kotlin.jvm.internal.FunctionBase

public interface VarargFunction<out R> : Function<R>, FunctionBase<R> {
    abstract operator fun invoke(vararg args: Any?): R
}
