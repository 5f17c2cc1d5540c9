/*
 * Handles the same agreement callbacks as RegistrationSteps, adding analytics logs and a step that
 * resolves the printer again. Failure outcomes queue DismissProgressDialog plus a dialog or screen
 * event on the presenter's _uiState. The two version-check failures log before queuing. The three
 * proceed outcomes call postEvent with the stored printer and a ConnectionCallback. Its onResult
 * either logs and queues a connection error, or queues FinishResolveIpAddress and then calls
 * checkAbpAgreement with the resolved printer. The screen events here carry 3 where
 * RegistrationSteps passes 6.
 */
package app.viewmodel2

import app.agreement.CapabilityFetcher
import app.analytics.AnalyticsLogger
import printer.Printer
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.flow.update

// 약관 동의 콜백, 분석 로그 포함
// presenter 인스턴스 + printer를 들고 다니면서 콜백 + 분석 로그 + 재시도 시 ConnectionCallback 전달
internal class RegistrationStepsWithLog(
    private val presenter: PrinterFunctionMenuViewModel,
    private val printer: PrinterDevice
) : CapabilityFetcher {

    override fun onAgreementNotSent() {
        // Neither onAgreementNotSent nor onPolicyUpdated logs an analytics event. Only the two
        // version-check failures and a null resolve result are logged.
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.OpenAbpActivityForNotPPUpdate(3)
            )
        }
    }

    override fun onVersionCheckFailed() {
        // The event is logged before the dialog events are queued. onVersionCheckParseFailed logs the same event
        // name and result.
        AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "show_agreement_screen")
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.ShowConnectionFailureDialogForInternet
            )
        }
    }

    override fun onPolicyUpdated() {
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.OpenAbpActivityForPPUpdate(3)
            )
        }
    }

    /**
     * Resolves the printer again through postEvent. A null result logs "resolve_ip" and
     * queues the connection error dialog without a DismissProgressDialog. Otherwise
     * FinishResolveIpAddress is queued before the agreement check starts.
     */
    override fun onServiceAgreed() {
        presenter.postEvent(printer, object : PrinterConnectActivity.ConnectionCallback {
            override fun onResult(printer: Printer?) {
                // The parameter shadows the printer field, so this check and the branches below
                // use the resolved result, not the PrinterDevice held by this class.
                if (printer == null) {
                    AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "resolve_ip")
                    presenter._uiState.update { state ->
                        state.copy(events = state.events + PrinterFunctionMenuViewModel.UiEvent.ShowIkkyuConnectionErrorDialog)
                    }
                } else {
                    presenter._uiState.update { state ->
                        state.copy(events = state.events + PrinterFunctionMenuViewModel.UiEvent.FinishResolveIpAddress(printer))
                    }
                    // FinishResolveIpAddress is already queued at this point, so any events that
                    // checkAbpAgreement appends land after it.
                    presenter.checkAbpAgreement(printer)
                }
            }
        })
    }

    override fun onAgreementSent() {
        // This body matches onServiceAgreed: a sent agreement re-resolves the printer and
        // continues to the agreement check the same way.
        presenter.postEvent(printer, object : PrinterConnectActivity.ConnectionCallback {
            override fun onResult(printer: Printer?) {
                if (printer == null) {
                    AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "resolve_ip")
                    presenter._uiState.update { state ->
                        state.copy(events = state.events + PrinterFunctionMenuViewModel.UiEvent.ShowIkkyuConnectionErrorDialog)
                    }
                } else {
                    presenter._uiState.update { state ->
                        state.copy(events = state.events + PrinterFunctionMenuViewModel.UiEvent.FinishResolveIpAddress(printer))
                    }
                    presenter.checkAbpAgreement(printer)
                }
            }
        })
    }

    // 아무 동작 없음
    override fun onAgreementRefused() {}

    override fun onAgreementSendFailed() {
        // A failed send is not handled as an error here. It takes the same resolve-and-check path,
        // and only a null resolve result shows an error dialog.
        presenter.postEvent(printer, object : PrinterConnectActivity.ConnectionCallback {
            override fun onResult(printer: Printer?) {
                if (printer == null) {
                    AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "resolve_ip")
                    presenter._uiState.update { state ->
                        state.copy(events = state.events + PrinterFunctionMenuViewModel.UiEvent.ShowIkkyuConnectionErrorDialog)
                    }
                } else {
                    presenter._uiState.update { state ->
                        state.copy(events = state.events + PrinterFunctionMenuViewModel.UiEvent.FinishResolveIpAddress(printer))
                    }
                    presenter.checkAbpAgreement(printer)
                }
            }
        })
    }

    override fun onVersionCheckParseFailed() {
        // As in onVersionCheckFailed, the log call runs before _uiState changes. Only the queued
        // follow-up dialog differs.
        AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "show_agreement_screen")
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.ShowFailureDialog
            )
        }
    }
}
