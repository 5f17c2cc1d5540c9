package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.calsatix.BoldTextButton
import app.calsatix.ProgressDialog
import app.calsatix.TextWithUrlIcon
import app.calsatix.WebViewScreen
import app.calsatix.baseButton
import app.calsatix.dpToSp
import app.calsatix.primaryButton
import app.cpc2.AccessTokenHolder
import app.eula.ViewModelCallback
import app.printer.notify.ServerUrls
import app.renneria.cpc.TimeoutClientFactory
import app.viewmodel2.CpcNavigationViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import kotlinx.coroutines.CoroutineScope

/** Phone layout of the service details: the texts and links of the tablet one in a narrow column. */
@Composable
fun NavigationDetailScaffold(
    uiState: CpcNavigationViewModel.UiState,
    scrollState: ScrollState,
    coroutineScope: CoroutineScope,
    entryPoint: AccessTokenHolder,
    serviceAgreement: String,
    privacyPolicy: String,
    callback: ViewModelCallback,
    clientBuilderProvider: TimeoutClientFactory,
    detailsPageUrl: String
) {
    Scaffold(modifier = Modifier.fillMaxSize().systemBarsPadding()) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(scrollState)
                .pointerInput(Unit, DragScrollHandler3(scrollState, coroutineScope)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Box(modifier = Modifier.height(394.dp).width(343.dp), contentAlignment = Alignment.TopStart) {
                WebViewScreen(url = detailsPageUrl, modifier = Modifier.fillMaxSize())
            }
            Box(modifier = Modifier.padding(16.dp).fillMaxSize().height(1.dp)
                .background(colorResource(id = R.color.cpc_detail_divider)))

            val textColor = colorResource(id = R.color.cpc_detail_text)
            val textSize = dpToSp(dimensionResource(id = R.dimen.text_size_small))
            val isCel = entryPoint == AccessTokenHolder.CEL_SERVICE_NAVIGATION
            val description = if (isCel) {
                String.format(stringResource(R.string.cpc_navigation_tablet_screen_text),
                    stringResource(R.string.cpc_detail_content_select_button), stringResource(R.string.cpc_detail_content_cancel_button))
            } else {
                String.format(stringResource(R.string.cpc_detail_content_text),
                    stringResource(R.string.cpc_detail_content_select_button), stringResource(R.string.cpc_detail_content_cancel_button),
                    stringResource(R.string.eula_dialog_click_listener_link))
            }
            Text(text = description, modifier = Modifier.padding(horizontal = 16.dp), color = textColor, fontSize = textSize)
            Text(
                text = String.format(stringResource(R.string.cpc_detail_content_text_120), stringResource(R.string.cpc_detail_content_model)),
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp).fillMaxSize(),
                color = textColor,
                fontSize = textSize
            )
            if (!isCel) {
                TextWithUrlIcon(stringResource(R.string.eula_dialog_click_listener_link), textSize,
                    String.format(ServerUrls.CPC_TERMS_OF_USE, ServerUrls.getOsVersion()),
                    PaddingValues(start = 16.dp, end = 16.dp, bottom = 12.dp))
            }
            TextWithUrlIcon(stringResource(R.string.cpc_detail_content_price), textSize, serviceAgreement,
                PaddingValues(start = 16.dp, end = 16.dp, bottom = 12.dp))
            TextWithUrlIcon(stringResource(R.string.cpc_detail_content_model), textSize, privacyPolicy,
                PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp))

            val buttonTextSize = dpToSp(dimensionResource(id = R.dimen.text_size_large))
            val buttonPadding = PaddingValues(start = 44.dp, end = 44.dp, bottom = 16.dp)
            primaryButton(stringResource(R.string.cpc_detail_content_select_button), buttonTextSize, buttonPadding, false) {
                callback(false)
            }
            Text(
                text = stringResource(R.string.cpc_detail_content_bold_text),
                modifier = Modifier.padding(start = 44.dp, end = 44.dp, bottom = 16.dp),
                color = colorResource(id = R.color.cpc_detail_button_text),
                fontSize = dpToSp(dimensionResource(id = R.dimen.text_size_medium)),
                fontWeight = FontWeight.Bold
            )
            baseButton(stringResource(R.string.cpc_detail_content_cancel_button), buttonTextSize, buttonPadding, false) {
                callback(true)
            }
            val laterLabel = when (entryPoint) {
                AccessTokenHolder.CLOUD, AccessTokenHolder.ENHANCED_SCAN, AccessTokenHolder.PRINTER_DETAIL,
                AccessTokenHolder.AFTER_PERIOD, AccessTokenHolder.CV_TOOL_ON_VIEWER, AccessTokenHolder.CV_TOOL_PRINT_START ->
                    stringResource(R.string.cpc_detail_content_text_603)
                else -> stringResource(R.string.cpc_detail_content_text_677)
            }
            BoldTextButton(laterLabel, buttonTextSize, PaddingValues(bottom = 64.dp)) {
                clientBuilderProvider()
            }
        }
    }
    if (uiState.gettingAbp || uiState.gettingPrs) {
        ProgressDialog(stringResource(R.string.loading))
    }
}
