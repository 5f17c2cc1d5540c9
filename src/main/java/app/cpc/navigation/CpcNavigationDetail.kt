/*
 * Shows the CPC navigation detail route. It picks a phone or tablet layout, resolves the agreement
 * and privacy URLs, and turns the view model's UI state into one-shot side effects and a dialog.
 * Data flows one way: viewModel.uiStateFlow becomes uiState, which feeds the chosen screen, the
 * event handler and the dialog switch. Each event handler calls removeEvent, and the resulting
 * state change recomposes the route so that the next queued event is handled. A separate
 * remembered flag, set through the ABP result callback, shows a failure dialog independently of
 * dialogState.
 */
package app.cpc.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import app.webarchive.ResultOrImportCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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
import app.cpc2.AccessTokenHolder
import app.viewmodel2.CpcNavigationViewModel
import app.renneria.cpc.ClientBuilderProvider
import app.renneria.cpc.CpcApiFactory
import app.renneria.cpc.TimeoutClientFactory
import app.eula.ViewModelCallback
import app.printer.notify.ServerUrls
import app.printer.ui.BrowserLauncher
import app.calsatix.OkMessageDialog
import app.calsatix.TwoButtonAlertDialog
import app.calsatix.CustomButtonAlertDialog
import arc.network.ArcSystemUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

