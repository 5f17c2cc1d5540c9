/*
 * Builds one notification plan per pdr from the logged-in printers, the stored registration
 * results and the last saved snapshot, then sends each plan whose content changed. execute reads
 * the token, printer list and login state, and picks an action for each pdr from the trigger, the
 * server URL check and whether a clientId is stored. Each plan is then hashed together with the
 * app and device info. The hash is compared with the value the store returns for that pdr, and a
 * sent plan replaces that value. Last, the current token, printers and login state are saved as
 * the snapshot the next run compares against.
 */
package app.function

import android.content.Context
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.di2.ServiceLocator
import app.monitoring.notification.MonitoringNotificationLatestSnapShot as LatestSnapShot
import app.monitoring.notification.MonitoringNotificationSettingInfo
import app.monitoring.notification.NotificationSource
import app.monitoring.notification.NotificationStore
import app.cpc2.PrinterCpcService
import app.monitoring.notification.MonitoringNotificationCommunicationType as PlanAction
import app.monitoring.notification.MonitoringNotificationPrinter as PrinterNotification
import app.monitoring.notification.MonitoringNotificationRegistrationResult as RegistrationResult
import app.monitoring.notification.RepositoryHolder
import app.monitoring.notification.TriggerType
import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import java.security.MessageDigest
import java.util.Locale

/**
 * Gets its collaborators from ServiceLocator and casts each one to the concrete type execute
 * needs; a cast throws ClassCastException if the locator holds some other type.
 */
