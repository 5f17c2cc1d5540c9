/*
 * Error callback that ignores any Throwable passed to it.
 */
package app.webarchive

object ThrowableIgnorer : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
    }
}
