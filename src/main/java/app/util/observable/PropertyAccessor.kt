/*
 * Empty marker interface with a contravariant receiver type T and a value type V.
 */
package app.util.observable

interface PropertyAccessor<in T, V>
