package dialog

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.dialog3.DialogUtils

/** Shows the activity's message dialogs; state is read by the dismiss listener. */
class MessageDialogHelper(private val activity: AppCompatActivity) {
    @JvmField var state = 0
    private var dismissListener: DialogInterface.OnDismissListener? = null

    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    fun showMessage(message: String) {
        val dialog = DialogUtils.createMessageDialog(activity, null, message)
        dialog.setOnDismissListener(dismissListener)
        dialog.show()
    }
}