@Composable
fun CpcNavigationDetailRoute(viewModel:CpcNavigationViewModel) {
    // The state is collected with lifecycle awareness, and every new value recomposes this whole
    // route, including the event and dialog sections below.
    val uiState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This is null when the host is not a PrinterConnectActivity; every later finish() and browser
    // launch is then skipped through safe calls.
    val activity = LocalActivity.current as? PrinterConnectActivity
    val browserLauncher = activity?.let { BrowserLauncher(it) }
    // The flag is remembered so the dialog survives recomposition. ResultOrImportCallback receives
    // it, and FailureDialogDismissAction clears it again.
    val openFailureDialogForAfterAbp = remember { mutableStateOf(false) }
    // Each activity result is handled by a freshly built ResultOrImportCallback, which is invoked
    // directly with the result.
    val abpActivityLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { ResultOrImportCallback(viewModel, activity, 1, openFailureDialogForAfterAbp)(it) }
    )

    val entryPoint = viewModel.entryPoint
    // This dialog does not depend on dialogState, so it can appear alongside one of the dialogs
    // chosen further down.
    if (openFailureDialogForAfterAbp.value) {
        CpcAndCelNavigationFailureDialog(
            entryPoint,
            FailureDialogDismissAction(activity, openFailureDialogForAfterAbp),
        )
    }

    val minCompactWidth = 720
    val configuration = LocalConfiguration.current
    // Using the smaller side keeps the choice the same in both orientations. For example, 800x600
    // dp gives 600, which is below 720, so the phone layout is used; 1280x800 dp gives 800, so the
    // tablet layout is used.
    val minScreenWidthDp = minOf(configuration.screenWidthDp, configuration.screenHeightDp)
    val isPhone = minScreenWidthDp < minCompactWidth
    // These values are not remembered, so the URL and both shared-preference reads below are
    // repeated on every recomposition.
    val detailPageUrl = viewModel.getDetailsPageUrl()
    // Stored URLs win; the built-in ones are used while nothing has been stored
    val privacyPolicy = if (ServerUrls.isChinaLocale()) {
        // A missing key falls back to the "" default, and takeIf turns "" into null, so the elvis
        // operator picks the built-in URL in both cases.
        MyApplication.getAppContext().getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
            .getString("key_privacy_policy_cn", "")
            .takeIf { it != "" } ?: "https://www.vendor-cn.example/about/secrecy/index.html"
    } else {
        MyApplication.getAppContext().getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
            .getString("key_privacy_policy_ww", "")
            .takeIf { it != "" } ?: "https://myid.vendor.example#policy"
    }
    // The same region check and fallback pattern applies here, using the service-agreement keys.
    val serviceAgreement = if (ServerUrls.isChinaLocale()) {
        MyApplication.getAppContext().getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
            .getString("key_service_agreement_detail_cn", "")
            .takeIf { it != "" } ?: "https://ij.start.vendor.example/cns"
    } else {
        MyApplication.getAppContext().getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
            .getString("key_service_agreement_detail_ww", "")
            .takeIf { it != "" } ?: "https://ij.start.vendor.example/wws"
    }
    // Phone and tablet receive different callback objects. Only the phone screen gets a
    // TimeoutClientFactory.
    if (isPhone) {
        CpcNavigationDetailScreenPhone(
            uiState = uiState,
            callback = ViewModelCallback(viewModel, 1),
            timeoutFactory = TimeoutClientFactory(viewModel, 1),
            detailsPageUrl = detailPageUrl,
            serviceAgreement = serviceAgreement,
            privacyPolicy = privacyPolicy,
            screenId = entryPoint
        )
    } else {
        CpcNavigationDetailScreenTablet(
            uiState = uiState,
            callback = TabletCallback(viewModel),
            dismissAction = TabletDismissAction(viewModel),
            detailsPageUrl = detailPageUrl,
            serviceAgreement = serviceAgreement,
            privacyPolicy = privacyPolicy,
            screenId = entryPoint
        )
    }

    // Only the head of the queue is handled in one composition. The later events wait until
    // removeEvent changes uiState and recomposition exposes the next one.
    val singleEvent = uiState.events.firstOrNull()

    if (singleEvent != null) {
        // The effect is keyed on the event, so it restarts only when a different event reaches the
        // head of the queue.
        LaunchedEffect(singleEvent) {
            when (singleEvent) {
                CpcNavigationViewModel.UiEvent.GoApplicationTop -> {
                    viewModel.removeEvent(singleEvent)
                    activity?.finish()
                }
                CpcNavigationViewModel.UiEvent.AbpSendSuccess -> {
                    // Unlike the other branches, this one calls the view model before removing the
                    // event.
                    viewModel.onStartRenneRiaClick()
                    viewModel.removeEvent(singleEvent)
                }
                CpcNavigationViewModel.UiEvent.OpenAbpActivityForPPUpdate -> {
                    viewModel.removeEvent(singleEvent)
                    // The two ABP launches differ only in ABP_SITUATION; the result goes to
                    // ResultOrImportCallback.
                    val intent = Intent().apply {
                        setClass(context, AbpActivity::class.java)
                        putExtra("ABP_SITUATION", "ABP_PP_UPDATE")
                        putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION_CPC_NAVIGATION")
                    }
                    abpActivityLauncher.launch(intent)
                }
                CpcNavigationViewModel.UiEvent.OpenAbpActivityForNotPPUpdate -> {
                    viewModel.removeEvent(singleEvent)
                    val intent = Intent().apply {
                        setClass(context, AbpActivity::class.java)
                        putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE")
                        putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION_CPC_NAVIGATION")
                    }
                    abpActivityLauncher.launch(intent)
                }
                is CpcNavigationViewModel.UiEvent.GetRenneRiaPageUrlSuccess -> {
                    // The URL is read out before removal, so it remains usable after the event has
                    // been dropped from the state.
                    val savedUrl = singleEvent.url
                    viewModel.removeEvent(singleEvent)
                    // Without an activity the event is still consumed, but no browser opens. The
                    // return leaves only this effect.
                    if (activity == null) {
                        return@LaunchedEffect
                    }
                    browserLauncher?.launchBrowser(Uri.parse(savedUrl))
                    // Only when the Arc feature is present, a CpcDelayedAction with argument 0 is
                    // posted to the main looper to run 1000 ms after the browser launch.
                    if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                        Handler(Looper.getMainLooper()).postDelayed(
                            CpcDelayedAction(viewModel, 0),
                            1000L
                        )
                    }
                }
                CpcNavigationViewModel.UiEvent.OpenServiceNavigation -> {
                    viewModel.removeEvent(singleEvent)
                    activity?.finish()
                }
            }
        }
    }

    // Exactly one branch runs for each dialogState; Hide draws nothing.
    when (uiState.dialogState) {
        CpcNavigationViewModel.DialogState.AbpDownloadFailure -> {
            // The message text comes from CPC_006_E12, and DismissAction receives the possibly
            // null activity.
            OkMessageDialog(
                stringResource(R.string.CPC_006_E12),
                DismissAction(activity)
            )
        }
        CpcNavigationViewModel.DialogState.AbpSendFailure -> {
            CpcAndCelNavigationFailureDialog(
                entryPoint,
                SendFailureAction(activity)
            )
        }
        CpcNavigationViewModel.DialogState.AbpParseFailure -> {
            OkMessageDialog(
                stringResource(R.string.CPC_006_E13),
                ParseFailureAction(activity)
            )
        }
        CpcNavigationViewModel.DialogState.GetRenneRiaPageUrlFailure -> {
            // Three of these states share the same failure dialog and differ only in the action
            // object passed for the activity.
            CpcAndCelNavigationFailureDialog(
                entryPoint,
                ConfigSender(activity)
            )
        }
        CpcNavigationViewModel.DialogState.Navigated -> {
            CpcAndCelNavigationFailureDialog(
                entryPoint,
                BaseLoader(activity)
            )
        }
        CpcNavigationViewModel.DialogState.NavigatedChromeOS -> {
            // The message is built by formatting the LC_ID string into STR_USER_NUM_ERROR_MESSAGE.
            // ResetViewModelAction then moves the state on to CancelConfirmChromeOS.
            CustomButtonAlertDialog(
                { Image(painter = painterResource(R.drawable.cpc_icon_general_error), contentDescription = null) },
                String.format(stringResource(R.string.STR_USER_NUM_ERROR_MESSAGE), stringResource(R.string.LC_ID)),
                ResetViewModelAction(
                    viewModel = viewModel
                )
            )
        }
        CpcNavigationViewModel.DialogState.CancelConfirmChromeOS -> {
            // The two actions take different inputs: the confirm action gets the view model, while
            // the cancel action gets the activity.
            TwoButtonAlertDialog(
                { Image(painter = painterResource(R.drawable.cpc_icon_general_error), contentDescription = null) },
                {},
                String.format(stringResource(R.string.STR_USER_NUM_EXIT_MESSAGE), stringResource(R.string.STR_USER_NUM_APP_NAME)),
                ChromeOSConfirmAction(viewModel),
                ChromeOSCancelAction(activity)
            )
        }
        CpcNavigationViewModel.DialogState.Hide -> Unit
    }
}

