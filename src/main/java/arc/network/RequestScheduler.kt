package arc.network

import java.util.concurrent.Future

/**
 * Holds the task scheduled to send a request and the request waiting for it.
 */
class RequestScheduler {
    var scheduledTask: ScheduledTask? = null
    var pendingRequest: ActionRequest? = null

    /** A scheduled send; state tells whether it was cancelled or has finished. */
    class ScheduledTask(private val future: Future<*>) {
        val state: State
            get() = State(future.isCancelled, future.isDone)

        fun cancel() {
            future.cancel(false)
        }
    }

    class State(val cancelled: Boolean, val finished: Boolean)
}
