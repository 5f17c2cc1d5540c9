/*
 * Singleton marker; toString returns the name without its State suffix.
 */
package app.viewmodel2

data object OverMaxSizeState {
    override fun toString(): String = "OverMaxSize"
}
