@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dialog3

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Re-runs the content with the captured arguments when its recompose scope restarts.
internal class ScopeUpdateLambda(
    private val owner: PreNotificationPermissionDialogFragment,
    private val retry: Function0<Unit>,
    private val changedFlags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The passed changed value is ignored. The captured flags get bit 1 set, forcing
        // recomposition instead of a skip.
        owner.showPrePermissionContent(retry, composer, updateChangedFlags(changedFlags or 1))
    }
}
