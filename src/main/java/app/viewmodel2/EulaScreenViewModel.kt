/*
 * Holds the EULA screen's three agreement checkboxes as LiveData, plus a UiState flow carrying
 * events, a sending flag and a CPC login flag. loadAgreements fills the checkboxes from stored
 * settings, and updateAllAgreed derives the combined flag. submitAgreements saves the choices; for
 * a PrinterDevice or PrinterDeviceInfo it starts a thread that pushes consents to the device and a
 * coroutine that sends a notification, otherwise it appends FinishEvent. decideLoginRoute turns
 * event strings and a cancel flag into a CpcState and mirrors it into cpcLoggedIn. The selected
 * printer is resolved once, when the view model is created.
 */
package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.agreement.AgreementSubmitter
import app.agreement.ChatbotViewModel
import app.cpc2.CpcState
import app.cpc2.PrinterCpcService
import app.function.MonitoringNotificationCommunicationUseCase
import app.di2.SettingsComponent
import app.prefs.AgreementSettings
import printer.Printer
import app.printer.discovery2.PrinterDeviceInfo
import app.webarchive.ConfigUpdateThread
import app.webarchive.ConsentUpdateThread
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EulaScreenViewModel : ViewModel() {

    /**
     * events is only ever appended to in this class, isSending is raised by submitAgreements, and
     * cpcLoggedIn is written by decideLoginRoute.
     */
    data class UiState(
        val events: List<EulaEvent> = emptyList(),
        val isSending: Boolean = false,
        val cpcLoggedIn: Boolean = false
    )

    /**
     * Each LiveData val is the same object as the MutableLiveData above it, typed read-only; all
     * four start false.
     */
    val eulaAgreed = MutableLiveData(false)
    val eulaAgreedLiveData: LiveData<Boolean> = eulaAgreed
    val privacyAgreed = MutableLiveData(false)
    val privacyAgreedLiveData: LiveData<Boolean> = privacyAgreed
    val serviceAgreed = MutableLiveData(false)
    val serviceAgreedLiveData: LiveData<Boolean> = serviceAgreed
    val allAgreed = MutableLiveData(false)
    val allAgreedLiveData: LiveData<Boolean> = allAgreed

    /**
     * uiState and _uiState alias this same flow, so an update through any of the three names is
     * seen by all.
     */
    val uiStateFlow = MutableStateFlow(UiState())
    val uiState = uiStateFlow
    val _uiState = uiStateFlow

    private val agreementPrefs: AgreementSettings = AgreementSettings(MyApplication.getAppContext())

    private val agreementSaver: AgreementSubmitter =
        AgreementSubmitter(agreementPrefs)

    /**
     * Null when no printer is selected; submitAgreements then saves and appends FinishEvent
     * without contacting a device.
     */
    private val printer: Printer? =
        SettingsComponent.create(MyApplication.getAppContext()).buildUseCase().getSelectedPrinter()

    /**
     * When all three are equal, allAgreed takes their shared value (all true gives true, all false
     * gives false); any mix gives false.
     */
    fun updateAllAgreed() {
        if (eulaAgreed.value == privacyAgreed.value && eulaAgreed.value == serviceAgreed.value) {
            allAgreed.value = eulaAgreed.value
        } else {
            allAgreed.value = (false)
        }
    }

    fun resetAgreements() {
        eulaAgreed.value = false
        privacyAgreed.value = false
        serviceAgreed.value = false
        allAgreed.value = (false)
    }

    fun loadAgreements() {
        // The checkboxes map to stored fields crosswise: eulaAgreed reads serviceAgreement,
        // privacyAgreed reads analysisAgreement, and serviceAgreed reads marketingAgreement.
        eulaAgreed.value = (agreementPrefs.serviceAgreement == AgreementState.AGREE)
        privacyAgreed.value = (agreementPrefs.analysisAgreement == AgreementState.AGREE)
        serviceAgreed.value = (agreementPrefs.marketingAgreement == AgreementState.AGREE)

        // allAgreed is only raised here and never lowered, so a prior true remains when one
        // agreement is now missing.
        if (eulaAgreed.value == true && privacyAgreed.value == true && serviceAgreed.value == true) {
            allAgreed.value = true
        }
    }

    /**
     * The checks run in order. A missing IjCsPrinterExtension, or a CPC login already in progress,
     * gives Normal before any PP update event is looked at.
     */
    fun decideLoginRoute(
        cpcSupportEvent: String?,
        ppUpdateEvent: String?,
        cpcCancelledFlag: Boolean,
        renneRiaRepository: PrinterCpcService
    ): CpcState {

        // A printer of another type, or no printer, gives null and therefore Normal.
        val currentPrinter = printer as? IjCsPrinterExtension

        val routeState: CpcState = when {

            currentPrinter == null ->
                CpcState.Normal

            cpcSupportEvent == "ABP_EXECUTING_CPC_LOGIN" ->
                CpcState.Normal

            ppUpdateEvent == "ABP_PP_UPDATE" -> {

                // Looked up by MAC only on the PP update branch; a null detail counts as not
                // logged in. For example, a logged-in detail gives CpcInUseAndPPUpdate even when
                // cpcCancelledFlag is true.
                val cpcDetail = renneRiaRepository.getPrinterDetails(currentPrinter.macAddress)

                if (cpcDetail?.isLoggedIn == true) {
                    CpcState.CpcInUseAndPPUpdate
                } else if (cpcCancelledFlag) {
                    CpcState.CpcLoggedIn
                } else {
                    CpcState.Normal
                }
            }

            // No repository lookup here: only the cancel flag decides between CpcLoggedIn and
            // Normal.
            ppUpdateEvent == "ABP_PP_NOT_UPDATE" -> {

                if (cpcCancelledFlag) CpcState.CpcLoggedIn else CpcState.Normal
            }

            else -> CpcState.Normal
        }

        // cpcLoggedIn is true only for CpcLoggedIn, not for CpcInUseAndPPUpdate.
        uiStateFlow.update { state ->
            state.copy(cpcLoggedIn = routeState == CpcState.CpcLoggedIn)
        }

        return routeState
    }

    fun submitAgreements() {

        // A null checkbox value counts as DISAGREE, using the same crosswise mapping as
        // loadAgreements.
        val policyVersion = AgreementManager.policyVersion
        val serviceAgreement =
            if (eulaAgreed.value ?: false) AgreementState.AGREE else AgreementState.DISAGREE
        val analysisAgreement =
            if (privacyAgreed.value ?: false) AgreementState.AGREE else AgreementState.DISAGREE
        val marketingAgreement =
            if (serviceAgreed.value ?: false) AgreementState.AGREE else AgreementState.DISAGREE

        // Saved before any printer check, so the choices persist even when no device is contacted.
        agreementSaver.saveAgreements(
            policyVersion,
            serviceAgreement,
            analysisAgreement,
            marketingAgreement
        )

        printer?.let { currentPrinter ->

            if (currentPrinter is PrinterDevice || currentPrinter is PrinterDeviceInfo) {

                // Nothing is sent when the printer reports 65535 for all three consents
                val areAllConsentsUnset = (currentPrinter as? PrinterDevice)?.let {
                    // Only a PrinterDevice can match; for a PrinterDeviceInfo the cast gives null,
                    // the flag is false, and sending proceeds.
                    it.selfPliAgreement == 65535 &&
                            it.webserviceAgreement == 65535 &&
                            it.purposeAgreementAnalysis == 65535
                } ?: false

                if (!areAllConsentsUnset) {

                    // isSending is raised before either thread starts.
                    uiStateFlow.update { state -> state.copy(isSending = true) }

                    val callback = DialogCallback(this)

                    if (currentPrinter is PrinterDevice) {

                        // These values are read back from agreementPrefs after saveAgreements has
                        // run; the marketing setting is derived from serviceAgreement.
                        val analysisSetting = ChatbotViewModel.toAnalysisAgreementValue(agreementPrefs.analysisAgreement)
                        val marketingSetting = ChatbotViewModel.toServiceAgreementValue(agreementPrefs.serviceAgreement)
                        val policyVersionSetting = agreementPrefs.privacyPolicyVersion
                        // pliMode 2 yields (true, false) for the two flags, 3 yields (false,
                        // true), and any other value yields both false.
                        val pliMode = currentPrinter.pliAgreementType

                        ConfigUpdateThread(
                            currentPrinter,
                            marketingSetting,
                            analysisSetting,
                            policyVersionSetting,
                            pliMode == 2,
                            pliMode == 3,
                            callback
                        ).start()

                    } else if (currentPrinter is PrinterDeviceInfo) {

                        // This path passes the raw stored service agreement and the wrapped device
                        // rather than the converted values.
                        val monitoringSetting = agreementPrefs.serviceAgreement

                        ConsentUpdateThread(
                            monitoringSetting,
                            (currentPrinter as PrinterDeviceInfo).device,
                            callback
                        ).start()
                    }

                    val delegate = MonitoringNotificationCommunicationUseCase()

                    // Launched in viewModelScope alongside the thread, not after it finishes, and
                    // cancelled if the view model is cleared.
                    viewModelScope.launch {
                        AbpScreenFinishCoroutine(delegate).sendNotification()
                    }

                    // FinishEvent is not appended on this path.
                    return
                }
            }
        }

        // Reached when there is no printer, the printer is of another type, or a PrinterDevice
        // reports 65535 for all three consents.
        val events = uiStateFlow.value.events + EulaEvent.FinishEvent
        uiStateFlow.update { state ->
            state.copy(
                events = events
            )
        }
    }

    /**
     * Within this class, only FinishEvent is ever added to UiState.events.
     */
    sealed class EulaEvent {

        object OpenLinkEvent : EulaEvent()

        object ShowProgressEvent : EulaEvent()
        object ShowDialogEvent : EulaEvent()

        object FinishEvent : EulaEvent()
    }

}
