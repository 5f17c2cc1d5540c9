/*
 * Forwards a click to the host SetupActivity's password confirmation with the printer name fixed
 * at construction, which may be null.
 */
package app.ui.handlers

import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

class SetupPrinterClickListener(
    private val owner: SetupActivity.EnterRouterPasswordDialog,
    private val printerName: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        (owner.requireActivity() as SetupActivity).showPasswordConfirmation(printerName)
    }
}
