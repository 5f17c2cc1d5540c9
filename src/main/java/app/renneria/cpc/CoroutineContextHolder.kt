package app.renneria.cpc

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Fixes dispatcher to Dispatchers.IO once, at construction time.
 */
class CoroutineContextHolder {

    val dispatcher: CoroutineDispatcher

    init {
        // touches the shared dispatchers holder before the IO dispatcher is taken
        U8.a0_2.a
        dispatcher = Dispatchers.IO
    }
}
