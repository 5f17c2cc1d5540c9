/*
 * Re-invocation block for composables: when it is run with a Composer, it calls either
 * PrinterFunctionContent on the activity or RetryButton, using the stored receiver and argument
 * and the flags captured at construction. The Int passed to invoke is ignored.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.handlers

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.viewmodel2.PrinterFunctionViewModel
import chat.screen.DispatchAction
import chat.screen.RetryButton
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

class PrinterMenuComposable(val flags: Int, val mode: Int, val receiver: Any, val argument: Any) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, num: Int) {
        when (this.mode) {
            0 -> {
                val printerFunctionMenuActivity = this.receiver as PrinterFunctionMenuActivity
                val printerFunctionViewModel = this.argument as PrinterFunctionViewModel
                // Setting the lowest bit of the changed flags marks the call as forced, so Compose
                // runs the content again instead of skipping it.
                printerFunctionMenuActivity.PrinterFunctionContent(printerFunctionViewModel, composer, updateChangedFlags(this.flags or 1))
            }
            else -> {
                val dispatchAction = this.argument as DispatchAction
                RetryButton(this.receiver as Modifier, dispatchAction, composer, updateChangedFlags(this.flags or 1))
            }
        }
    }
}
