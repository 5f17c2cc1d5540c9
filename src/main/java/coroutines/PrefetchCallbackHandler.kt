package coroutines

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** Drops a failure of a prefetch coroutine, so the app goes on without the prefetched data. */
class PrefetchCallbackHandler(@Suppress("UNUSED_PARAMETER") owner: Any?) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
