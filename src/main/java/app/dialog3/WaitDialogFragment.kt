/*
 * Shows a ProgressDialog with a fixed string-resource message. Because onCreate clears cancelable,
 * back and outside taps can't close it. DialogRunnable adds it under the "dialog" tag.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import app.printer.select2.BaseDialogFragment

class WaitDialogFragment : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ProgressDialog(context).apply {
            setMessage(getString(R.string.DS_Global0109))
            isIndeterminate = false
        }
    }
}
