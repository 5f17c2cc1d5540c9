package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.agreement.AgreementManager
import app.agreement.AgreementState
import android.app.Activity
import android.view.View
import androidx.lifecycle.viewModelScope
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.viewmodel2.MidaNixToggleContinuation
import app.viewmodel2.OpenCvSettingContinuation
import app.viewmodel2.PrinterFunctionViewModel

class PrinterFunctionMenuActivity : Activity() {

    private fun showDialogCoroutine() {
        showDialog(7)
    }

    private fun refreshCoroutine() {
        refreshMenu()
    }

    private fun inkStatusUpdateCoroutine() {
        // The flag is cleared after one update, so each forced request refreshes the ink status
        // only once.
        if (isInkStatusUpdateForced) {
            mInkStatusView.updateInkStatus(mPrinter)
            isInkStatusUpdateForced = false
        }
    }

    private fun printerResolveCoroutine() {
        onPrinterResolved(mPrinter)
    }

    inner class InkStatusAreaHider {
        fun hideInkStatusArea() {
            mInkStatusArea.visibility = View.GONE
        }
    }

}

// Starts the CV tool toggle in the view model's scope.
private fun PrinterFunctionViewModel.toggleMidaNix(enabled: Boolean) {
    viewModelScope.launch(block = MidaNixToggleContinuation(this, enabled, null))
}

// Queues a navigation event on the UI state.
private fun PrinterFunctionViewModel.requestNavigation() {
    // Appends to the current events so events already queued but not yet handled are kept.
    val events = uiState.value.events + PrinterFunctionViewModel.Event.NavigationRequested
    uiState.update { it.copy(events = events) }
}

// Queues a dialog event on the UI state.
private fun PrinterFunctionViewModel.requestDialog() {
    val events = uiState.value.events + PrinterFunctionViewModel.Event.DialogRequested
    uiState.update { it.copy(events = events) }
}

// Opens the CV setting when the agreement was given for this printer, otherwise asks for the agreement.
private fun PrinterFunctionViewModel.openCvSetting() {
    val context = MyApplication.getAppContext()
    // Mode 0 is MODE_PRIVATE.
    val sharedPreferences = context.getSharedPreferences("cv_agreement_preference", 0)
    val printer = app.di.Session()
    // Printers that are not IjCsPrinterExtension get no event at all.
    if (printer is IjCsPrinterExtension) {
        val isAgreed = AgreementManager.state == AgreementState.AGREE
        // The stored consent is per printer, keyed by MAC address. It is honoured only while the
        // global agreement state is also AGREE.
        if (sharedPreferences.getBoolean("cv_agreement_" + printer.macAddress, false) && isAgreed) {
            viewModelScope.launch(block = OpenCvSettingContinuation(printer, this, null))
        } else {
            uiState.update { it.copy(events = it.events + PrinterFunctionViewModel.Event.ShowCvAgreement) }
        }
    }
}
