/*
 * Defines a Runnable that switches on type: 0 casts targetObject to m_2 and calls its C with the
 * HandlerMainDispatcher and Unit, and any other value fails a client's pending request as timed
 * out.
 */
package app.dispatch

import U8.m_2
import Y.u_2
import Y.x_2
import Y.y_2

class PendingRunnable(val type: Int, val targetObject: Any?, val item: Any?) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val cont = targetObject as m_2<Unit>
                val dispatcher = item as HandlerMainDispatcher
                cont.C(dispatcher, Unit)
            }
            else -> {
                val client = targetObject as u_2
                val request = item as x_2
                val requestId = request.a
                // Holding the client's monitor makes the lookup and removal one step for code that
                // also locks client; if the entry is already gone, nothing happens.
                synchronized(client) {
                    val pending = client.e[requestId]
                    if (pending != null) {
                        client.e.remove(requestId)
                        val ex = y_2("Timed out waiting for response", null)
                        pending.c(ex)
                        client.c()
                    }
                }
            }
        }
    }
}
