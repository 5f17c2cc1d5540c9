package app.eula

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.function.MonitoringNotificationCommunicationUseCase
import app.printer.ui.HomeMenuBuilder
import app.renneria.cpc.CreativeParkLinks
import app.viewmodel2.EulaActivityViewModel.EulaEventsHandler
import app.viewmodel2.HandlingCpcStateCoroutine
import app.viewmodel2.PpclProcessingViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity
import kotlinx.coroutines.launch

/**
 * The links from outside that the launcher takes on after the agreement: the account login's return
 * (canonij1cpc://?src=0&code=..., the redirect URI of the login URL) and a craft content of the portal
 * (CreativeParkLinks.baseUrl with its queryParamNames).
 */
object IncomingLinks {

    /** Takes on the launcher's link; false when its intent holds none of these, and the start goes on as usual. */
    @JvmStatic
    fun route(activity: EulaActivity): Boolean {
        val data = activity.intent.data
        if (data == null || !data.isHierarchical) return false
        val code = if (data.scheme == "canonij1cpc") data.getQueryParameter("code") else null
        if (code != null) {
            // The code is traded for tokens; the screen goes on by the events the trade posts, and the
            // login dialog's answer (ShowCanonLogin) by WebNavigateFunction.
            val tokens = RenneRiaTokenManager(activity.applicationContext)
            ViewModelProvider(activity)[PpclProcessingViewModel::class.java].connectedView
                .observe(activity) { WebNavigateFunction(activity, 0)(it) }
            activity.lifecycleScope.launch {
                HandlingCpcStateCoroutine(
                    CpcPrinterRepository(tokens), code, tokens, activity.printerRepository,
                    MonitoringNotificationCommunicationUseCase(), activity.viewModel,
                    activity.printerRepository.getSelectedPrinter(),
                ).run()
            }
            return true
        }
        val names = CreativeParkLinks.queryParamNames
        val contentsId = if (data.host == Uri.parse(CreativeParkLinks.baseUrl).host) data.getQueryParameter(names[0]) else null
        if (contentsId == null) return false
        // As the home tab's craft item: only a printer that the craft site serves.
        val printer = activity.printerRepository.getSelectedPrinter()
        if (printer == null || !HomeMenuBuilder.isCreativeParkWebAvailable(printer)) {
            activity.viewModel.postEvent(EulaEventsHandler.ShowCreativeParkFailure)
            return true
        }
        activity.goToNextScreen(
            Intent(activity, CreativeParkContentsDownloadActivity::class.java)
                .putExtra("CONTENTS_ID", contentsId)
                .putExtra("FILE_ID", data.getQueryParameter(names[1]))
                .putExtra("IS_PARTS", data.getQueryParameter(names[2]))
        )
        return true
    }
}
