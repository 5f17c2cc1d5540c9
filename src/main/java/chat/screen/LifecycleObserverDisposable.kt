/*
 * Acts as the dispose result of a Compose DisposableEffect, detaching a LifecycleStartStopObserver
 * from its owner's lifecycle once the effect leaves composition.
 */
package chat.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

/** Removes [observer] from the owner's lifecycle on disposal. */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleStartStopObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
