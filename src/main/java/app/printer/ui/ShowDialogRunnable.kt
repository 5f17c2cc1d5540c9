/*
 * Shows a ConfirmDialog built from string ids under a tag, and skips it when a fragment with that
 * tag already exists, so repeated runs do not stack dialogs.
 */
package app.printer.ui

import app.dialog.ConfirmDialog
import app.dialogbase.BaseDialogFragment

class ShowDialogRunnable(
    val presenter: FunctionItemClickHandler,
    val tag: String,
    listener: ConfirmDialog.ResultListener,
    val titleId: Int,
    val messageId: Int,
    val buttonId: Int
) : Runnable {

    /**
     * The listener must be a BaseDialogFragment; otherwise construction throws ClassCastException.
     */
    val dialog: BaseDialogFragment = listener as BaseDialogFragment

    override fun run() {
        val fm = presenter.getActivity().getSupportFragmentManager()
        if (fm.findFragmentByTag(tag) == null) {
            val newDialog = ConfirmDialog.newWithMessageIds(
                dialog as ConfirmDialog.ResultListener,
                titleId,
                messageId,
                buttonId,
                true
            )
            newDialog.showDialog(fm, tag)
        }
    }
}
