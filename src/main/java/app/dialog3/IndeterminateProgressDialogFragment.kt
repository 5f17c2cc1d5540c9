/*
 * Shows a ProgressDialog with a fixed string-resource message. Because onCreate makes the fragment
 * non-cancelable, back presses and outside taps leave it open, so the code that showed it must
 * dismiss it.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import app.printer.select2.BaseDialogFragment

class IndeterminateProgressDialogFragment : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ProgressDialog(context).apply {
            setMessage(getString(R.string.DS_Global0478))
            isIndeterminate = false
        }
    }
}
