/*
 * Builds the phone layout of the navigation service consent screen: a scrolling column with a
 * fixed-size web view, disclosure and terms text, link rows, and buttons to agree, open the
 * chatbot, or leave. The text and which links appear depend on serviceType. Button taps go out
 * through onAction or viewModel.finish(). Dragging in the column is turned into scrolling by
 * DragChangeHandler, using the caller's coroutineScope and scrollState. A loading dialog is laid
 * over the screen while uiState.gettingAbp or uiState.gettingPrs is true.
 */
package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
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
import kotlinx.coroutines.CoroutineScope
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
import app.scan.ScanViewModelBase
import app.viewmodel2.CpcNavigationViewModel

@Composable
fun CpcNavigationDetailScreenPhone(
    uiState: CpcNavigationViewModel.UiState,
    scrollState: ScrollState,
    coroutineScope: CoroutineScope,
    serviceType: AccessTokenHolder,
    baseUrl: String,
    countryCodeSupportUrl: String,
    onAction: ViewModelCallback,
    viewModel: ScanViewModelBase,
    titleStr: String
) {
    Scaffold(modifier = Modifier
        .fillMaxSize()
        .systemBarsPadding(),
        content = { contentPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
                    .verticalScroll(scrollState)
                    .pointerInput(Unit) {
                        // Because pointerInput is keyed on Unit, this block is not restarted on
                        // recomposition, so the handler keeps the coroutineScope and scrollState
                        // from the first composition. Each drag event is consumed and scrolls the
                        // column by its vertical amount.
                        detectDragGestures(
                            onDrag = DragChangeHandler(coroutineScope, scrollState)
                        )
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(16.dp))
                // A fixed 343dp by 394dp frame. The web view fills it and scrolls with the column
                // instead of taking the remaining height.
                Box(
                    modifier = Modifier
                        .height(394.dp)
                        .width(343.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    val modifier = Modifier.fillMaxSize()
                    // titleStr is passed as the URL the web view loads.
                    WebViewScreen(webUrl = titleStr, modifier = modifier)
                }
                // Acts as a 1dp gray horizontal divider with 16dp padding on every side; inside
                // the scrolling column only the width is filled.
                Box(modifier = Modifier
                    .padding(16.dp)
                    .fillMaxSize()
                    .height(1.dp)
                    .background(colorResource(id = R.color.gray_checkbox))
                )

                // CEL navigation uses the detail text with two arguments, the agree and chatbot
                // labels. Every other service type uses the general text with a third argument,
                // the CPC terms-of-use label, matching the CPC link that only those types show
                // below.
                val description = if (serviceType == AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
                    String.format(
                        stringResource(id = R.string.navigation_service_disclosure_detail_description),
                        stringResource(id = R.string.navigation_service_agree)
                        , stringResource(id = R.string.navigation_service_chatbot)
                    )
                } else {
                    String.format(
                        stringResource(id = R.string.navigation_service_disclosure_description),
                        stringResource(id = R.string.navigation_service_agree)
                        , stringResource(id = R.string.navigation_service_chatbot), stringResource(id = R.string.navigation_service_cpc_tou)
                    )
                }
                // Dimension resources come back as dp and are converted with dpToSp for font
                // sizes. The same small size is also used for the terms text and the link rows
                // below.
                val descTextSize = dimensionResource(id = R.dimen.text_size_small)
                Text(
                    text = description,
                    modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                    color = colorResource(id = R.color.app_text_color_dark),
                    fontSize = dpToSp(descTextSize),
                )
                val disTitle = stringResource(id = R.string.navigation_service_disclosure_notice)
                // The disclosure notice title is inserted into the terms sentence and reused as
                // the text of the last link row, so both name the same item.
                val termsOfUseStr = String.format(stringResource(id = R.string.navigation_service_terms_of_use), disTitle)
                val terms1TextSize = dimensionResource(id = R.dimen.text_size_small)
                Text(
                    text = termsOfUseStr,
                    modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
                    color = colorResource(id = R.color.app_text_color_dark),
                    fontSize = dpToSp(terms1TextSize),
                )
                // The CPC terms of use link is not shown for CEL service navigation
                if (serviceType != AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
                    val cpcTermsOfUseStr = stringResource(id = R.string.navigation_service_cpc_tou)
                    // The CPC terms URL template is filled with the value from
                    // ServerUrls.getOsVersion().
                    val urlStr = String.format(ServerUrls.CPC_TERMS_OF_USE, ServerUrls.getOsVersion())
                    TextWithUrlIcon(cpcTermsOfUseStr, dpToSp(terms1TextSize), urlStr,
                        PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 12.dp)
                    )
                }

                // baseUrl and countryCodeSupportUrl come from the caller and are used here as
                // given.
                TextWithUrlIcon(stringResource(R.string.navigation_service_content_provider_eula), dpToSp(terms1TextSize), baseUrl,
                    PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 12.dp)
                )

                TextWithUrlIcon(disTitle, dpToSp(terms1TextSize), countryCodeSupportUrl,
                    PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 24.dp)
                )
                // Tapping only forwards ViewModelEvent.Agree to onAction.
                primaryButton(text = stringResource(id = R.string.navigation_service_agree), dpToSp(dimensionResource(id = R.dimen.text_size_button)),
                    PaddingValues(start = 44.dp, top = 0.dp, end = 44.dp, bottom = 16.dp), false) {
                    onAction(ViewModelEvent.Agree)
                }

                Text(
                    text = stringResource(id = R.string.navigation_service_native_ads),
                    modifier = Modifier.padding(start = 44.dp, top = 0.dp, end = 44.dp, bottom = 16.dp),
                    color = colorResource(id = R.color.main_control_text_color_variant),
                    fontSize = dpToSp(dimensionResource(id = R.dimen.text_size_control)),
                    fontWeight = FontWeight.Bold,
                )
                baseButton(text = stringResource(id = R.string.navigation_service_chatbot), dpToSp(dimensionResource(id = R.dimen.text_size_button)),
                    PaddingValues(start = 44.dp, top = 0.dp, end = 44.dp, bottom = 16.dp), false,
                ) {
                    // A new ChatbotViewModel is built on each tap from onAction's activityName and
                    // context, then handed back to onAction.
                    onAction(ChatbotViewModel(activityName = onAction.activityName, context = onAction.context))
                }

                // For example, CLOUD or PRINTER_DETAIL shows the cancel label, while
                // CEL_SERVICE_NAVIGATION falls through to decline. Only the label differs, since
                // the tap always calls viewModel.finish().
                val cancelButtonText = when (serviceType) {
                    AccessTokenHolder.CLOUD, AccessTokenHolder.ENHANCED_SCAN, AccessTokenHolder.PRINTER_DETAIL,
                    AccessTokenHolder.AFTER_PERIOD,
                    AccessTokenHolder.CV_TOOL_ON_VIEWER,
                    AccessTokenHolder.CV_TOOL_PRINT_START
                        -> stringResource(id = R.string.navigation_service_cancel)
                    else -> stringResource(id = R.string.navigation_service_decline)
                }
                BoldTextButton(cancelButtonText, dpToSp(dimensionResource(id = R.dimen.text_size_button)),
                    PaddingValues(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 64.dp)) {
                    viewModel.finish()
                }
            }
        }
    )

    // Composed after the Scaffold so the dialog appears over the content; either flag alone is
    // enough to show it.
    if (uiState.gettingAbp || uiState.gettingPrs) {
        ProgressDialog(message = stringResource(id = R.string.common_loading))
    }
}
