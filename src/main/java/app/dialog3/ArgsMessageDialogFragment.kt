/*
 * Shows a non-cancelable alert with one OK button and a message read from the fragment arguments.
 * A nonzero string resource id is used first, and the plain string is the fallback. If there are
 * no arguments or building the dialog throws, it dismisses itself and returns the base class
 * dialog.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * 메시지 아이디와 메시지를 같이 받는 다이얼로그 프래그먼트
 */
public class ArgsMessageDialogFragment : DialogFragment() {
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog: Dialog
        // Back presses and outside touches do not close the dialog, so only the OK button
        // dismisses it.
        isCancelable = false
        val args = arguments
        if (args == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        val messageId = args.getInt("key_args_message_id")
        val message = args.getString("key_args_message_id")
        try {
            val builder = AlertDialog.Builder(requireContext())
                .setPositiveButton(R.string.ok_button, null as DialogInterface.OnClickListener?)
            // getInt returns 0 when the key is missing, so 0 means no resource id was given and
            // the string message is shown.
            if (0 != messageId) {
                builder.setMessage(messageId)
            } else {
                builder.setMessage(message)
            }
            dialog = builder.create()
        } catch (e: Exception) {
            dismiss()
            dialog = super.onCreateDialog(savedInstanceState)
        }
        return dialog
    }


}
