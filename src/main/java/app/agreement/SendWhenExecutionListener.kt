/*
 * Decides what SendWhenExecutionTask does once the printer connection attempt for reading its
 * config ends. onSuccess registers the printer and may push a service agreement, together with an
 * analysis value derived from the printer's own fields, on a ConfigUpdateThread; otherwise it
 * reports onPolicyUpdated or onAgreementNotSent. onFailure may still push, using the stored
 * analysis choice instead. Start and finish events are ignored.
 */
package app.agreement

import app.webarchive.ConfigUpdateThread
import app.webarchive.PrinterConnectWorker
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

internal class SendWhenExecutionListener(
    private val task: SendWhenExecutionTask,
    private val printer: PrinterDevice
) : PrinterConnectWorker.ConnectListener {
    override fun onFinish() {
    }

    override fun onStart() {
    }

    override fun onSuccess() {
        task.mPrinterManagerApplicationService.connect(printer)
        // Sends only when the task is not dismissed and one of these holds: skipAgreement is set,
        // alwaysPrompt is set, or the stored service choice is not DISAGREE and the printer's
        // value qualifies. For type 2, webserviceAgreement must not be 2; for type 3,
        // purposeAgreementService must differ from the converted DISAGREE. Any other type never
        // qualifies on this path.
        if (!task.dismissed && (task.skipAgreement || task.alwaysPrompt
                    || (task.mAbpSettingPreferences.serviceAgreement != AgreementState.DISAGREE
                    && (if (printer.pliAgreementType == 2) {
                printer.webserviceAgreement != 2
            } else {
                printer.pliAgreementType == 3 &&
                        printer.purposeAgreementService != ChatbotViewModel.toServiceAgreementValue(AgreementState.DISAGREE)
            })))
        ) {
            val printerInfoAgreement: AgreementState
            // For type 2 the value is always NOT_SET. For type 3 it is AGREE only when
            // purposeAgreementAnalysis is 2, and DISAGREE otherwise; other types get DISAGREE.
            // Example: type 3 with purposeAgreementAnalysis 3 sends DISAGREE.
            printerInfoAgreement = if (printer.pliAgreementType == 2) {
                AgreementState.NOT_SET
            } else if (printer.pliAgreementType == 3) {
                if (printer.purposeAgreementAnalysis == 2) {
                    AgreementState.AGREE
                } else {
                    AgreementState.DISAGREE
                }
            } else {
                AgreementState.DISAGREE
            }
            // The service value sent is always AGREE on this path, whatever the stored setting.
            val serviceAgreement = AgreementState.AGREE
            val privacyPolicyVersion = task.mAbpSettingPreferences.privacyPolicyVersion
            val agreementCallback = ReAgreementCallback(task)
            val webServiceAgreement = ChatbotViewModel.toServiceAgreementValue(serviceAgreement)
            val purposeAgreement = ChatbotViewModel.toAnalysisAgreementValue(printerInfoAgreement)
            val agreementType = printer.pliAgreementType
            val isAgreementTypeSyserv = agreementType == 2
            val isAgreementTypeAdinfo = agreementType == 3
            val updateThread = ConfigUpdateThread(
                printer,
                webServiceAgreement,
                purposeAgreement,
                privacyPolicyVersion,
                isAgreementTypeSyserv,
                isAgreementTypeAdinfo, agreementCallback
            )
            updateThread.start()
        } else {
            // A dismissed task reports onPolicyUpdated even though nothing is sent.
            if (task.dismissed) {
                task.mCallback.onPolicyUpdated()
            } else {
                task.mCallback.onAgreementNotSent()
            }
        }
    }

    override fun onFailure() {
        var alwaysPrompt = false
        // Here sending is decided from the task flags alone. alwaysPrompt forces it; otherwise it
        // needs the task not dismissed, no skipAgreement, and a stored service choice other than
        // DISAGREE.
        if (task.alwaysPrompt || (!task.dismissed && !task.skipAgreement
                    && task.mAbpSettingPreferences.serviceAgreement != AgreementState.DISAGREE)
        ) {
            alwaysPrompt = true
        }
        if (!alwaysPrompt) {
            if (task.dismissed) {
                task.mCallback.onPolicyUpdated()
            } else {
                task.mCallback.onAgreementNotSent()
            }
        } else if (alwaysPrompt && task.dismissed) {
            task.mCallback.onPolicyUpdated()
        } else {
            val serviceAgreement = AgreementState.AGREE
            // The analysis value comes from stored settings rather than from the printer's fields.
            val analysisAgreement = task.mAbpSettingPreferences.analysisAgreement
            val privacyPolicyVersion = task.mAbpSettingPreferences.privacyPolicyVersion
            val printProcessorCallback = ExecutionAgreementCallback(
                task
            )
            val webServiceAgreement =
                ChatbotViewModel.toServiceAgreementValue(serviceAgreement)
            val purposeAgreement = ChatbotViewModel.toAnalysisAgreementValue(analysisAgreement)
            val agreementType = printer.pliAgreementType
            val isAgreementTypeSyserv = agreementType == 2
            val isAgreementTypeAdinfo = agreementType == 3
            val updateThread = ConfigUpdateThread(
                printer,
                webServiceAgreement,
                purposeAgreement,
                privacyPolicyVersion,
                isAgreementTypeSyserv,
                isAgreementTypeAdinfo, printProcessorCallback
            )
            updateThread.start()
        }
    }

}
