/*
 * Runs one notification plan against the registration client and records the outcome in the
 * notification store. executePlan first saves an unsuccessful result. It then picks a client call
 * from the setting's communication type and turns the client's answer into a client id and a
 * success flag. It saves that result and finally switches monitoring on for the pdr. Each branch
 * builds its request through buildRequest; only Delete and LogoutTypeDelete leave out app and
 * device info.
 */
package app.function

import app.monitoring.notification.MonitoringNotificationSettingInfo
import app.monitoring.notification.NotificationStore
import app.monitoring.notification.MonitoringNotificationCommunicationType as PlanAction
import app.monitoring.notification.MonitoringNotificationRegistrationResult as RegistrationResult

class MonitoringNotificationPlanExecutor(
    private val apiClient: RegistrationClient,
    private val monitoringNotificationRepository: NotificationStore,
) {
    /**
     * Copies the setting fields into a ConnectionStatusLog and maps each printer's serial, pdr and
     * deviceId to a MonitoringNotificationPrinterCommand; a null printerList stays null rather
     * than becoming an empty list.
     */
    private fun buildRequest(
        settingInfo: MonitoringNotificationSettingInfo,
        appInfo: MonitoringNotificationAppInfo?,
        deviceInfo: MonitoringNotificationDeviceInfo?,
    ): ConnectionStatusLog {
        return ConnectionStatusLog(
            pdr = settingInfo.pdr,
            clientId = settingInfo.clientId,
            uriChannel = settingInfo.uriChannel,
            marketingAgreement = settingInfo.marketingAgreement,
            monitoringEnabled = settingInfo.monitoringEnabled,
            printerList = settingInfo.printerList?.map { printerInfo ->
                MonitoringNotificationPrinterCommand(
                    serialNumber = printerInfo.serial,
                    pdr = printerInfo.pdr,
                    deviceId = printerInfo.deviceId,
                )
            },
            deviceInfo = deviceInfo,
            appInfo = appInfo,
        )
    }

    suspend fun executePlan(plan: MonitoringNotificationPlan): Boolean {
        val settingInfo = plan.settingInfo
        val appInfo = plan.appInfo
        val deviceInfo = plan.deviceInfo
        val communicationType = settingInfo.monitoringNotificationCommunicationType

        // 通信開始前に未登録として登録結果を保存する
        monitoringNotificationRepository.saveRegistrationResult(
            RegistrationResult(
                pdr = settingInfo.pdr,
                clientId = settingInfo.clientId,
                isSuccess = false
            )
        )

        val ret = when (communicationType) {
            PlanAction.Registration -> apiClient.register(buildRequest(settingInfo, appInfo, deviceInfo))

            PlanAction.Update, PlanAction.UpdateAll, PlanAction.UpdateDiff -> {
                // 通知設定更新
                val request = buildRequest(
                    settingInfo = settingInfo,
                    appInfo = appInfo,
                    deviceInfo = deviceInfo,
                )
                apiClient.updateSetting(request)
            }

            PlanAction.Delete, PlanAction.LogoutTypeDelete -> {
                // 登録解除（アプリ情報・端末情報なし）
                val request = buildRequest(
                    settingInfo = settingInfo,
                    appInfo = null,
                    deviceInfo = null,
                )
                apiClient.unregister(request)
            }

            // Unlike Delete, this branch keeps app and device info in the request.
            PlanAction.DeleteAll -> {
                // 全件登録解除
                val request = buildRequest(
                    settingInfo = settingInfo,
                    appInfo = appInfo,
                    deviceInfo = deviceInfo,
                )
                apiClient.unregister(request)
            }
        }
        val clientId = settingInfo.clientId
        var resultClientId: String? = null
        var isRegistered = false
        when (ret) {
            RegistrationClient.RegistrationResult.Success -> {
                // After a successful DeleteAll the saved client id stays null, so no id is kept;
                // every other successful type keeps the setting's id.
                if (communicationType != PlanAction.DeleteAll) {
                    resultClientId = clientId
                }
                isRegistered = true
            }
            RegistrationClient.RegistrationResult.Failure -> {
                // The existing id is kept, but isSuccess stays false, so the stored result matches
                // the unregistered state saved before the call.
                resultClientId = clientId
            }
            is RegistrationClient.RegistrationResult.SuccessWithClientId -> {
                // The id returned by the client replaces the setting's id in the stored result.
                resultClientId = ret.clientId
                isRegistered = true
            }
            // Both values keep their defaults, a null id and false, so the second save stores no
            // client id.
            RegistrationClient.RegistrationResult.NeedRegistration -> {}
        }

        // 登録操作結果を保存
        monitoringNotificationRepository.saveRegistrationResult(
            RegistrationResult(
                pdr = settingInfo.pdr,
                clientId = resultClientId,
                isSuccess = isRegistered
            )
        )

        // 改めて通知ON設定
        val pdr = settingInfo.pdr
        // This runs after every outcome, including Failure and NeedRegistration, so monitoring
        // ends up enabled for this pdr whatever the result.
        monitoringNotificationRepository.setMonitoringEnabled(pdr, true)
        // The return value is the same flag that was just saved as isSuccess.
        return isRegistered
    }
}
