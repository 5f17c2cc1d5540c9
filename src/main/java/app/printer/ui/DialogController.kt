/*
 * Keeps at most one settings dialog from DialogUtils showing for an activity. It registers a
 * DialogPauseObserver so that dialog is dismissed when the activity pauses.
 */
package app.printer.ui

import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.dialog3.DialogUtils
import app.ui.handlers.DialogResultClickListener

class DialogController(val activity: FragmentActivity) {
    /**
     * Holds the last dialog created, showing or not, and DialogPauseObserver reads it.
     */
    var dialog: AlertDialog? = null

    init {
        // Only an AppCompatActivity is accepted; any other FragmentActivity throws before the
        // observer is registered.
        if (activity !is AppCompatActivity) {
            throw IllegalArgumentException(
                "activity should extends AppCompatActivity to observe activity lifecycle"
            )
        }
        activity.lifecycle.addObserver(DialogPauseObserver(this))
    }

    fun showIfNotShowing(listener: DialogResultClickListener?): Boolean {
        // If a dialog is showing, it is kept and false is returned; a null or dismissed one is
        // replaced by a new dialog and true is returned.
        dialog?.takeIf { it.isShowing }?.let { return false }

        dialog = DialogUtils.createSettingsDialog(activity, listener)
        dialog!!.show()
        return true
    }
}
