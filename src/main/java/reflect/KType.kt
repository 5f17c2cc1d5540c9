/*
 * Describes a type by its star-projected arguments, classifier and nullable mark.
 */
package reflect

public interface KType : Authenticator
{
        abstract val arguments: List<StarProjection>
        abstract val classifier: ClassifierRef<*>
        abstract val isMarkedNullable: Boolean
}
