/*
 * Replaces the fragment's SSID setup dialog. Any previous one is dismissed, and a new
 * SsidSetupDialog gets the SSID and case 0 as arguments. It is stored in ssidSetupDialog before it
 * is shown, so the next run can dismiss it.
 */
package app.printer.select2

import android.os.Bundle
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class SetupSsidDialogRunnable(private val fragment: SelectFragment, private val ssid: String) : Runnable {
    override fun run() {
        val fragment: SelectFragment = fragment
        val setupSsid = ssid
        fragment.ssidSetupDialog?.dismiss()

        val dialog = SelectFragment.SsidSetupDialog()
        val args = Bundle()
        args.putString("key_args_setup_ssid", setupSsid)
        args.putInt("key_args_which_case", 0)
        dialog.setArguments(args)
        fragment.ssidSetupDialog = dialog
        fragment.ssidSetupDialog?.show(
            fragment.childFragmentManager,
            "dialog_setup_ssid_list"
        )
    }
}
