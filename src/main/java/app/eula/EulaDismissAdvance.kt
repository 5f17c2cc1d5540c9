/*
 * Whatever dialog is dismissed, sends the EulaActivity on to the screen held in its nextScreen.
 */
package app.eula

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

class EulaDismissAdvance(val activity: EulaActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        activity.goToNextScreen(activity.nextScreen)
    }
}
