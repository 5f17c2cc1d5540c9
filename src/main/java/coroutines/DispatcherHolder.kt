package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher the home screen's UI work runs on. */
object DispatcherHolder {
    @JvmStatic
    val dispatcher: CoroutineDispatcher
        get() = Dispatchers.Main
}
