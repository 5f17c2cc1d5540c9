/*
 * Refines PropertyAccessor without adding members; ObservableProperty implements it with Any? as
 * receiver.
 */
package app.util.observable

interface PropertyValueAccessor<in T, V> 
    : PropertyAccessor<T, V>
