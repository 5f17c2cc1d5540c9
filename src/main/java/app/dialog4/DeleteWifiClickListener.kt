/*
 * Handles a click in one of two ways chosen by kind. A kind of 0 posts null to signal10 of a
 * ChatbotSignals, and any other value shows the network-setting delete confirmation as a child
 * dialog of a MenuFragment.
 */
package app.dialog4

import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment
import app.viewmodel2.ChatbotSignals

class DeleteWifiClickListener(@JvmField val targetHolder: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // targetHolder must match kind: a ChatbotSignals for 0 and a MenuFragment otherwise, or
        // the cast throws.
        when (kind) {
            0 -> (targetHolder as ChatbotSignals).signal10.postValue(null)

            else -> {
                val menuFragment = targetHolder as MenuFragment
                val dialog = MenuFragment.DeleteNetworkSettingConfirmDialog()
                dialog.show(menuFragment.childFragmentManager, "dialog_delete_wifi_setting")
            }
        }
    }
}
