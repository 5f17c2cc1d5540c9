/*
 * Keeps up to five dialog references in process-wide singleton slots so code elsewhere can close
 * them. Callers assign a dialog to a slot, and the matching dismiss method closes it if it is
 * showing, then empties the slot.
 */
package app.dialog3

import android.app.AlertDialog
import app.widget.AlertDialogHelper

object DialogHolder {
    var firstDialog: AlertDialog? = null
    var secondDialog: AlertDialog? = null
    var thirdDialog: AlertDialog? = null
    var fourthDialog: AlertDialog? = null 
    /**
     * This slot holds an AlertDialogHelper instead of an AlertDialog. Its dismiss method uses the
     * helper's own isShowing and dismiss.
     */
    var fifthDialog: AlertDialogHelper? = null


    object DialogDismisser {
        fun dismissFirstDialog() {
            // The slot is cleared even when the dialog is already hidden. On an empty slot the
            // call does nothing.
            firstDialog?.let {
                if (it.isShowing) it.dismiss()
                firstDialog = null
            }
        }

        fun dismissSecondDialog() {
            secondDialog?.let {
                if (it.isShowing) it.dismiss()
                secondDialog = null
            }
        }

        fun dismissThirdDialog() {
            thirdDialog?.let {
                if (it.isShowing) it.dismiss()
                thirdDialog = null
            }
        }

        fun dismissFourthDialog() {
            fourthDialog?.let {
                if (it.isShowing) it.dismiss()
                fourthDialog = null
            }
        }


        fun dismissFifthDialog() {
            fifthDialog?.let {
                if (it.isShowing) it.dismiss()
                fifthDialog = null
            }
        }
    }

}
