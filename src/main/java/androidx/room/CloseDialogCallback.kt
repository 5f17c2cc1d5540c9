/*
 * Closes something when invoked, chosen by kind: kind 1 writes false into a Compose MutableState,
 * and every other kind finishes a PrinterConnectActivity target.
 */
package androidx.room

import androidx.compose.runtime.MutableState
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

// Runs one of several merged callback bodies, picked by kind.
class CloseDialogCallback(val target: Any?, val kind: Int) : () -> Any? {
    @Override
    override fun invoke(): Any? {
        when(this.kind) {
            1 -> {
                val state = this.target as MutableState<Boolean?>
                state.value = false
                return Unit
            }
            else -> {
                // The nullable cast lets a null target pass silently, while a non-null target of
                // another type throws ClassCastException.
                val connectActivity = this.target as PrinterConnectActivity?
                if (connectActivity != null) {
                    connectActivity.finish()
                }
                return Unit
            }
        }
    }
}
