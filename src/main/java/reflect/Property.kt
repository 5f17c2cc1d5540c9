/*
 * A property with no receiver, callable with no arguments to read its value; its Getter works the
 * same way.
 */
package reflect

public interface Property<V> : PropertyBase<V>, Function0<V>
{
        public fun get(): V
        public fun getDelegate(): Any?
        abstract val getter: Getter<V>

    public interface Getter<V> : PropertyBase.Accessor<V>, Function0<V>
    {
    }
}
