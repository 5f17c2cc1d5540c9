/*
 * Turns agreement-flow callbacks into presenter state changes for one printer. The failure and
 * policy outcomes append DismissProgressDialog and then a dialog or screen event to the events
 * list of _uiState, so the UI handles the dismiss first. The three proceed outcomes pass the
 * stored printer to requestConnectId. A refusal does nothing.
 */
package app.viewmodel2

import app.agreement.CapabilityFetcher
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.flow.update

// 약관 동의 콜백 - presenter 인스턴스 + printer를 들고 다니면서 콜백 발생 시 StateFlow에 Event 추가 또는 connect ID 재요청
internal class RegistrationSteps(
    private val presenter: PrinterFunctionMenuViewModel,
    private val printer: PrinterDevice
) : CapabilityFetcher {

    override fun onAgreementNotSent() {
        // update reruns its lambda until its compare-and-set succeeds, so the lambda only builds a
        // new state from the one it receives. Events already queued stay ahead of the two new
        // ones.
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.OpenAbpActivityForNotPPUpdate(6)
            )
        }
    }

    override fun onVersionCheckFailed() {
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
                    PrinterFunctionMenuViewModel.UiEvent.OpenAbpActivityForPPUpdate(6)
            )
        }
    }

    override fun onServiceAgreed() {
        // onServiceAgreed, onAgreementSent and onAgreementSendFailed share this body, so a failed
        // agreement send still goes on to the connect ID request.
        presenter.requestConnectId(printer)
    }

    override fun onAgreementSent() {
        presenter.requestConnectId(printer)
    }

    // 아무 동작 없음
    override fun onAgreementRefused() {}

    override fun onAgreementSendFailed() {
        presenter.requestConnectId(printer)
    }

    override fun onVersionCheckParseFailed() {
        // Only this outcome queues ShowFailureDialog. onVersionCheckFailed queues the internet
        // connection dialog instead.
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.ShowFailureDialog
            )
        }
    }
}
