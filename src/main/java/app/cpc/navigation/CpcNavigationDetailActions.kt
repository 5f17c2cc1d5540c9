package app.cpc.navigation

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.calsatix.OkMessageDialog
import app.cpc2.AccessTokenHolder
import app.viewmodel2.CpcNavigationViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

/**
 * Result of the agreement screen: an accepted agreement starts the sign-in page fetch, anything
 * else shows the failure dialog.
 */
class AgreementResultCallback(
    private val viewModel: CpcNavigationViewModel,
    activity: PrinterConnectActivity?,
    private val openFailureDialog: MutableState<Boolean>,
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK
            && AgreementManager.serviceAgreement == AgreementState.AGREE
            && result.data?.getIntExtra("abp_activity_result", -1) == 0
        ) {
            viewModel.onStartRenneRiaClick()
        } else {
            openFailureDialog.value = true
        }
    }
}

/** The closing notice of the account-linking screens (a failure, or the browser step reached); OK runs [onOkClick]. */
@Composable
fun CpcAndCelNavigationFailureDialog(entryPoint: AccessTokenHolder, onOkClick: () -> Unit) {
    val message = if (entryPoint == AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
        R.string.CEL_NAVIGATION_FAILURE
    } else {
        R.string.CPC_NAVIGATION_FAILURE
    }
    OkMessageDialog(stringResource(message), onOkClick)
}

/** Tablet agree buttons: true asks for the login page, false for the start page. */
class TabletCallback(private val viewModel: CpcNavigationViewModel) : (Boolean) -> Unit {
    override fun invoke(isLogin: Boolean) = viewModel.startRenneRiaLogin(isLogin)
}

/** Tablet "later" button. */
class TabletDismissAction(private val viewModel: CpcNavigationViewModel) : () -> Unit {
    override fun invoke() = viewModel.onAskMeLaterClick()
}

/** OK of a dialog that ends the screen: finishes the activity, when there is one. */
open class FinishActivityAction(private val activity: PrinterConnectActivity?) : () -> Unit {
    override fun invoke() {
        activity?.finish()
    }
}

class DismissAction(activity: PrinterConnectActivity?) : FinishActivityAction(activity)

class SendFailureAction(activity: PrinterConnectActivity?) : FinishActivityAction(activity)

class ParseFailureAction(activity: PrinterConnectActivity?) : FinishActivityAction(activity)

class ConfigSender(activity: PrinterConnectActivity?) : FinishActivityAction(activity)

class BaseLoader(activity: PrinterConnectActivity?) : FinishActivityAction(activity)

class ChromeOSCancelAction(activity: PrinterConnectActivity?) : FinishActivityAction(activity)

/** Leaves the Chrome OS exit confirmation and shows the browser notice again. */
class ChromeOSConfirmAction(private val viewModel: CpcNavigationViewModel) : () -> Unit {
    override fun invoke() = viewModel.onNavigated(true)
}
