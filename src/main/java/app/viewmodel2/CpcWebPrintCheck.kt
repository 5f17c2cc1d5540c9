/*
 * Decides, from the printer's cpcSupport code, whether a web-print flow goes on to printer login
 * or reports that CPC is not supported. Code 1 logs in and code 2 reports no support. Code -1 may
 * fetch support status on the IO dispatcher, sync the CPC catalog when supported, post Ready, and
 * then re-check cpcSupport. Any other code matches no branch and posts nothing.
 */
package app.viewmodel2

import android.content.Context
import app.cpc.CpcCatalogSync
import app.cpc.FetchCpcVersionService
import app.cpc2.CpcConstants
import app.consent.PrefsStoreOne
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.registration.PrinterRegistrar

/**
 * Suspending because of withContext, so it must be called from a coroutine.
 */
suspend fun startCheckCpcWhenWebPrint(
    printerExtension: IjCsPrinterExtension,
    eulaActivityViewModelTwo: EulaActivityViewModel,
    cpcPrinterRepository: CpcPrinterRepository,
    context: Context,
    abpPreferenceHandlerTwo: PrefsStoreOne,
    cpcVersionRepository: PrinterRegistrar
) {
    when (printerExtension.cpcSupport) {

        1 -> {

            eulaActivityViewModelTwo.startPrinterLogin(printerExtension, context)
        }

        2 -> {

            eulaActivityViewModelTwo.postEvent(EulaActivityViewModel.EulaEventsHandler.CpcNotSupported)
        }

        -1 -> {

            // An unparseable default version becomes 0.0; toInt truncates, so "1.9" gives 1 and
            // passes the check, while "2.0" gives 2 and goes straight to CpcNotSupported.
            val lastCheckedVersion =
                CpcConstants.defaultCatalogVersion.toDoubleOrNull() ?: 0.0

            if (lastCheckedVersion.toInt() <= 1) {

                eulaActivityViewModelTwo.postEvent(EulaActivityViewModel.EulaEventsHandler.ShowLoading)

                val versionService = FetchCpcVersionService(cpcVersionRepository)
                // Only the fetch runs on the IO dispatcher; the event posts around it stay on the
                // caller's context.
                val isCpcSupported = withContext(Dispatchers.IO) {
                    versionService.fetchAndUpdateCpcSupportsStatus()
                }

                if (isCpcSupported) {
                    CpcCatalogSync(
                        printerExtension,
                        cpcVersionRepository,
                        cpcPrinterRepository,
                        abpPreferenceHandlerTwo
                    ).syncCpcCatalog()
                }

                // Ready is posted whether or not the fetch reported support, which ends the
                // ShowLoading posted above.
                eulaActivityViewModelTwo.postEvent(EulaActivityViewModel.EulaEventsHandler.Ready)

                // cpcSupport is read again after the fetch and catalog sync, and only a value of 1
                // at this point leads to login.
                if (printerExtension.cpcSupport == 1) {
                    eulaActivityViewModelTwo.startPrinterLogin(printerExtension, context)
                } else {
                    eulaActivityViewModelTwo.postEvent(EulaActivityViewModel.EulaEventsHandler.CpcNotSupported)
                }

            } else {

                eulaActivityViewModelTwo.postEvent(EulaActivityViewModel.EulaEventsHandler.CpcNotSupported)
            }
        }
    }
}
