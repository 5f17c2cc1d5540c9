package handlers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.fragment.app.DialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Kind 1: the connect ID confirmed in the connect ID dialog of PrinterFunctionMenuActivity is put
 * on the clipboard, and the dialog is closed.
 */
class ConnectIdMessageHandler(private val target: Any, private val kind: Int) : (String?) -> Unit {
    override fun invoke(value: String?) {
        when (kind) {
            1 -> {
                val activity = target as PrinterFunctionMenuActivity
                if (value != null) {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("connect_id", value))
                }
                (activity.supportFragmentManager.findFragmentByTag("show_connect_id_dialog") as? DialogFragment)
                    ?.dismissAllowingStateLoss()
            }
        }
    }
}
