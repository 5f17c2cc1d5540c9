/*
 * A property read from a receiver of type T and callable as a one-argument function; its Getter
 * takes the receiver the same way.
 */
package reflect

public interface MemberProperty<T : Any, V> : PropertyBase<V>, Function1<T, V>
{
        public fun get(receiver: T): V
        public fun getDelegate(receiver: T): Any?
        abstract val getter: Getter<T, V>

    public interface Getter<T : Any, V> : PropertyBase.Accessor<V>, Function1<T, V>
    {
    }
}
