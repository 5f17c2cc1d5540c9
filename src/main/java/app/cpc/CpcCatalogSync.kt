/*
 * Logs the printer into the CPC catalog service and writes the resulting ConnectionState onto the
 * selected printer's cpcSupport, navigateToRenneRiaRegistrationStatus and cpcNavigationState
 * fields. A navigateToRenneRiaRegistrationStatus of 1 survives NotSupport and ConnectionFailure,
 * while a cpcSupport of 1 survives only ConnectionFailure. The catalog version preference is
 * stored only for Support or NotSupport, and the constructor printer is connected at the end of
 * every call.
 */
package app.cpc

import app.consent.PrefsStoreOne
import app.cpc2.ConnectionState
import app.cpc2.CpcConstants
import app.cpc2.PrinterCpcService
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.registration.PrinterRegistrar

class CpcCatalogSync(
    private val printer: IjCsPrinterExtension,
    private val printerManagerApplicationService: PrinterRegistrar,
    private val catalogRepository: PrinterCpcService,
    private val cpcCatalogVersionPreferences: PrefsStoreOne,
) {
    /** CPCのカタログ同期・プリンター接続情報更新を実行する。 */
    suspend fun syncCpcCatalog() {
        // CPCコンテンツの登録／更新の現在の処理結果
        val connectionState: ConnectionState = catalogRepository.loginPrinter(printer, printerManagerApplicationService)

        // SDK内の、プリンター毎の発情報を更新する。履歴を保持する例）taskStatusを保持、cpcSupportを更新しない等）
        val selectedPrinter = printerManagerApplicationService.getSelectedPrinter()
        // When the selected printer is not an IjCsPrinterExtension, no fields change, but the
        // preference write and the final connect still run.
        if (selectedPrinter is IjCsPrinterExtension) {
            when (connectionState) {
                is ConnectionState.Support -> {
                    // CPC対応
                    selectedPrinter.cpcSupport = 1
                    selectedPrinter.navigateToRenneRiaRegistrationStatus = 1
                }
                // Example: a status of 1 with NotSupport gives cpcSupport 2, keeps the status at 1
                // and sets cpcNavigationState to 0.
                ConnectionState.NotSupport -> {
                    // CPC非対応
                    selectedPrinter.cpcSupport = 2
                    if (selectedPrinter.navigateToRenneRiaRegistrationStatus != 1) {
                        selectedPrinter.navigateToRenneRiaRegistrationStatus = 0
                    }
                    selectedPrinter.cpcNavigationState = 0
                }
                // Example: cpcSupport 2 on failure becomes -1, while cpcSupport 1 stays 1.
                ConnectionState.ConnectionFailure -> {
                    // 接続失敗: 完了済みの状態は保持する
                    if (selectedPrinter.navigateToRenneRiaRegistrationStatus != 1) {
                        selectedPrinter.navigateToRenneRiaRegistrationStatus = 2
                    }
                    if (selectedPrinter.cpcSupport != 1) {
                        selectedPrinter.cpcSupport = -1
                    }
                }
            }
            // Hands the changed fields to the registrar through connect.
            printerManagerApplicationService.connect(selectedPrinter)
        }
        // カタログ取得に成功した場合はカタログバージョンを保存する
        if (connectionState is ConnectionState.Support || connectionState is ConnectionState.NotSupport) {
            cpcCatalogVersionPreferences.putString(
                CpcConstants.defaultCatalogVersion,
                "cpc_catalog_version_" + printer.macAddress,
            )
        }
        // Runs unconditionally, whatever the ConnectionState and whatever type the selected
        // printer has.
        printerManagerApplicationService.connect(printer)
    }
}
