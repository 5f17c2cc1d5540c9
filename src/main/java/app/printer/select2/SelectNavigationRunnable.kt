/*
 * Action 0 swaps the SSID search dialog for the setup progress dialog. Any other action opens
 * CpcNavigationActivity with SCREEN_ID set to chatUi.
 */
package app.printer.select2

import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CpcNavigationActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class SelectNavigationRunnable(private val fragment: SelectFragment, private val action: Int) : Runnable {
    override fun run() {
        val fragment = fragment
        when (action) {
            0 -> {
                // The search dialog is dismissed first so it does not stay behind the new progress
                // dialog.
                fragment.dismissSearchingSsidDialog()
                SelectFragment.SetupProgressDialog().show(
                    fragment.childFragmentManager,
                    "dialog_searching_setup_ssid"
                )
            }

            else -> {
                val intent = Intent(fragment.requireActivity(), CpcNavigationActivity::class.java)
                intent.putExtra(
                    "SCREEN_ID",
                    "chatUi"
                )
                fragment.startActivity(intent)
            }
        }
    }
}
