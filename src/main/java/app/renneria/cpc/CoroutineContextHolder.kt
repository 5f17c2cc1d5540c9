package app.renneria.cpc

import kotlinx.coroutines.CoroutineDispatcher
import scheduling.IoDispatcher

/**
 * Fixes dispatcher to IoDispatcher once, at construction time.
 */
class CoroutineContextHolder {

    val dispatcher: CoroutineDispatcher

    init {
        // touches the shared dispatchers holder before the IO dispatcher is taken
        U8.a0_2.a
        dispatcher = IoDispatcher
    }
}
