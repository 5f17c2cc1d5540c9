/*
 * Error callback that discards every Throwable it receives, without logging it.
 */
package app.webarchive

object SilentErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {}
}
