/*
 * Adds to Property a setter that takes the new value and returns Unit.
 */
package reflect

public interface MutableProperty<V> : Property<V>, PropertyBase<V>
{
        abstract val setter: Setter<V>

    public interface Setter<V> : ExecutableFunction<V>, Function1<V, Unit>
}
