/*
 * Adds function modifier flags to Callable2 and makes it a Kotlin Function returning R.
 */
package reflect

public interface CallableMember<R> : Callable2<R>, Function<R>
{
        abstract override val isSuspend: Boolean
        abstract val isInfix: Boolean
        abstract val isInline: Boolean
        abstract val isOperator: Boolean
        abstract val isExternal: Boolean
}
