/*
 * Singleton marker whose toString drops the State suffix from its name.
 */
package app.viewmodel2

data object OtherErrorState {
    override fun toString(): String = "OtherError"
}
