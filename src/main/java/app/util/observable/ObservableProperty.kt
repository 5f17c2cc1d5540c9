/*
 * Holds one value behind getValue and setValue. beforeChange can veto a new value, and afterChange
 * runs only when the new value has been stored.
 */
package app.util.observable

import reflect.PropertyBase

abstract class ObservableProperty<V>(private var value: V) :
    PropertyValueAccessor<Any?, V> {

    open fun beforeChange(property: PropertyBase<*>, oldValue: V, newValue: V): Boolean = true

    open fun afterChange(property: PropertyBase<*>, oldValue: V, newValue: V) = Unit

    open fun getValue(thisRef: Any?, property: PropertyBase<*>): V = value

    open fun setValue(thisRef: Any?, property: PropertyBase<*>, newValue: V) {
        val old = value
        // When beforeChange returns false, the old value stays and afterChange is not called.
        if (beforeChange(property, old, newValue)) {
            value = newValue
            afterChange(property, old, newValue)
        }
    }

    override fun toString(): String = "ObservableProperty(value=$value)"
}
