package app.webarchive

import app.dialog3.DialogHolder

/** Dismisses the second dialog and clears it. */
class DismissOptionsDialogRunnable : Runnable {
    /**
     * Dismisses secondDialog only if it is showing, but clears the slot either way.
     */
    override fun run() {
        val second = DialogHolder.secondDialog
        if (second != null) {
            if (second.isShowing) second.dismiss()
            DialogHolder.secondDialog = null
        }
    }
}
