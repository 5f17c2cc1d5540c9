/*
 * Matches StreamCloser: only the first call that finds the shared flag false closes the stream,
 * but the probe and the callback run each time.
 */
package app.webarchive

import app.ui.handlers.ActivityExtraFunction
import java.io.BufferedOutputStream
import java.util.concurrent.atomic.AtomicBoolean

// Closes the stream once, then runs the probe and the callback
class StreamCloserCopy(
    private val owner: MhtmlArchiver,
    private val callback: ActivityExtraFunction,
    private val closed: AtomicBoolean,
    private val stream: BufferedOutputStream,
    private val probe: DeferredAction
) : Function0<Unit> {
    override fun invoke() {
        if (closed.compareAndSet(false, true)) {
            runCatching { stream.flush() }
            runCatching { stream.close() }
        }

        // A probe that throws or returns a non-number is swallowed, so the callback still runs.
        runCatching { (probe() as Number).toInt() }
        callback()
    }
}