class MonitoringNotificationCommunicationUseCase {
    private val store = ServiceLocator.appInfoStore.value as NotificationStore
    private val renneRiaRepository = ServiceLocator.cpcStore.value as PrinterCpcService
    private val communicator = ServiceLocator.notificationAppInfo.value as NotificationSource
    private val sender = ServiceLocator.workManager.value as MonitoringNotificationPlanHandler
    private val registrationMapper = RepositoryHolder(store)
    /**
     * Runs one plan-and-send cycle for the given trigger; the snapshot is written only after every
     * plan is handled, so all comparisons below see the state saved by the previous run.
     */
    suspend fun execute(triggerType: TriggerType) {
        // The token may be null; update plans still go through without one, but the send loop
        // turns Registration plans into failed results.
        val uriChannel = communicator.fetchToken()
        // Only printers flagged isLoggedIn are kept; this full list, including pdr "07", is what
        // the snapshot stores at the end.
        val printers = renneRiaRepository.getPrinterList().filter { it.isLoggedIn }.mapTo(mutableListOf()) {
            PrinterNotification(it.serial, it.pdr, it.deviceId)
        }

        // Read once for planning; the snapshot at the end calls isLoggedIn again.
        val isLoggedIn = renneRiaRepository.isLoggedIn()

        // Printers with pdr "07" are dropped here, so no plan is built for that pdr from the local
        // printers.
        val printerNotifications = printers.filter { it.pdr != "07" }
        val marketingAgreementSetting = AgreementManager.marketingAgreement
        // When there is no renneRia or the locale is China, every pdr with a stored clientId is
        // planned for deletion and nothing is registered.
        val urlCheck = renneRiaRepository.getRenneRia() == null || ServerUrls.isChinaLocale()
        // groupBy keeps first-seen order, so plans for active pdrs follow the order in which the
        // printer list returned them.
        val localPrinterNotificationGroup = printerNotifications.groupBy { it.pdr }
        // Monitoring state to send: CpcLogout sends false, LaunchedByPush sends true, and every
        // other trigger follows the current login state.
        val updateMonitoringEnable = when (triggerType) {
            TriggerType.HomeScreenShowed -> isLoggedIn
            TriggerType.LaunchedByPush -> true
            TriggerType.CpcLogout -> false
            else -> isLoggedIn
        }
        // A missing result list counts as empty, so no pdr is treated as failed or as known to the
        // server.
        val state = store.getRegistrationResults() ?: listOf()
        // pdrs whose last registration did not succeed; they are retried before any other pdr is
        // planned.
        val registrationFailedList = state.filter { !it.isSuccess }.map { it.pdr }
        // A pdr with a non-empty clientId counts as registered on the server, whatever its
        // isSuccess value.
        val registerApiSuccessList = state.filter { !it.clientId.isNullOrEmpty() }.map { it.pdr }
        // Empty clientIds become null; if a pdr occurs twice, associate keeps the last entry.
        val clientIdMap = state.associate { res -> res.pdr to res.clientId.takeIf { !it.isNullOrEmpty() } }

        val lastLaunchedSnapshot = store.getLatestSnapShot()
        val lastUriChannel = lastLaunchedSnapshot?.uriChannel
        val lastPrinterList = lastLaunchedSnapshot?.printerList ?: listOf()
        val lastMonitoringEnabled = lastLaunchedSnapshot?.monitoringEnabled
        // Snapshot printers grouped by pdr, so each pdr's previous serial set can be compared with
        // the current one.
        val pdrToSnapMap = lastPrinterList.groupBy { it.pdr }
        val planList = mutableListOf<MonitoringNotificationSettingInfo>()
        // Records pdrs that already have a plan, so the logged-in pass does not add a second plan
        // for a retried pdr.
        val processedPdrs = mutableSetOf<String>()
        // Failed registrations are not retried in this branch.
        if (urlCheck) {
            // Remove every registration known to the server
            registerApiSuccessList.forEach { pdr ->
                val oldClientId = clientIdMap[pdr]
                planList += MonitoringNotificationSettingInfo(
                    pdr = pdr,
                    monitoringNotificationCommunicationType = PlanAction.DeleteAll,
                    clientId = oldClientId,
                    monitoringEnabled = false,
                    printerList = listOf(),
                )
            }
        } else {
            // Each failed pdr is retried with UpdateAll if it already has a clientId and with
            // Registration otherwise, carrying its full local printer list, which is empty if no
            // local printer has that pdr now.
            registrationFailedList.forEach { pdr ->
                val isDeletePull = registerApiSuccessList.contains(pdr)
                val localPrinterNotification = localPrinterNotificationGroup[pdr]?.toList() ?: listOf()
                planList += MonitoringNotificationSettingInfo(
                    pdr = pdr,
                    monitoringNotificationCommunicationType = if (isDeletePull) {
                        PlanAction.UpdateAll
                    } else {
                        PlanAction.Registration
                    },
                    clientId = clientIdMap[pdr],
                    uriChannel = uriChannel,
                    marketingAgreement = (marketingAgreementSetting == AgreementState.AGREE),
                    monitoringEnabled = updateMonitoringEnable,
                    printerList = localPrinterNotification
                )
                processedPdrs += pdr
            }
            // When logged out, only the retries above are planned.
            if (isLoggedIn) {
                // Every local pdr, with or without a clientId.
                val activePdrSet = localPrinterNotificationGroup.keys.toSet()
                val unprocessedPdrSet = activePdrSet - registrationFailedList.toSet()
                // These two triggers resend the full state for every active pdr with
                // monitoringEnabled forced to true, without looking at the snapshot.
                if (triggerType == TriggerType.KeepMonitoringProcess || triggerType == TriggerType.LaunchedByPush) {
                    activePdrSet.forEach { pdr ->
                        if (pdr !in processedPdrs) {
                            val isInServer = registerApiSuccessList.contains(pdr)
                            val localPrinterNotification = localPrinterNotificationGroup[pdr]?.toList() ?: listOf()
                            val oldClientId = clientIdMap[pdr]
                            planList += MonitoringNotificationSettingInfo(
                                pdr = pdr,
                                monitoringNotificationCommunicationType = if (isInServer) {
                                    PlanAction.UpdateAll
                                } else {
                                    PlanAction.Registration
                                },
                                clientId = oldClientId,
                                uriChannel = uriChannel,
                                marketingAgreement = (marketingAgreementSetting == AgreementState.AGREE),
                                monitoringEnabled = true,
                                printerList = localPrinterNotification
                            )
                            processedPdrs += pdr
                        }
                    }
                } else {
                    // Other triggers send a pdr that has a clientId only what changed since the
                    // snapshot, and register a pdr that has none.
                    activePdrSet.forEach { pdr ->
                        if (pdr !in processedPdrs) {
                            val isInServer = registerApiSuccessList.contains(pdr)
                            val localPrinterNotification = localPrinterNotificationGroup[pdr]?.toList() ?: listOf()
                            val oldClientId = clientIdMap[pdr]
                            if (isInServer) {
                                // The token is resent only if the snapshot had one and it changed:
                                // snapshot "a" and current "b" give "b", while a null snapshot
                                // token or an unchanged token gives null.
                                val updateUriCheck = if (lastUriChannel != null && lastUriChannel != uriChannel) uriChannel else null
                                // Serials are compared as sets, so order and duplicates don't
                                // matter: snapshot [s1, s2] matches local [s2, s1]. A pdr missing
                                // from the snapshot gives an empty set, which differs from any
                                // non-empty local list.
                                val isPrinterResultSameAsSnap = ((pdrToSnapMap[pdr]?.map { it.serial }?.toSet() ?: emptySet()) == localPrinterNotification.map { it.serial }.toSet())
                                // With no snapshot, lastMonitoringEnabled is null and never equals
                                // the Boolean computed here.
                                val isMonitoringEnabledSameAsSnap = lastMonitoringEnabled == updateMonitoringEnable
                                // Only the triggers tested here and below make a plan for a pdr
                                // that has a clientId; any other trigger leaves that pdr without a
                                // plan.
                                if (triggerType == TriggerType.LaunchedByShare || triggerType == TriggerType.HomeScreenShowed) {
                                    // If nothing else changed, a plan is made only when the token
                                    // changed, and it carries just the token.
                                    if (isPrinterResultSameAsSnap && isMonitoringEnabledSameAsSnap) {
                                        if (updateUriCheck != null) {
                                            planList += MonitoringNotificationSettingInfo(
                                                pdr = pdr,
                                                monitoringNotificationCommunicationType = if (lastLaunchedSnapshot == null) {
                                                    PlanAction.UpdateAll
                                                } else {
                                                    PlanAction.UpdateDiff
                                                },
                                                clientId = oldClientId,
                                                uriChannel = updateUriCheck
                                            )
                                        }
                                    } else {
                                        // Something changed, so the monitoring state is always
                                        // sent, and the printer list only when the serial set
                                        // differs.
                                        planList += MonitoringNotificationSettingInfo(
                                            pdr = pdr,
                                            monitoringNotificationCommunicationType = if (lastLaunchedSnapshot == null) {
                                                PlanAction.UpdateAll
                                            } else {
                                                PlanAction.UpdateDiff
                                            },
                                            clientId = oldClientId,
                                            uriChannel = updateUriCheck,
                                            monitoringEnabled = updateMonitoringEnable,
                                            printerList = if (isPrinterResultSameAsSnap) null else localPrinterNotification,
                                        )
                                    }
                                }


                                // This trigger also sends the marketing agreement, and it builds
                                // the plan without any snapshot comparison.
                                if (triggerType == TriggerType.ABPScreenFinish) {
                                    planList += MonitoringNotificationSettingInfo(
                                        pdr = pdr,
                                        monitoringNotificationCommunicationType = if (lastLaunchedSnapshot == null) {
                                            PlanAction.UpdateAll
                                        } else {
                                            PlanAction.UpdateDiff
                                        },
                                        clientId = oldClientId,
                                        uriChannel = updateUriCheck,
                                        marketingAgreement = (marketingAgreementSetting == AgreementState.AGREE),
                                        monitoringEnabled = updateMonitoringEnable,
                                    )
                                }

                                // Sends the monitoring state, which is always false for this
                                // trigger.
                                if(triggerType == TriggerType.CpcLogout){
                                    planList += MonitoringNotificationSettingInfo(
                                        pdr = pdr,
                                        monitoringNotificationCommunicationType = if (lastLaunchedSnapshot == null) {
                                            PlanAction.UpdateAll
                                        } else {
                                            PlanAction.UpdateDiff
                                        },
                                        clientId = oldClientId,
                                        uriChannel = updateUriCheck,
                                        monitoringEnabled = updateMonitoringEnable,
                                    )
                                }
                            } else {
                                // A pdr without a clientId is registered in full, whatever the
                                // trigger.
                                planList += MonitoringNotificationSettingInfo(
                                    pdr = pdr,
                                    monitoringNotificationCommunicationType = PlanAction.Registration,
                                    clientId = oldClientId,
                                    uriChannel = uriChannel,
                                    marketingAgreement = (marketingAgreementSetting == AgreementState.AGREE),
                                    monitoringEnabled = updateMonitoringEnable,
                                    printerList = localPrinterNotification,
                                )
                            }
                            processedPdrs += pdr
                        }
                    }
                }
            }
        }
        // The same app info goes into every plan and into every hash, so a changed key or version
        // changes the hash of every plan.
        val monitoringNotificationAppInfo = MonitoringNotificationAppInfo(
            appKey = communicator.getKey(),
            notifiMethod = "FCM",
            appName = "Example App",
            appVersion = ServerUrls.versionName,
            platform = "android",
        )
        // Country and language come from the first configured locale, or from the default locale
        // if reading it fails.
        val context = MyApplication.getAppContext()
        val country = currentLocale(context).country
        val language = currentLocale(context).language
        val monitoringNotificationDeviceInfo = MonitoringNotificationDeviceInfo(
            country = country,
            language = language
        )
        // Registration needs a token: without one, the pdr is saved as a failed result so the next
        // run retries it, and no plan is sent for it.
        planList.forEach { plan ->
            if(uriChannel == null && plan.monitoringNotificationCommunicationType == PlanAction.Registration){
                store.saveRegistrationResult(RegistrationResult(plan.pdr, plan.clientId, false))
                return@forEach
            }
            val monitoringNotificationPlan = MonitoringNotificationPlan(plan, monitoringNotificationAppInfo, monitoringNotificationDeviceInfo)
            val triggerString = plan.monitoringNotificationCommunicationType.toString()
            val clientIdString = plan.clientId.orEmpty()
            val uriChannelString = plan.uriChannel.orEmpty()
            val marketingAgreementString = plan.marketingAgreement.toString()
            val monitoringEnabledString = plan.monitoringEnabled.toString()
            val printerListString = plan.printerList?.map { it.serial }?.sorted()?.joinToString(",").orEmpty()
            // Fields are joined with "|" in a fixed order and nulls become empty text; serials are
            // sorted first, so the same printers in a different order give the same string.
            val notificationSettingInfoString = listOf(
                plan.pdr,
                triggerString,
                clientIdString,
                uriChannelString,
                marketingAgreementString,
                monitoringEnabledString,
                printerListString
            ).joinToString("|")
            val appInfoString = listOf(
                monitoringNotificationPlan.appInfo.appKey.orEmpty(),
                monitoringNotificationPlan.appInfo.notifiMethod.orEmpty(),
                monitoringNotificationPlan.appInfo.appName.orEmpty(),
                monitoringNotificationPlan.appInfo.appVersion.orEmpty(),
                monitoringNotificationPlan.appInfo.platform.orEmpty(),
                monitoringNotificationPlan.appInfo.capability?.sorted()?.joinToString(",").orEmpty()
            ).joinToString("|")
            val deviceInfoString = listOf(
                monitoringNotificationPlan.deviceInfo.country,
                monitoringNotificationPlan.deviceInfo.language
            ).joinToString("|")
            val rawHashString = listOf(notificationSettingInfoString,appInfoString,deviceInfoString).joinToString("|")
            // SHA-256 gives 32 bytes, each printed as two lowercase hex digits, which makes a
            // 64-character string; a negative byte such as -1 prints as "ff".
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(rawHashString.toByteArray(Charsets.UTF_8))
            val hashString = hashBytes.joinToString("") { "%02x".format(it) }
            val pdrValue = plan.pdr
            // A plan is skipped only when its hash equals this stored value and isEnabled is false
            // for the pdr.
            val localHash = store.getClientId(pdrValue)
            // Send only when forced or when the plan differs from the last one sent
            if (store.isEnabled(pdrValue) || hashString != localHash) {
                sender.handlePlan(monitoringNotificationPlan)
                store.saveRegistration(pdrValue, hashString)
                store.setMonitoringEnabled(pdrValue, false)
            }
        }

        // Saves the unfiltered printer list and a fresh login state, which the next call reads
        // back through getLatestSnapShot.
        store.saveSnapShot(LatestSnapShot(uriChannel, printers, renneRiaRepository.isLoggedIn()))

    }

    /**
     * Returns the first locale in the resource configuration; a NullPointerException while reading
     * it falls back to the JVM default locale.
     */
    private fun currentLocale(context: Context): Locale = try {
        context.resources.configuration.locales[0]
    } catch (e: NullPointerException) {
        Locale.getDefault()
    }
}
