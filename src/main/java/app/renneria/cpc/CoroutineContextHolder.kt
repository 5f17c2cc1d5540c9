package app.renneria.cpc

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Fixes dispatcher to Dispatchers.IO once, at construction time.
 */
class CoroutineContextHolder {

    val dispatcher: CoroutineDispatcher

    init {
        // touches the default dispatcher before the IO dispatcher is taken
        Dispatchers.Default
        dispatcher = Dispatchers.IO
    }
}
