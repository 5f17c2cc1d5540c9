/*
 * Runs after a printer is registered and blocks its thread while the privacy policy is downloaded
 * and version-checked. An updated policy reports onAgreed, and a failed check reports onCancelled.
 * When the policy is current and the printer is a PrinterDevice, the app's stored analysis and
 * service choices are compared with the printer's fields. A mismatch reports onRejected; otherwise
 * the choices are pushed on a ConfigUpdateThread, whose result arrives later through
 * AgreementCallbackAdapter.
 */
package app.agreement

import app.agreement.PrivacyPolicyVersionCheckService.CheckResult
import app.prefs.AgreementSettings
import app.webarchive.ConfigUpdateThread
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.runBlocking
import printer.Printer
import java.util.concurrent.Callable

class SendAfterRegistrationTask(
    val printer: Printer,
    val preferences: AgreementSettings,
    val callback: AgreementCallback
) : Callable<Void?> {
    override fun call(): Void? {
        // ダウンロードし、バージョンチェックを行う。
        runBlocking {
            // runBlocking makes call() return only after the check and the routing below are done,
            // though a started update thread still finishes asynchronously.
            val result =
                PrivacyPolicyVersionCheckService().downloadPrivacyPolicyAndCheckVersion()
            if (result == CheckResult.Updated) {
                // 更新あり
                callback.onAgreed()
            } else if (result == CheckResult.UpToDate) {
                // 更新なし
                val agreementSubmitter = printer
                val settings = preferences
                val reAgreementCallback = callback
                if (agreementSubmitter is PrinterDevice) {
                    // A field equal to 65535 takes no part in the comparison. If all three equal
                    // 65535, nothing is compared or sent, and onSuccess is reported.
                    if (agreementSubmitter.selfPliAgreement != 65535 || agreementSubmitter.webserviceAgreement != 65535 ||
                        agreementSubmitter.purposeAgreementAnalysis != 65535
                    ) {
                        val purposeAgreementAnalysis = settings.analysisAgreement
                        val purposeAgreementService = settings.serviceAgreement
                        val privacyPolicyVersion = settings.privacyPolicyVersion
                        // Only the first field that is not 65535 is compared, in the order self,
                        // web service, purpose. For the first two fields, a device value of 1
                        // passes without comparison.
                        if (agreementSubmitter.selfPliAgreement != 65535) {
                            if (agreementSubmitter.selfPliAgreement != 1) {
                                val expectedSelfPliAgreement: Int
                                // Maps the stored choice to the device encoding: AGREE 1, NOT_SET
                                // 2, DISAGREE 3. Example: a device value of 3 with the app at
                                // AGREE gives an expected value of 1, which differs, so onRejected
                                // is reported.
                                expectedSelfPliAgreement = when (purposeAgreementAnalysis) {
                                    AgreementState.AGREE -> 1
                                    AgreementState.DISAGREE -> 3
                                    AgreementState.NOT_SET -> 2
                                }
                                if (expectedSelfPliAgreement != agreementSubmitter.selfPliAgreement) {
                                    reAgreementCallback.onRejected()
                                    // return@runBlocking leaves the coroutine block, so no update
                                    // thread is started after a rejection.
                                    return@runBlocking
                                }
                            }
                        } else if (agreementSubmitter.webserviceAgreement != 65535) {
                            if (agreementSubmitter.webserviceAgreement != 1) {
                                val expectedWebServiceAgreement: Int
                                expectedWebServiceAgreement = when (purposeAgreementService) {
                                    AgreementState.AGREE -> 1
                                    AgreementState.DISAGREE -> 3
                                    AgreementState.NOT_SET -> 2
                                }
                                if (expectedWebServiceAgreement != agreementSubmitter.webserviceAgreement) {
                                    reAgreementCallback.onRejected()
                                    return@runBlocking
                                }
                            }
                        } else if (agreementSubmitter.purposeAgreementAnalysis != 1 && agreementSubmitter.purposeAgreementService != 1) {
                            if (ChatbotViewModel.toAnalysisAgreementValue(purposeAgreementAnalysis) != agreementSubmitter.purposeAgreementAnalysis ||
                                ChatbotViewModel.toServiceAgreementValue(purposeAgreementService) != agreementSubmitter.purposeAgreementService
                            ) {
                                reAgreementCallback.onRejected()
                                return@runBlocking
                            }
                        }
                        // The comparison passed, so the stored choices are sent to the printer,
                        // and the original callback hears the result through the adapter.
                        val callback = AgreementCallbackAdapter(reAgreementCallback)
                        val webServiceAgreement =
                            ChatbotViewModel.toServiceAgreementValue(purposeAgreementService)
                        val purposeAgreement = ChatbotViewModel.toAnalysisAgreementValue(purposeAgreementAnalysis)
                        val agreementType = agreementSubmitter.pliAgreementType
                        // Types other than 2 and 3 leave both flags false.
                        val isAgreementTypeSyserv = agreementType == 2
                        val isAgreementTypeAdinfo = agreementType == 3
                        ConfigUpdateThread(
                            agreementSubmitter,
                            webServiceAgreement,
                            purposeAgreement,
                            privacyPolicyVersion,
                            isAgreementTypeSyserv,
                            isAgreementTypeAdinfo,
                            callback
                        ).start()
                    } else {
                        reAgreementCallback.onSuccess()
                    }
                } else {
                    // Printers that are not PrinterDevice instances skip every comparison and
                    // report success at once.
                    reAgreementCallback.onSuccess()
                }
            } else {
                // エラー発生
                callback.onCancelled()
            }
        }
        return null
    }
}
