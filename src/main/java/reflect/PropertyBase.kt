/*
 * The common base of the property interfaces, with const and lateinit flags and the Accessor type
 * that every Getter extends.
 */
package reflect

public interface PropertyBase<V> : Callable2<V>
{
        abstract val isConst: Boolean
        abstract val isLateinit: Boolean

    public interface Accessor<V> : CallableMember<V>
    {
    }
}
