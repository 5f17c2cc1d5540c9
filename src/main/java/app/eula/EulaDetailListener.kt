package app.eula

import android.content.DialogInterface
import app.print.intent.PrintIntentHelper
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey

/**
 * Kind 1: the check button of the home tab's access-point dialog opens the wireless setup at page
 * 5 for the access point ssid, with request code 3.
 */
class EulaDetailListener(
    private val fragment: SelectFragment,
    private val ssid: String?,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 1) {
            val intent = PrintIntentHelper.copyIntent(fragment.requireActivity().intent)
            intent.putExtra("SetupActivity.PARAMETER_PAGE", 5)
            if (ssid != null) {
                intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", ApKey(ssid))
            }
            intent.setClass(fragment.requireActivity(), SetupActivity::class.java)
            intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", true)
            fragment.startActivityForResult(intent, 3)
        }
    }
}
