/*
 * Lays out the tablet version of the CPC navigation screen as one vertically scrolling column. The
 * column holds an embedded web view, a guide button, a divider, explanatory text, link rows, two
 * buttons that call back into the repository callback, and a back button. The serviceType value
 * decides which explanatory text is used, whether the terms-of-use link appears and which back
 * label is shown. The same scrollState drives the column's own scrolling and is also handed to the
 * drag handler, so both act on one scroll position. While the UiState reports either fetch in
 * progress, a progress dialog is shown alongside the screen.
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
import androidx.compose.runtime.remember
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
import app.printer.notify.ServerUrls
import app.ui.handlers.ActionCallback
import app.viewmodel2.CpcNavigationViewModel
import app.eula.ViewModelCallback
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import kotlinx.coroutines.CoroutineScope

@Composable
fun CpcNavigationTabletScreen(
    state: CpcNavigationViewModel.UiState,
    scrollState: ScrollState,
    coroutineScope: CoroutineScope,
    actions: ViewDetailsClickAction2,
    settings: ActionCallback,
    serviceType: AccessTokenHolder,
    helpUrl: String,
    heading: String,
    repository: ViewModelCallback,
    menuHandler: ClickAction,
    footnote: String
) {
    // The heading parameter is used as the URL of the link row near the end of the column, not as
    // visible text.
    var cpcHelpUrlAddress = heading

    Scaffold(
        modifier = Modifier.fillMaxSize()
    ) {
        // Modifier order matters: the system-bar and Scaffold padding come before verticalScroll,
        // so they stay outside the scrolled area. The 123dp side padding comes after it, so it
        // scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(it)
                .verticalScroll(scrollState)
                .padding(
                    start = 123.dp,
                    top = 0.dp,
                    end = 123.dp
                )
                .pointerInput(Unit) {
                    // Drags on the column go to ScrollOnTapHandler along with the same scrollState
                    // and coroutineScope, so that handler works on the shared scroll position.
                    detectDragGestures(
                        onDrag = ScrollOnTapHandler(scrollState, coroutineScope)
                    )
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            // A child of a verticalScroll column gets no height limit to fill. The fixed 563 by
            // 522 dp box gives the web view a bounded area for its fillMaxSize.
            Box(modifier = Modifier.height(563.dp).width(522.dp), contentAlignment = Alignment.TopStart) {
                WebViewScreen(footnote, Modifier.fillMaxSize())
            }
            BoldTextButton(
                text = stringResource(R.string.guideText),
                fontSize = dpToSp(dimensionResource(R.dimen.SmallSizeBig)),
                paddingValues = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 12.dp),
                onClick = remember(actions, settings) { { actions(); settings() } }
            )
            Box(
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 16.dp
                    )
                    .fillMaxSize()
                    .height(1.dp)
                    .background(colorResource(id = R.color.BlurLine2))
            )
            // The number of format arguments must match the placeholders in each resource. The
            // CEL_SERVICE_NAVIGATION template receives two labels, and every other service type
            // uses cpcInfo_sub1 with three.
            val checkingUrl = if (serviceType == AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
                String.format(
                    stringResource(R.string.cpc_navigation_tablet_screen_text),
                    stringResource(R.string.printleeveranwleDeliversLf),
                    stringResource(R.string.SiteTermsOfUseLf))
            } else {
                // The third argument adds the terms-of-use label. That suits this branch, because
                // only non-CEL types show the terms-of-use link below.
                String.format(stringResource(R.string.cpcInfo_sub1),
                    stringResource(R.string.printleeveranwleDeliversLf),
                    stringResource(R.string.SiteTermsOfUseLf),
                    stringResource(R.string.termsOfUseLfText)
                )
            }
            Text(
                text = checkingUrl,
                color = colorResource(id = R.color.BlurTextColor2),
                fontSize = dpToSp(dimensionResource(R.dimen.SmallSize)),
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 0.dp
                    )
            )

            // This formats pleaseRead_sub1 with the same label that titles the heading-URL link
            // row further down.
            val checkingUrl1 = "${String.format(
                stringResource(R.string.pleaseRead_sub1),
                stringResource(R.string.initialCapACSText)
            )}"
            Text(
                text = checkingUrl1,
                color = colorResource(id = R.color.BlurTextColor2),
                fontSize = dpToSp(dimensionResource(R.dimen.SmallSize)),
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 8.dp
                    )
                    .fillMaxSize()
            )

            // The condition is the inverse of the check at the text above, so the link is present
            // exactly when the text was built with the terms-of-use label. The URL comes from
            // formatting CPC_TERMS_OF_USE with getOsVersion().
            if (serviceType != AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
                TextWithUrlIcon(
                    text = stringResource(R.string.termsOfUseLfText),
                    fontSize = dpToSp(dimensionResource(R.dimen.SmallSize)),
                    url = ServerUrls.CPC_TERMS_OF_USE.format(ServerUrls.getOsVersion()),
                    paddingValues = PaddingValues(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 12.dp
                    )
                )
            }

            TextWithUrlIcon(
                text = stringResource(R.string.SiteHelpText),
                fontSize = dpToSp(dimensionResource(R.dimen.SmallSize)),
                url = helpUrl,
                paddingValues = PaddingValues(
                    start = 16.dp,
                    top = 0.dp,
                    end = 16.dp,
                    bottom = 12.dp
                )
            )

            // The URL here is the heading argument, held in cpcHelpUrlAddress.
            TextWithUrlIcon(
                text = stringResource(R.string.initialCapACSText),
                fontSize = dpToSp(dimensionResource(R.dimen.SmallSize)),
                url = cpcHelpUrlAddress,
                paddingValues = PaddingValues(
                    start = 16.dp,
                    top = 0.dp,
                    end = 16.dp,
                    bottom = 24.dp
                )
            )

            // The positional false is passed between padding and onClick. The callback passes
            // false to repository, and the baseButton below passes true. That flag is the only
            // thing the two buttons send to tell them apart.
            primaryButton(
                text = stringResource(R.string.printleeveranwleDeliversLf),
                fontSize = dpToSp(dimensionResource(R.dimen.SmallSizeBig)),
                padding = PaddingValues(
                    start = 120.dp,
                    top = 0.dp,
                    end = 120.dp,
                    bottom = 16.dp
                ),
                false,
                onClick = remember(repository) { { repository(false) } }
            )

            Text(
                text = stringResource(R.string.pleaseRead),
                color = colorResource(id = R.color.TextTitle03),
                fontSize = dpToSp(dimensionResource(R.dimen.TitleSize2)),
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 16.dp
                    )
            )

            // This button uses the same label as the second format argument in the explanatory
            // text above.
            baseButton(
                text = stringResource(R.string.SiteTermsOfUseLf),
                fontSize = dpToSp(dimensionResource(R.dimen.SmallSizeBig)),
                padding = PaddingValues(
                    start = 120.dp,
                    top = 0.dp,
                    end = 120.dp,
                    bottom = 0.dp
                ),
                false,
                onClick = remember(repository) { { repository(true) } }
            )

            // Six service types get the short back label. Every other value,
            // CEL_SERVICE_NAVIGATION included, gets the back-to-CPC label. Either way a click
            // invokes menuHandler.
            BoldTextButton(
                text = if (serviceType == AccessTokenHolder.CLOUD || serviceType == AccessTokenHolder.ENHANCED_SCAN
                    || serviceType == AccessTokenHolder.PRINTER_DETAIL
                    || serviceType == AccessTokenHolder.AFTER_PERIOD
                    || serviceType == AccessTokenHolder.CV_TOOL_ON_VIEWER
                    || serviceType == AccessTokenHolder.CV_TOOL_PRINT_START)    {
                    stringResource(R.string.shortBack)
                } else {
                    stringResource(R.string.initialCapBackToCPCScreen)
                },
                fontSize = dpToSp(dimensionResource(R.dimen.SmallSizeBig)),
                paddingValues = PaddingValues(
                    start = 0.dp,
                    top = 16.dp,
                    end = 0.dp,
                    bottom = 0.dp
                ),
                onClick = remember(menuHandler) { { menuHandler() } }
            )

            // The trailing 64dp gives the back button space at the end of the scrolled content.
            Spacer(modifier = Modifier.height(64.dp))
        }
    }

    // This check sits outside the Scaffold, so it does not depend on scroll position. The dialog
    // appears while either gettingAbp or gettingPrs is true and goes away once both are false.
    if (state.gettingAbp || state.gettingPrs) {
        ProgressDialog(text = stringResource(id = R.string.fetchingCPCData))
    }

}
