/*
 * Finishes the activity that hosts the given dialog fragment when a dialog button is clicked.
 */
package app.dialog3

import android.content.DialogInterface

internal class FinishActivityListener(private val dialog: FinishMessageDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        this.dialog.activity?.finish()
    }
}
