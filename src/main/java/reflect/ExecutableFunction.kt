/*
 * A callable member whose call returns Unit; both property Setter interfaces extend it.
 */
package reflect

public interface ExecutableFunction<V> : CallableMember<Unit>
{
}
