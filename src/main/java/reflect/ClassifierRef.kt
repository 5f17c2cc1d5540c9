/*
 * A classifier with a descriptor and name text, its own hashCode and an argument-matching test.
 */
package reflect

public interface ClassifierRef<T : Any> : KClassifier, Authenticator
{
        abstract val descriptor: String
        abstract val nameText: String

        public override fun hashCode(): Int
        public fun matches(arg: Any?): Boolean
}
