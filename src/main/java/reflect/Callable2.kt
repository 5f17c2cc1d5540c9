/*
 * Declares what a callable exposes: calling it by positional arguments or by a map, plus its name,
 * signature types, visibility, modality flags and suspend flag.
 */
package reflect

public interface Callable2<R> : Authenticator
{
        public fun call(vararg args: Any?): R
        public fun callBy(args: Map<Any, Any>): R
        abstract val name: String
        abstract val parameters: List<Any>
        abstract val returnType: KType
        abstract val typeParameters: List<Any>
        abstract val visibility: KVisibility
        abstract val isFinal: Boolean
        abstract val isOpen: Boolean
        abstract val isAbstract: Boolean
        abstract val isSuspend: Boolean
}
