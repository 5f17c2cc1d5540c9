/*
 * Gate for a function. showIfSupported runs the function at once unless DialogUtils reports the
 * supported-language list as unsupported. In that case it stores a notice and a listener, then
 * shows a non-cancelable one-button dialog whose OK button runs the function.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import print.ui.DialogUtils
import app.printer.ui.SupportedLanguages
import app.dialog.AlertDialogBuilder

class UnsupportedFunctionDialogFragment : DialogFragment() {
    /**
     * These fields are filled only by showIfSupported and aren't saved, so a dialog the system
     * recreates has a null message and no OK action.
     */
    private var message: String? = null
    private var positiveListener: DialogInterface.OnClickListener? = null

    fun showIfSupported(fragmentManager: FragmentManager, function: () -> Any?) {
        if (DialogUtils.isUnsupportedFunction(SupportedLanguages.supportedLanguages)) {
            message = MyApplication.getAppContext().getString(R.string.DS_27_5000)
            positiveListener = FunctionClickListener(function)
            show(fragmentManager, "UnsupportedFunction")
        } else {
            function.invoke()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setCancelable(false)
        // If building fails, the fragment is dismissed only when it already holds a dialog, and
        // the base class's dialog is returned.
        return try {
            AlertDialogBuilder(activity)
                .setTitle(null)
                .setMessage(message)
                .setPositiveButton(R.string.DS_OK, positiveListener)
                .create()

        } catch (e: Exception) {
            if (dialog != null) {
                dismiss()
            }
            super.onCreateDialog(savedInstanceState)
        }
    }
}
