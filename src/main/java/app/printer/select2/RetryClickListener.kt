/*
 * On a dialog click, clears the fragment's dialogPending flag and then calls resetFlags, in that
 * order.
 */
package app.printer.select2

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class RetryClickListener(private val fragment: SelectFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.dialogPending = false
        fragment.resetFlags()
    }
}
