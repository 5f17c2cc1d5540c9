/*
 * When the dialog appears, disables its positive button and hooks a PasswordInputWatcher to the
 * field, which re-enables the button only while the text passes its check.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText

class DialogShowListener(private val dialog: AlertDialog, private val text: EditText) :
    DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        val button: Button? = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button?.isEnabled = false
        text.addTextChangedListener(PasswordInputWatcher(button))
    }
}
