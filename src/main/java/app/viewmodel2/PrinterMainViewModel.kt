/*
 * Holds one-shot UI events for a printer screen in LiveData and checks CV eligibility before
 * printing. Each post wraps the event in a new Event with a consumed flag that observers can set.
 * The probe runs on the IO dispatcher, and its result becomes Reset followed, in most cases, by
 * one result event.
 */
package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.midanix.CvEligibilityChecker
import app.midanix.probe
import usecase.ManualSettingUseCase
import app.webarchive.ForceDialogEvent
import alviren.ProbeResult
import alviren.ProbeState
import alviren.isCpcRegisteredConfirming
import alviren.isCpcRegisteredNotGenuine
import alviren.isCpcRegisteredProcessError
import alviren.isCpcRegisteredUnsupported
import alviren.isNotConnected
import alviren.isNotCpcRegistered
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.DeviceConditionNotifier
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import printer.registration.PrinterRegistrar

class PrinterMainViewModel(
    @JvmField val paperSettingService: ManualSettingUseCase
) : ViewModel() {
    sealed class UiEvent {
        object Unavailable : UiEvent()
        object Reset : UiEvent()
        object Retry : UiEvent()
        object Warning : UiEvent()
        object Blocked : UiEvent()
        object Notice : UiEvent()
        object Checking : UiEvent()
        object Error : UiEvent()
        object Success : UiEvent()
    }

    class Event<T>(val value: T) {
        var consumed = false
    }

    private val events = MutableLiveData<Event<UiEvent>>()
    val eventsView: LiveData<Event<UiEvent>> = events

    /**
     * Uses setValue, so it must run on the main thread. Each call replaces the stored event, so an
     * observer that is not active only sees the latest one.
     */
    fun postEvent(event: UiEvent) {
        events.value = Event(event)
    }

    val settingsLiveData = MutableLiveData<ForceDialogEvent>()
    val stateView: LiveData<ForceDialogEvent> = settingsLiveData

    fun checkCvFeatureEligibilityBeforePrint(
        printer: IjCsPrinterExtension,
        printerManagerApplicationService: PrinterRegistrar
    ) {
        // viewModelScope runs on the main dispatcher, so the posts before and after withContext
        // are allowed; the job is cancelled when the view model is cleared.
        viewModelScope.launch {
            postEvent(UiEvent.Checking)

            // A new notifier and checker are built for each call, so no probe state carries over
            // between checks.
            val deviceConditions = DeviceConditionNotifier()
            val checker = CvEligibilityChecker(printer, printerManagerApplicationService, deviceConditions)

            val probe = withContext(Dispatchers.IO) {
                checker.probe()
            }

            // Only a completed probe in the Eligible state counts as success. Any other completed
            // state, or an unmatched failure, only resets the Checking state.
            if (probe == ProbeResult.Completed(ProbeState.Eligible)) {
                // Reset always comes before the result event so Checking is cleared first; for
                // example, a failure that is not CPC-registered posts Reset and then Notice.
                postEvent(UiEvent.Reset)
                postEvent(UiEvent.Success)
            } else if (probe is ProbeResult.Failed) {
                // The failure predicates are tried in this order and the first match wins, so a
                // failure matching several of them gets the earliest event.
                if (probe.isNotCpcRegistered()) {
                    postEvent(UiEvent.Reset)
                    postEvent(UiEvent.Notice)
                } else if (probe.isCpcRegisteredNotGenuine()) {
                    postEvent(UiEvent.Reset)
                    postEvent(UiEvent.Warning)
                } else if (probe.isCpcRegisteredUnsupported()) {
                    postEvent(UiEvent.Reset)
                    postEvent(UiEvent.Error)
                } else if (probe.isCpcRegisteredConfirming()) {
                    postEvent(UiEvent.Reset)
                    postEvent(UiEvent.Retry)
                } else if (probe.isCpcRegisteredProcessError()) {
                    postEvent(UiEvent.Reset)
                    postEvent(UiEvent.Unavailable)
                } else if (probe.isNotConnected()) {
                    postEvent(UiEvent.Reset)
                    postEvent(UiEvent.Blocked)
                } else {
                    postEvent(UiEvent.Reset)
                }
            } else {
                postEvent(UiEvent.Reset)
            }
        }
    }
}
