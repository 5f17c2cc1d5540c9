/*
 * Runs a privacy policy version check before a job and routes the outcome to a CapabilityFetcher.
 * An updated policy sets dismissed, which later steps read in order to report onPolicyUpdated.
 * After both updated and current results, the code dispatches on the printer kind: PrinterDevice
 * goes to handlePrinter and PrinterDeviceInfo goes to handleSseDevice. Download and parse failures
 * are reported directly. SendWhenExecutionListener reads this task's fields, so dismissed must be
 * set before dispatch.
 */
package app.agreement

import app.agreement.PrivacyPolicyVersionCheckService.CheckResult
import app.prefs.AgreementSettings
import app.printer.discovery2.PrinterDeviceInfo
import app.webarchive.ConsentUpdateThread
import app.webarchive.PrintCallback
import app.webarchive.PrinterConnectWorker
import consent.SseConsentStateResolver
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceSSEConsentState
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.runBlocking
import printer.Printer
import printer.registration.PrinterRegistrar
import java.util.concurrent.Callable

class SendWhenExecutionTask(
    val mPrinter: Printer,
    val mAbpSettingPreferences: AgreementSettings,
    val mPrinterManagerApplicationService: PrinterRegistrar,
    val mCallback: CapabilityFetcher,
    val skipAgreement: Boolean,
    val alwaysPrompt: Boolean
) : Callable<Void?> {
    // プライバシーポリシーの更新ありと判定された場合に true に設定する。
    var dismissed = false
    override fun call(): Void? {
        // ダウンロードし、バージョンチェックを行う。
        runBlocking {
            // call() blocks until the check and the routing finish. Results of any started thread
            // or printer connection arrive later through callbacks.
            val result =
                PrivacyPolicyVersionCheckService().downloadPrivacyPolicyAndCheckVersion()
            if (result == CheckResult.Updated) {
                // 更新あり
                dismissed = true
                val agreementSubmitter = mPrinter
                // A printer of neither kind produces no callback at all.
                if (agreementSubmitter is PrinterDevice) {
                    handlePrinter(agreementSubmitter)
                } else if (agreementSubmitter is PrinterDeviceInfo) {
                    // SSE
                    handleSseDevice(agreementSubmitter)
                }
            } else if (result == CheckResult.UpToDate) {
                // 更新なし
                val agreementSubmitter = mPrinter
                if (agreementSubmitter is PrinterDevice) {
                    handlePrinter(agreementSubmitter)
                } else if (agreementSubmitter is PrinterDeviceInfo) {
                    // SSE
                    handleSseDevice(agreementSubmitter)
                }
            } else if (result == CheckResult.Failure) {
                // 通信失敗
                mCallback.onVersionCheckFailed()
            } else {
                // Any result other than the four handled ones throws NoWhenBranchMatchedException
                // out of call().
                if (result != CheckResult.ParseFailure) {
                    throw NoWhenBranchMatchedException()
                }
                // 通信は成功したが、XMLファイルのパース失敗
                mCallback.onVersionCheckParseFailed()
            }
        }
        return null
    }

    fun handleSseDevice(agreementSubmitter: PrinterDeviceInfo) {
        // Devices without SSE support send nothing. A dismissed task reports onPolicyUpdated
        // first; otherwise a stored service AGREE reports onServiceAgreed, and anything else
        // reports onAgreementNotSent.
        if (!agreementSubmitter.device.isSSEServiceSupported) {
            // SSEではない。
            if (dismissed) {
                mCallback.onPolicyUpdated()
            } else if (mAbpSettingPreferences.serviceAgreement == AgreementState.AGREE) {
                mCallback.onServiceAgreed()
            } else {
                mCallback.onAgreementNotSent()
            }
        } else {
            // SSEサービス
            // 同意状態の更新。
            val device = agreementSubmitter.device
            val list = ArrayList(listOf("SSEMACAddress", "DeviceNumber"))
            // The receiver is cleared and any pending update is cancelled before the two
            // properties are requested; consent is then resolved from the device.
            device.setUpdateReceiver(null)
            device.cancelUpdate()
            device.update(list)
            val sseServiceConsent = SseConsentStateResolver.resolve(device)
            // AGREE and the remaining states go through isConsentDecided. UNKNOWN has its own
            // rules, under which alwaysPrompt starts the flow even for a dismissed task.
            when (sseServiceConsent) {
                CNMLDeviceSSEConsentState.AGREE -> {
                    if (isConsentDecided(sseServiceConsent)) {
                        if (dismissed) {
                            mCallback.onPolicyUpdated()
                        } else {
                            mCallback.onAgreementNotSent()
                        }
                    } else {
                        startAgreementFlow(agreementSubmitter)
                    }
                }
                CNMLDeviceSSEConsentState.UNKNOWN ->
                    if (alwaysPrompt) {
                        startAgreementFlow(agreementSubmitter)
                    } else if (dismissed || skipAgreement || mAbpSettingPreferences.serviceAgreement == AgreementState.DISAGREE) {
                        if (dismissed) {
                            mCallback.onPolicyUpdated()
                        } else {
                            mCallback.onAgreementNotSent()
                        }
                    } else {
                        startAgreementFlow(agreementSubmitter)
                    }
                else ->
                    if (isConsentDecided(sseServiceConsent)) {
                        if (dismissed) {
                            mCallback.onPolicyUpdated()
                        } else {
                            mCallback.onAgreementNotSent()
                        }
                    } else {
                        startAgreementFlow(agreementSubmitter)
                    }
            }
        }
    }

    /**
     * Returns true when dismissed or when the service setting is DISAGREE. Otherwise only
     * NOT_AGREE and AGREE count as decided, so a device in NOT_SET starts the agreement flow.
     */
    fun isConsentDecided(sseServiceConsent: CNMLDeviceSSEConsentState): Boolean {
        return if (dismissed) {
            true
        } else if (mAbpSettingPreferences.serviceAgreement == AgreementState.DISAGREE) {
            true
        } else {
            sseServiceConsent == CNMLDeviceSSEConsentState.NOT_AGREE || sseServiceConsent == CNMLDeviceSSEConsentState.AGREE
        }
    }

    fun startAgreementFlow(agreementSubmitter: PrinterDeviceInfo) {
        // Refusal gets its own callback, onAgreementRefused, while failure and cancel both report
        // onAgreementSendFailed.
        val printProcessorCallback = object : PrintCallback {
            override fun onRefused() {
                mCallback.onAgreementRefused()
            }

            override fun onFailure() {
                mCallback.onAgreementSendFailed()
            }

            override fun onCancel() {
                mCallback.onAgreementSendFailed()
            }

            override fun onSuccess() {
                mCallback.onAgreementSent()
            }
        }
        // The SSE consent sent is always AGREE. It runs on its own thread, so this method returns
        // before the result arrives.
        val updateThread =
            ConsentUpdateThread(
                AgreementState.AGREE,
                agreementSubmitter.device,
                printProcessorCallback
            )
        updateThread.start()
    }

    fun handlePrinter(agreementSubmitter: PrinterDevice) {
        // Types 2 and 3 defer the decision to SendWhenExecutionListener after connecting with the
        // abp_get_config string. Other types decide right here from the flags and settings.
        if (agreementSubmitter.pliAgreementType == 2 ||
            agreementSubmitter.pliAgreementType == 3
        ) {
            // プリンタから設定を取得してから同意状態を判定する
            val connectWorker = PrinterConnectWorker()
            connectWorker.connectPrinter(
                agreementSubmitter,
                "abp_get_config",
                SendWhenExecutionListener(this, agreementSubmitter)
            )
        } else if (dismissed) {
            mCallback.onPolicyUpdated()
        } else if (skipAgreement || alwaysPrompt) {
            mCallback.onAgreementNotSent()
        } else if (mAbpSettingPreferences.serviceAgreement == AgreementState.AGREE) {
            mCallback.onServiceAgreed()
        } else {
            mCallback.onAgreementNotSent()
        }
    }
}
