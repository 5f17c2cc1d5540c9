/*
 * Turns the outcome callbacks of the capability and agreement flow into UI events on
 * PrinterFunctionViewModel, plus follow-up calls. Callbacks that stop here queue
 * DismissProgressDialog, sometimes followed by an activity or dialog event. The two success
 * callbacks instead hand off to saveAgreementsAndRegister with notifyWhenDone. The refusal,
 * send-failure and both version-check failure callbacks call onCvServiceAgreementFinished only
 * when notifyWhenDone is true.
 */
package app.viewmodel2

import app.agreement.CapabilityFetcher
import alviren.MidaNixInfoFactory
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class MidaNixListener(
    private val viewModel: PrinterFunctionViewModel,
    private val printerExtension: IjCsPrinterExtension,
    private val notifyWhenDone: Boolean,
) : CapabilityFetcher {

    /**
     * transform receives the list read on this pass and may run again if compareAndSet loses to
     * another writer, so it should only build a new list.
     */
    private fun setEvents(transform: (List<PrinterFunctionViewModel.UiEvent>) -> List<PrinterFunctionViewModel.UiEvent>) {
        do {
            val oldState = viewModel.mutableUiState.value
            val newState = oldState.copy(events = transform(oldState.events))
        } while (!viewModel.mutableUiState.compareAndSet(oldState, newState))
    }

    /**
     * The factory's return value is not kept.
     */
    private fun buildMidaNixInfo() {
        MidaNixInfoFactory.buildMidaNixInfo(
            viewModel.printerManagerService,
            viewModel.midaNixRepository,
            viewModel.cvCatalogService,
            viewModel.preferences,
            viewModel.agreementPreferences,
        )
    }

    /**
     * Both events are added in one transform, so they land together, in this order, in a single
     * state update.
     */
    override fun onAgreementNotSent() {
        setEvents { events ->
            events + PrinterFunctionViewModel.UiEvent.DismissProgressDialog +
                PrinterFunctionViewModel.UiEvent.OpenAbpActivityForNotPPUpdate
        }
    }

    /**
     * These are the same steps as onVersionCheckParseFailed; only the queued error dialog differs.
     */
    override fun onVersionCheckFailed() {
        buildMidaNixInfo()
        viewModel.refreshCvTools()
        setEvents { events ->
            events + PrinterFunctionViewModel.UiEvent.DismissProgressDialog +
                PrinterFunctionViewModel.UiEvent.ShowPpDownloadErrorDialog
        }
        // onAgreementNotSent and onPolicyUpdated skip this call and open an activity instead.
        if (notifyWhenDone) {
            viewModel.onCvServiceAgreementFinished()
        }
    }

    /**
     * Mirrors onAgreementNotSent but opens the activity for a policy update.
     */
    override fun onPolicyUpdated() {
        setEvents { events ->
            events + PrinterFunctionViewModel.UiEvent.DismissProgressDialog +
                PrinterFunctionViewModel.UiEvent.OpenAbpActivityForPPUpdate
        }
    }

    override fun onAgreementRefused() {
        setEvents { events ->
            events + PrinterFunctionViewModel.UiEvent.DismissProgressDialog
        }
        if (notifyWhenDone) {
            viewModel.onCvServiceAgreementFinished()
        }
    }

    /**
     * Unlike the failure paths, this queues no event and does not call
     * onCvServiceAgreementFinished itself; notifyWhenDone is passed on.
     */
    override fun onAgreementSent() {
        viewModel.saveAgreementsAndRegister(printerExtension, notifyWhenDone)
    }

    override fun onAgreementSendFailed() {
        setEvents { events ->
            events + PrinterFunctionViewModel.UiEvent.DismissProgressDialog
        }
        if (notifyWhenDone) {
            viewModel.onCvServiceAgreementFinished()
        }
    }

    /**
     * This is the same hand-off as onAgreementSent.
     */
    override fun onServiceAgreed() {
        viewModel.saveAgreementsAndRegister(printerExtension, notifyWhenDone)
    }

    override fun onVersionCheckParseFailed() {
        buildMidaNixInfo()
        viewModel.refreshCvTools()
        setEvents { events ->
            events + PrinterFunctionViewModel.UiEvent.DismissProgressDialog +
                PrinterFunctionViewModel.UiEvent.ShowPpParseErrorDialog
        }
        if (notifyWhenDone) {
            viewModel.onCvServiceAgreementFinished()
        }
    }
}
