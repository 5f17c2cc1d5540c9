package app.dispatch

import U8.B0_2
import U8.O_2
import U8.Q0_2
import U8.S_2
import U8.c0_2
import kotlin.coroutines.CoroutineContext

abstract class MainDispatcher : B0_2(), S_2 {
    override fun R(timeMillis: Long, block: Q0_2, context: CoroutineContext): c0_2 {
        // Timed callbacks are delegated to `O_2.a`, not scheduled on this dispatcher.
        return O_2.a.R(timeMillis, block, context)
    }
}