@Composable
fun CpcNavigationDetailScreenPhone(
    uiState: CpcNavigationViewModel.UiState,
    callback: ViewModelCallback,
    timeoutFactory: TimeoutClientFactory,
    detailsPageUrl: String,
    serviceAgreement: String,
    privacyPolicy: String,
    screenId: AccessTokenHolder
) {
    // Back presses are always intercepted on the phone screen, and each press invokes a new
    // CpcApiFactory(1).
    BackHandler(enabled = true, onBack = { CpcApiFactory(1)() })
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // Providing a null overscroll factory turns off the overscroll effect for everything inside
    // the scaffold.
    CompositionLocalProvider(LocalOverscrollFactory provides null) {
        NavigationDetailScaffold(
            uiState = uiState,
            scrollState = scrollState,
            coroutineScope = coroutineScope,
            entryPoint = screenId,
            serviceAgreement = serviceAgreement,
            privacyPolicy = privacyPolicy,
            callback = callback,
            clientBuilderProvider = timeoutFactory,
            detailsPageUrl = detailsPageUrl
        )
    }
}

@Composable
fun CpcNavigationDetailScreenTablet(
    uiState: CpcNavigationViewModel.UiState,
    callback: TabletCallback,
    dismissAction: TabletDismissAction,
    detailsPageUrl: String,
    serviceAgreement: String,
    privacyPolicy: String,
    screenId: AccessTokenHolder
) {
    // The tablet screen also intercepts every back press, but it handles it through
    // ClientBuilderProvider(1).
    BackHandler(enabled = true, onBack = { ClientBuilderProvider(1).invoke() })
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    CompositionLocalProvider(LocalOverscrollFactory provides null) {
        // CpcDetailScaffold returns a function that is invoked immediately. The serviceAgreement
        // is passed as printerName, privacyPolicy as printerModel, and the details URL as
        // imageUrl.
        CpcDetailScaffold(
            uiState = uiState,
            scrollState = scrollState,
            scope = coroutineScope,
            cpcType = screenId,
            printerName = serviceAgreement,
            printerModel = privacyPolicy,
            onAction = callback,
            navigator = dismissAction,
            imageUrl = detailsPageUrl
        )()
    }
}
