package app.renneria.cpc

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Fixes dispatcher to Dispatchers.IO once, at construction time.
 */
class CoroutineContextHolder {

    val dispatcher: CoroutineDispatcher

    init {
        dispatcher = Dispatchers.IO
    }
}
