package app.cpc.navigation

import android.content.Context
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.calsatix.CustomButtonAlertDialog
import app.calsatix.OkMessageDialog
import app.calsatix.TwoButtonAlertDialog
import chat.screen.DispatchAction
import app.eula.ViewModelCallback
import app.printer.notify.ServerUrls
import app.ui.handlers.ActionCallback
import app.viewmodel2.CpcNavigationViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ToolbarActivity

/**
 * The intro page of the account-linking flow: phone or tablet layout, the one-shot events and the
 * dialogs of [viewModel]; "view details" goes on through [onFinishWithDeviceSelection].
 */
@Composable
fun CpcNavigationRoute(viewModel: CpcNavigationViewModel, onFinishWithDeviceSelection: ActionCallback) {
    val uiState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val activity = LocalActivity.current as? ToolbarActivity
    val openFailureDialogForAfterAbp = remember { mutableStateOf(false) }
    val abpActivityLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = AgreementResultCallback(viewModel, activity, openFailureDialogForAfterAbp)
    )
    val entryPoint = viewModel.entryPoint
    if (openFailureDialogForAfterAbp.value) {
        CpcAndCelNavigationFailureDialog(entryPoint, DismissFailureDialogAction(activity, openFailureDialogForAfterAbp))
    }

    // Same layout and link rules as the detail route.
    val configuration = LocalConfiguration.current
    val isPhone = minOf(configuration.screenWidthDp, configuration.screenHeightDp) < 720
    val preferences = MyApplication.getAppContext().getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
    val privacyPolicy = if (ServerUrls.isChinaLocale()) {
        preferences.getString("key_privacy_policy_cn", "").takeIf { it != "" } ?: "https://www.vendor-cn.example/about/secrecy/index.html"
    } else {
        preferences.getString("key_privacy_policy_ww", "").takeIf { it != "" } ?: "https://myid.vendor.example#policy"
    }
    val serviceAgreement = if (ServerUrls.isChinaLocale()) {
        preferences.getString("key_service_agreement_detail_cn", "").takeIf { it != "" } ?: "https://ij.start.vendor.example/cns"
    } else {
        preferences.getString("key_service_agreement_detail_ww", "").takeIf { it != "" } ?: "https://ij.start.vendor.example/wws"
    }
    val introPageUrl = viewModel.getIntroPageUrl()
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    if (isPhone) {
        CpcNavigationScreenPhone(
            uiState, scrollState, coroutineScope, ViewDetailsClickAction(viewModel), onFinishWithDeviceSelection,
            entryPoint, serviceAgreement, privacyPolicy, ViewModelCallback(viewModel, 1), DispatchAction(viewModel, 1), introPageUrl
        )
    } else {
        CpcNavigationTabletScreen(
            uiState, scrollState, coroutineScope, ViewDetailsClickAction2(viewModel), onFinishWithDeviceSelection,
            entryPoint, serviceAgreement, privacyPolicy, ViewModelCallback(viewModel, 1),
            ClickAction { viewModel.onAskMeLaterClick() }, introPageUrl
        )
    }

    val singleEvent = uiState.events.firstOrNull()
    if (singleEvent != null) {
        LaunchedEffect(singleEvent) {
            CpcNavigationEffect(singleEvent, viewModel, context, abpActivityLauncher, activity)
        }
    }

    when (uiState.dialogState) {
        CpcNavigationViewModel.DialogState.AbpDownloadFailure ->
            OkMessageDialog(stringResource(R.string.CPC_006_E12), DismissAction(activity))
        CpcNavigationViewModel.DialogState.AbpSendFailure ->
            CpcAndCelNavigationFailureDialog(entryPoint, SendFailureAction(activity))
        CpcNavigationViewModel.DialogState.AbpParseFailure ->
            OkMessageDialog(stringResource(R.string.CPC_006_E13), ParseFailureAction(activity))
        CpcNavigationViewModel.DialogState.GetRenneRiaPageUrlFailure ->
            CpcAndCelNavigationFailureDialog(entryPoint, ConfigSender(activity))
        CpcNavigationViewModel.DialogState.Navigated ->
            CpcAndCelNavigationFailureDialog(entryPoint, BaseLoader(activity))
        CpcNavigationViewModel.DialogState.NavigatedChromeOS ->
            CustomButtonAlertDialog(
                { Image(painter = painterResource(R.drawable.cpc_icon_general_error), contentDescription = null) },
                String.format(stringResource(R.string.STR_USER_NUM_ERROR_MESSAGE), stringResource(R.string.LC_ID)),
                ResetViewModelAction(viewModel)
            )
        CpcNavigationViewModel.DialogState.CancelConfirmChromeOS ->
            TwoButtonAlertDialog(
                { Image(painter = painterResource(R.drawable.cpc_icon_general_error), contentDescription = null) },
                {},
                String.format(stringResource(R.string.STR_USER_NUM_EXIT_MESSAGE), stringResource(R.string.STR_USER_NUM_APP_NAME)),
                ChromeOSConfirmAction(viewModel),
                ChromeOSCancelAction(activity)
            )
        CpcNavigationViewModel.DialogState.Hide -> Unit
    }
}
