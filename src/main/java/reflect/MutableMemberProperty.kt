/*
 * Adds a receiver-based setter whose call takes the receiver and the new value and returns Unit.
 */
package reflect

public interface MutableMemberProperty<T : Any, V> : MemberProperty<T, V>, PropertyBase<V>
{
        abstract val setter: Setter<T, V>

    public interface Setter<T : Any, V> : ExecutableFunction<V>, Function2<T, V, Unit>
}
