/*
 * Zero-argument callback that acts according to kind. Kind 0 navigates the captured
 * NavHostController to CpcNavigationDetailKey. Any other kind invokes captured as a function.
 * captured must match kind, or the cast fails.
 */
package app.ui.handlers

import androidx.navigation.NavHostController

class ActionCallback(
    private val captured: Any,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                val navController = captured as NavHostController
                navController.navigate(CpcNavigationDetailKey)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val onOkClick = captured as () -> Any?
                onOkClick()
            }
        }
    }
}
