/*
 * Dialog button handler that chooses a view model field by kind. Kind 0 posts the stored value to
 * wifiSwitchState, kind 1 posts null to dismissEvent, and any other kind does nothing.
 */
package app.printer.select2

import android.content.DialogInterface
import app.viewmodel2.SevenTextViewModel

class ViewModelPostListener(
    private val kind: Int,
    private val viewModel: SevenTextViewModel,
    private val value: String?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 0) {
            viewModel.wifiSwitchState.postValue(value)
        } else if (kind == 1) {
            viewModel.dismissEvent.postValue(null)
        }
    }
}
