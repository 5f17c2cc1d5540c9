package app.viewmodel2

import app.agreement.AgreementCallback
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.flow.update

// 약관 동의 콜백 - presenter 인스턴스 + printer를 들고 다니면서 콜백 발생 시 StateFlow에 Event 추가 또는 connect ID 재요청
internal class RegistrationSteps(
    private val presenter: PrinterFunctionMenuViewModel,
    private val printer: PrinterDevice
) : AgreementCallback {

    /**
     * The progress dialog is dismissed before the agreement screen opens, because the two events
     * are appended in that order. RegistrationStepsWithLog passes 3 here instead of 6.
     */
    override fun openAgreementForNotPPUpdate() {
        // update reruns the lambda if the state changed concurrently, so existing events are kept
        // and both new ones are appended together.
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.OpenAbpActivityForNotPPUpdate(6)
            )
        }
    }

    override fun showInternetConnectionError() {
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.ShowConnectionFailureDialogForInternet
            )
        }
    }

    override fun showError() {
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.OpenAbpActivityForPPUpdate(6)
            )
        }
    }

    /**
     * All three retry variants behave the same: they request a connect ID again for the printer
     * given at construction.
     */
    override fun retryRegistration() {
        presenter.requestConnectId(printer)
    }

    override fun retryRegistration2() {
        presenter.requestConnectId(printer)
    }

    // 아무 동작 없음
    override fun noOp() {}

    override fun retryRegistration3() {
        presenter.requestConnectId(printer)
    }

    override fun showIpError() {
        presenter._uiState.update { state ->
            state.copy(
                events = state.events +
                    PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog +
                    PrinterFunctionMenuViewModel.UiEvent.ShowFailureDialog
            )
        }
    }
}
