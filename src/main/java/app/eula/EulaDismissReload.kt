/*
 * Whatever dialog is dismissed, returns the EulaActivity to its tabs through
 * PrinterConnectActivity.returnToTabs.
 */
package app.eula

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

class EulaDismissReload(val activity: EulaActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // Upcast with no runtime check, since EulaActivity is a PrinterConnectActivity.
        val connectActivity: PrinterConnectActivity = activity
        connectActivity.returnToTabs()
    }
}
