/*
 * Holds a singleton that, on first access, tries to build a coroutine dispatcher over an
 * asynchronous main-looper Handler obtained through reflection.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

internal object MainHandler {

    @Volatile
    private var choreographer: Choreographer? = null
    const val UNSET = 0

    init {
        // Any failure is swallowed; the dispatcher is not kept.
        val mainDispatcher: HandlerDispatcher? = runCatching<HandlerDispatcher> {
            // Handler.createAsync yields a handler whose messages are asynchronous, so they are
            // not held back by looper sync barriers.
            createAsyncHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()
    }

    @VisibleForTesting
    fun createAsyncHandler(looper: Looper): Handler {
        // Looks up the static createAsync(Looper) by name; this throws NoSuchMethodException where
        // the platform lacks it, which the runCatching above absorbs.
        val method = android.os.Handler::class.java.getDeclaredMethod(
            "createAsync",
            *arrayOf(Looper::class.java)
        )
        // The receiver is null because the method is static.
        return method.invoke(null, looper) as Handler
    }
}
