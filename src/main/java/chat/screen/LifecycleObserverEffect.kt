/*
 * DisposableEffect body that registers a LifecycleStartStopObserver for the view model on the
 * owner's lifecycle. It returns a LifecycleObserverDisposable holding that same owner and
 * observer, so the effect's disposal has access to this registration.
 */
package chat.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner
import app.viewmodel2.ChatbotViewModel

class LifecycleObserverEffect(
    val `$lifecycleOwner`: LifecycleOwner,
    val `$viewModel`: ChatbotViewModel
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = LifecycleStartStopObserver(`$viewModel`)
        `$lifecycleOwner`.lifecycle.addObserver(observer)
        return LifecycleObserverDisposable(`$lifecycleOwner`, observer)
    }
}
