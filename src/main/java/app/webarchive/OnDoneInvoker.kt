/*
 * Adapts a plain callback into a function-object class that forwards each invoke to it.
 */
package app.webarchive

class OnDoneInvoker(private val onDone: () -> Unit) : () -> Unit {
    override fun invoke() { onDone() }
}
