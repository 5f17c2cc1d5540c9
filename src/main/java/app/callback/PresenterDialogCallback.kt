package app.callback

import app.printer.ui.FunctionItemClickHandler
import app.printer.ui.LaunchClickListener

/**
 * The function a dialog runs once the user may go on; kind 1 launches Photo Layout for the
 * presenter.
 */
class PresenterDialogCallback(
    private val presenter: FunctionItemClickHandler,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        LaunchClickListener(presenter, kind).handleSplLaunchClick()
    }
}
