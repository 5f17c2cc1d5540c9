package app.dialog3

import android.app.Dialog

/** The dialogs a screen keeps open over its function list, closed when the screen pauses. */
object DialogDismisser {
    var firstDialog: Dialog? = null
    var secondDialog: Dialog? = null
    var thirdDialog: Dialog? = null
    var fourthDialog: Dialog? = null
    var fifthDialog: Dialog? = null

    private fun close(dialog: Dialog?): Dialog? {
        if (dialog != null && dialog.isShowing) dialog.dismiss()
        return null
    }

    fun dismissFirstDialog() { firstDialog = close(firstDialog) }
    fun dismissSecondDialog() { secondDialog = close(secondDialog) }
    fun dismissThirdDialog() { thirdDialog = close(thirdDialog) }
    fun dismissFourthDialog() { fourthDialog = close(fourthDialog) }
    fun dismissFifthDialog() { fifthDialog = close(fifthDialog) }
}
