/*
 * Syncs the catalog for the selected printer and then picks the next chatbot event for the select
 * screen's view model. run builds a token manager and repository from the application context. It
 * passes them, with the printer extension, the registrar and the view model's preferences, into
 * the catalog sync, and waits for that sync to finish before checking the printer's fields.
 */
package app.viewmodel2

import app.cpc.CpcCatalogSync
import printer.registration.PrinterRegistrar
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class CpcSupportCheck(
    private val printerExtension: IjCsPrinterExtension,
    private val canonUser: PrinterRegistrar,
    private val viewModel: SelectFragmentViewModel
)
{

    suspend fun run() {
        // The !! throws if the application context is null at this point.
        val context = MyApplication.getAppContext()!!
        val tokenManager = RenneRiaTokenManager(context)
        val repository = CpcPrinterRepository(tokenManager)
        val cpcPreferences = viewModel.cpcPreferences
        val catalogSync = CpcCatalogSync(printerExtension,canonUser, repository, cpcPreferences)
        catalogSync.syncCpcCatalog()

        // Only pdrID "4" together with cpcSupport 1 leads to the navigation check; every other
        // pair sends the guides request through the preprocessing path.
        if (printerExtension.pdrID == "4" && printerExtension.cpcSupport == 1) {
            viewModel.checkCpcNavigation(printerExtension)
        } else {
            viewModel.sendEventWithPreprocess(SelectFragmentViewModel.ChatbotEvent.FinishGetCpcSupportAndRequestValuateGuides)
        }
        // Sent on both branches, after the branch's own call returns.
        viewModel.sendEvent(SelectFragmentViewModel.ChatbotEvent.ShouldInitViews)
    }
}
