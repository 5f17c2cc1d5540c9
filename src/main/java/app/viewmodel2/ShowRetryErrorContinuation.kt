/*
 * Finds the printer's catalog entry with id "webInfoPrint" and emits ShowError with its name, or
 * NavigateBack when there is no usable name.
 */
package app.viewmodel2

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

// 프린터의 "webInfoPrint" 카탈로그 이름을 찾아 오류 Effect로 내보내고, 이름이 없으면 뒤로 이동
internal class ShowRetryErrorContinuation(
    private val viewModel: ViewerViewModel
) {
    fun run() {
        val ijCsPrinter = viewModel.printer as? IjCsPrinterExtension ?: return
        val deviceId = ijCsPrinter.macAddress
        val catalogs = viewModel.cvCatalogInfoRepository.fetchCatalogs(deviceId)
        // A null catalog list, no matching id, or an entry with an empty name all give "" and lead
        // to NavigateBack.
        val webInfoName = catalogs?.firstOrNull { it.id == "webInfoPrint" }?.name ?: ""
        if (webInfoName.isEmpty()) {
            viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
        } else {
            viewModel.emitEffect(ViewerViewModel.Effect.ShowError(webInfoName))
        }
    }
}
