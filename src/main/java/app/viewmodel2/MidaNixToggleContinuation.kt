/*
 * Sets the checked flag of the MidaNix tool for the selected printer and saves that choice per
 * printer. run changes nothing when there is no current cpcInfoState, no catalog list, or no
 * catalog with id webInfoPrint. Otherwise it replaces the state with a copy whose checked equals
 * enabled and stores enabled in shared preferences.
 */
package app.viewmodel2

import android.content.Context
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class MidaNixToggleContinuation(
    private val viewModel: PrinterFunctionViewModel,
    private val enabled: Boolean,
) {

    suspend fun run() {
        val current = viewModel.cpcInfoState.value ?: return
        val printer = viewModel.printerManagerService.getSelectedPrinter()!!
        val macAddress: String = printer.macAddress
        val catalogList = viewModel.midaNixRepository.fetchCatalogs(macAddress) ?: return
        // A match yields the literal webInfoPrint, so the lookup only decides whether to continue;
        // other catalogs are ignored.
        val midaNixId = catalogList.firstOrNull { it.id == "webInfoPrint" }?.id ?: return
        val updated = PrinterFunctionViewModel.MidaNix(
            midaNixName = current.midaNixName,
            description = current.description,
            iconPath = current.iconPath,
            checked = enabled,
        )
        // The state changes before the preference write, and apply() saves to disk asynchronously.
        viewModel.cpcInfoState.value = updated
        val context = MyApplication.getAppContext()
        val selectedMacAddress: String = printer.macAddress
        // Key example: for a MAC value m the key is m_webInfoPrint, so each printer keeps its own
        // setting.
        context.getSharedPreferences("cv_tool_enabled_preference", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("${selectedMacAddress}_$midaNixId", enabled)
            .apply()
    }
}
