/*
 * Shows a SsidConfirmDialog, tagged dialog_save_wifi_setting, in the fragment's child fragment
 * manager. The SSID and the authentication value go into its arguments under "ssid" and
 * "authentication".
 */
package app.printer.select2

import android.os.Bundle
import androidx.fragment.app.Fragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class SaveWifiDialogRunnable(private val ssid: String, private val authentication: Int, private val fragment: SelectFragment) : Runnable {
    override fun run() {
        val fragment: Fragment = fragment
        val dialog = SelectFragment.SsidConfirmDialog()
        val bundle = Bundle()
        bundle.putString("ssid", ssid)
        bundle.putInt("authentication", authentication)
        dialog.setArguments(bundle)
        dialog.show(
            fragment.childFragmentManager,
            "dialog_save_wifi_setting"
        )
    }
}
