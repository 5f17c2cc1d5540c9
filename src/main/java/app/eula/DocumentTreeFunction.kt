/*
 * Maps kind to one action, and each action returns Unit. Kind 0 opens the document-tree picker
 * from an EulaActivity. Kind 1 runs a stored no-argument callback after an error. Any other kind
 * moves a SelectFragment on to setup.
 */
package app.eula

import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class DocumentTreeFunction(val owner: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        val b = owner
        when (kind) {
            0 -> {
                val b1 = o as Boolean?
                val activity: PrinterConnectActivity = b as EulaActivity
                val intent = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
                // LOCAL_ONLY limits the picker to documents on the device, and the result returns
                // under request code 100.
                intent.putExtra("android.intent.extra.LOCAL_ONLY", true)
                activity.startActivityForResult(intent, 100)
                return Unit
            }
            1 -> {
                // The argument must be a non-null Throwable; it is only cast, never read.
                val error = o as Throwable
                val onDone = b as Function0<*>
                onDone.invoke()
                return Unit
            }
            else -> {
                val s = o as String?
                val fragment = b as SelectFragment
                fragment.dismissDemandResearchDialog()
                fragment.launchSetupActivity()
                return Unit
            }
        }
    }
}
