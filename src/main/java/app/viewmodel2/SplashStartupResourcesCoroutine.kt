/*
 * Prepares startup resources and agreement state for the splash flow. When the network state is 0
 * or 4, it waits for app info, refreshes printer support status, stores the account number as the
 * default catalog version, loads chatbot data on the IO dispatcher and checks the privacy policy
 * version. For any other state, the result counts as Failure. The result sets viewModel.state;
 * checkedOnce and the showLiveData post follow in every case.
 */
package app.viewmodel2

import app.prefs.AgreementSettings
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.agreement.PrivacyPolicyVersionCheckService
import app.analytics.AnalyticsLogger
import app.cpc2.CpcConstants
import app.net.NetworkBinder
import app.tasks3.NetworkHelper
import app.chatbot.fetchChatbotDataCoroutine
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SplashStartupResourcesCoroutine(private val viewModel: CloudAppInfoViewModel) {

    suspend fun run() {
        val context = NetworkHelper.appContext
        var connectionType = NetworkBinder.getState(null, context).state
        // Only connection types 0 and 4 go on to download the startup resources
        val notNetwork =
            connectionType != 0 &&
                connectionType != 4

        val result = if (notNetwork) {
            PrivacyPolicyVersionCheckService.CheckResult.Failure
        } else {
            // Suspends first, so the repository, chatbot and policy steps start only after this
            // returns.
            viewModel.awaitAppInfo()

            val appContext = MyApplication.getAppContext()
            val tokenManager = RenneRiaTokenManager(appContext)
            val repository = CpcPrinterRepository(tokenManager)
            repository.updateSupportStatus()

            val accountNumber: String = repository.fetchAccountNumber()

            CpcConstants.defaultCatalogVersion = accountNumber

            withContext(Dispatchers.IO) {
                fetchChatbotDataCoroutine()
            }

            viewModel.statusHolder.downloadPrivacyPolicyAndCheckVersion()
        }

        when (result) {
            is PrivacyPolicyVersionCheckService.CheckResult.Updated -> {
                // Updated is the only result that leads to Ready. UpToDate and every other result
                // end in Pending.
                viewModel.state = CloudAppInfoViewModel.StartupState.Ready
            }

            is PrivacyPolicyVersionCheckService.CheckResult.UpToDate -> {
                val appContext = MyApplication.getAppContext()
                val settings = AgreementSettings(appContext)
                // Stored agreement settings are applied before the state moves to Pending.
                AgreementManager.applyPreferences(settings)
                viewModel.state = CloudAppInfoViewModel.StartupState.Pending
            }

            else -> {
                // Covers Failure, including the skipped no-network case. All three agreements
                // become DISAGREE, analytics and in-app messaging are turned off, and the
                // notification property is reported as false.
                AnalyticsLogger.setUserProperty("is_notification_agreed", "false")
                AnalyticsLogger.logEvent("set_user_property", null)
                AnalyticsLogger.setInAppMessagingEnabled(false)
                AgreementManager.serviceAgreement = AgreementState.DISAGREE
                AgreementManager.analysisAgreement = AgreementState.DISAGREE
                AgreementManager.marketingAgreement = AgreementState.DISAGREE
                AnalyticsLogger.setAnalyticsEnabled(false)
                viewModel.state = CloudAppInfoViewModel.StartupState.Pending
            }
        }

        // Set after every branch, so it is true even when the check failed or was skipped.
        viewModel.checkedOnce = true
        viewModel.showLiveData.postValue(null)
    }
}
