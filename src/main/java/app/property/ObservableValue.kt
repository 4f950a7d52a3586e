/*
 * Holds a mutable value that getValue returns for any property; subclasses must supply onChanged.
 */
package app.property

import kotlin.reflect.KProperty

abstract class ObservableValue<V>(var value: V) {
    abstract fun onChanged(oldValue: V, newValue: V, property: KProperty<*>)
    fun getValue(property: KProperty<*>): V = value
    final override fun toString() = "ObservableProperty(value=$value)"
}
