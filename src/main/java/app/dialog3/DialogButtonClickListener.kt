/*
 * Handles a dialog button press. If the fragment has a request builder, its controller is cast to
 * PrintPreviewController and refreshes the connection status. Otherwise the tag chooses between
 * finishing the activity and dismissing; any other tag does nothing.
 */
package app.dialog3

import android.content.DialogInterface
import app.printpreview2.PrintPreviewController

internal class DialogButtonClickListener(
    private val fragment: NavigateToCpwDialog,
    private val tag: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.requestBuilder?.also { model ->
            val controller = model.controller as PrintPreviewController
            controller.updateConnectionStatus()
        } ?: run {
            when (tag) {
                "ACTIVITY_FINISH" -> fragment.requireActivity().finish()
                "DISMISS" -> fragment.dismiss()
            }
        }
    }
}
