/*
 * Dialog button handler whose action is chosen by kind, with the target cast to the type that
 * branch needs. Kind 0 records a declined age answer, sets all three agreements to disagree, then
 * finishes the activity. Kind 1 marks the network-setting deletion as confirmed, clears stored
 * Wi-Fi credentials and calls the positive callback. Kind 2 confirms a pending printer search and
 * logs the tap. Other kinds open a store page for an app.
 */
package app.ui.handlers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.analytics.AnalyticsLogger
import app.consent.SecurePrefs
import app.printer.ui.FunctionItemClickHandler
import app.prefs.AgreementSettings
import app.prefs.AnalyticsLoggerBase
import app.viewmodel2.SevenTextViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class DialogClickDispatcher(val target: Any, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        when (kind) {
            0 -> {
                val dialog = target as AbpActivity.AgeVerificationDialog
                val applicationContext: Context = MyApplication.getAppContext()
                val agreementSettings: AnalyticsLoggerBase = AgreementSettings(applicationContext)
                val answer = AgreementState.DISAGREE
                // Value 2 is the counterpart of the 1 that AgeAnswerClickListener stores under the
                // same key.
                agreementSettings.putInt(2, "key_korea_age_answer")
                val policyVersion = AgreementManager.policyVersion
                // The same DISAGREE value fills all three agreement slots for the current policy
                // version.
                dialog.ageAnswerStore.saveAgreements(policyVersion, answer, answer, answer)
                val activity = dialog.activity
                // When the dialog has no activity, nothing is finished.
                activity?.finish()
            }
            1 -> {
                val dialog2 = target as MenuFragment.DeleteNetworkSettingConfirmDialog
                val applicationContext2: Context = MyApplication.getAppContext()
                val securePrefs: AnalyticsLoggerBase =
                    SecurePrefs(applicationContext2, "WifiSettingsPermanentConfirmRecorded")
                val preferences = SecurePrefs.openSecurePreferences(MyApplication.getAppContext())
                // The confirmation is recorded before the credentials are cleared and the callback
                // runs.
                securePrefs.putInt(2, "PermanentAgreementCondition")
                // Credentials are cleared only when the secure preferences could be opened.
                if (preferences != null) {
                    SecurePrefs.clearWifiCredentials(MyApplication.getAppContext())
                }
                dialog2.positiveButtonCallback.onPositiveButtonClick()
            }
            2 -> {
                val viewModel = target as SevenTextViewModel
                val deviceSearchSession = SelectFragment.deviceSearchSession
                // The search is confirmed only if a session and its listener exist, but the event
                // reset and the logging below always run.
                if (deviceSearchSession != null) {
                    val searchEpPrinterAsyncTask = deviceSearchSession.listener
                    searchEpPrinterAsyncTask?.onSearchConfirmed()
                }
                // Posting null resets the ask-dialog event.
                viewModel.askDialogEvent.postValue(null)
                AnalyticsLogger.logDialogButtonTap("AskSearchEpPrinter", "yes")
            }
            else -> {
                val functionItemClickHandler = target as FunctionItemClickHandler
                val activity = functionItemClickHandler.activity
                try {
                    val uri = Uri.parse("market://details?id=com.example.cardmaker")
                    activity.openIntent(Intent("android.intent.action.VIEW", uri), "LaunchNenga")
                } catch (e: ActivityNotFoundException) {
                    FunctionItemClickHandler.showErrorDialog(activity)
                }
            }
        }
    }
}
