package androidx.work.impl.background.greedy

import android.content.Intent
import app.viewmodel2.SelectFragmentViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ChatbotActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Kind 1 opens the chat for the printer that the OpenChat event names.
 */
class OpenChatAction(private val kind: Int, private val target: Any, private val event: Any) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val fragment = target as SelectFragment
                val chat = event as SelectFragmentViewModel.ChatbotEvent.OpenChat
                val intent = Intent(fragment.requireActivity(), ChatbotActivity::class.java)
                intent.putExtra("CPC_PRINTER_DEVICE_ID", chat.deviceId)
                intent.putExtra("PRINTER_MODEL_NAME", chat.modelName)
                intent.putExtra("PRINTER_PDR_ID", chat.pdrId)
                fragment.startActivity(intent)
            }
        }
    }
}
