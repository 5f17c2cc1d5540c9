package chat.screen

import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import app.chatbot.message.ExecuteScenarioManual
import app.chatbot.message.ManualMessage
import app.printer.ui.BrowserLauncher
import app.viewmodel2.ChatbotViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

/**
 * Click action for a manual link.
 *
 * When the link has a sub-manual category, the [ExecuteScenarioManual] action is passed to the
 * view model. Otherwise the link's URI is opened in a browser; any failure there is ignored.
 */
class ManualLinkClickAction(private val manualLink: ChatbotApiService.ManualLink, private val viewModel: ChatbotViewModel, private val message: ManualMessage, private val columnScope: ColumnScope, private val activity: PrinterConnectActivity?) : () -> Unit {
  override fun invoke() {
        val subCategory = manualLink.subManualCategory
        // A sub-manual category takes precedence; the link's URI is used only when it is null.
        if (subCategory != null) {
            // The message's raw node type is converted to the repository enum before the action is
            // built.
            val nodeType = ChatbotRepository.ScenarioNodeType.fromType(message.nodeType)
            val action = ExecuteScenarioManual(
                message.uiId,
                message.nodeId,
                nodeType,
                manualLink.label,
                subCategory
            )
            viewModel.completeAction(action)
        } else {
            // Any exception from parsing or launching is swallowed, so the click then has no
            // effect. The launch result is not used.
            runCatching {
                // With no activity nothing is launched.
                activity?.let { pcActivity ->
                    BrowserLauncher(pcActivity)
                        .launchBrowser(Uri.parse(manualLink.uri))
                }
            }
        }
  }
}
