package app.eula

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/** Kind 2: OK of the home tab's connect dialog closes it, and the tab shows its selected printer again. */
class EulaAgreeListener(private val fragment: SelectFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 2) {
            dialog?.dismiss()
            fragment.refreshPrinterState()
        }
    }
}
