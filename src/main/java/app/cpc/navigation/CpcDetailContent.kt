/*
 * Lays out the scrollable tablet detail screen: a web view of imageUrl at the top, explanatory
 * texts whose wording depends on cpcType, link rows, a select button, a cancel button and a bold
 * text button at the bottom. It reads scrollState, scope and the text inputs and only reports taps
 * outward. Select and cancel taps go to onAction as false and true, and the bottom button calls
 * navigator. A caller builds an instance and then invokes it with a scaffold's inner padding, as
 * CpcDetailScaffold does.
 */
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.unit.Dp
import app.calsatix.BoldTextButton
import app.calsatix.WebViewScreen
import app.calsatix.TextWithUrlIcon
import app.calsatix.baseButton
import app.calsatix.dpToSp
import app.calsatix.primaryButton
import app.cpc2.AccessTokenHolder
import app.printer.notify.ServerUrls
import kotlinx.coroutines.CoroutineScope
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Every property is a val, so new values reach the screen only through a new instance built during
 * recomposition.
 */
class CpcDetailContent(
    val scrollState: ScrollState,
    val scope: CoroutineScope,
    val cpcType: AccessTokenHolder,
    val printerName: String,
    val printerModel: String,
    val onAction: TabletCallback,
    val navigator: TabletDismissAction,
    val imageUrl: String
) {

    /**
     * Emits the whole screen as one Column inside innerPadding; it must run inside a composition,
     * since it reads resources and remembers click lambdas.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Modifier order matters here. innerPadding sits outside verticalScroll, so the viewport
        // itself is inset. The 123 dp horizontal padding comes after it and belongs to the
        // scrolled content. The drag handler receives the same scrollState that verticalScroll
        // uses.
        val scrollModifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(scrollState)
            .padding(horizontal = Dp(123.0f))
            .pointerInput(Unit, DragScrollHandler3(scrollState, scope))

        Column(modifier = scrollModifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(Dp(16.0f)))

            // The web view fills a fixed box 522 dp wide and 563 dp tall instead of sizing itself
            // to the page.
            val webViewModifier = Modifier.height(Dp(563.0f)).width(Dp(522.0f))
            Box(modifier = webViewModifier, contentAlignment = Alignment.TopStart) {
                WebViewScreen(url = imageUrl, modifier = Modifier.fillMaxSize())
            }

            val dividerColor = colorResource(id = R.color.cpc_detail_divider)
            // Draws a 1 dp line as the background of an empty Box; the padding comes before
            // background, so the 16 dp margin stays uncolored.
            val dividerModifier = Modifier.padding(Dp(16.0f)).fillMaxSize().height(Dp(1.0f)).background(dividerColor)
            Box(modifier = dividerModifier)

            val textColor = colorResource(id = R.color.cpc_detail_text)
            // The body text size is the small dimension passed through dpToSp; the texts and link
            // rows below reuse it.
            val textSize = dpToSp(dimensionResource(id = R.dimen.text_size_small))

            // For CEL_SERVICE_NAVIGATION the format gets two arguments, the select and cancel
            // labels. Every other type uses a format that also gets the terms link label, matching
            // the terms row that only those types show further down.
            val warningText = if (cpcType == AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
                String.format(
                    stringResource(id = R.string.cpc_navigation_tablet_screen_text),
                    stringResource(id = R.string.cpc_detail_content_select_button),
                    stringResource(id = R.string.cpc_detail_content_cancel_button)
                )
            } else {
                String.format(
                    stringResource(id = R.string.cpc_detail_content_text),
                    stringResource(id = R.string.cpc_detail_content_select_button),
                    stringResource(id = R.string.cpc_detail_content_cancel_button),
                    stringResource(id = R.string.eula_dialog_click_listener_link)
                )
            }

            Text(text = warningText, modifier = Modifier.padding(horizontal = Dp(16.0f)), color = textColor, fontSize = textSize)

            // One format argument, the model label, which the model row below also shows.
            val instructionText = String.format(
                stringResource(id = R.string.cpc_detail_content_text_120),
                stringResource(id = R.string.cpc_detail_content_model)
            )

            Text(
                text = instructionText,
                modifier = Modifier.padding(start = Dp(16.0f), end = Dp(16.0f), bottom = Dp(8.0f)).fillMaxSize(),
                color = textColor,
                fontSize = textSize
            )

            // The terms-of-use row appears for every type except CEL_SERVICE_NAVIGATION; its URL
            // is CPC_TERMS_OF_USE formatted with ServerUrls.getOsVersion().
            if (cpcType != AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
                val linkText = stringResource(id = R.string.eula_dialog_click_listener_link)
                val tosUrl = String.format(ServerUrls.CPC_TERMS_OF_USE, ServerUrls.getOsVersion())
                TextWithUrlIcon(
                    text = linkText,
                    fontSize = textSize,
                    url = tosUrl,
                    paddingValues = PaddingValues(start = Dp(16.0f), end = Dp(16.0f), bottom = Dp(12.0f))
                )
            }

            val priceLabel = stringResource(id = R.string.cpc_detail_content_price)
            // The price row passes printerName as the url argument of TextWithUrlIcon.
            TextWithUrlIcon(
                text = priceLabel,
                fontSize = textSize,
                url = printerName,
                paddingValues = PaddingValues(start = Dp(16.0f), end = Dp(16.0f), bottom = Dp(12.0f))
            )

            val modelLabel = stringResource(id = R.string.cpc_detail_content_model)
            // The model row passes printerModel as its url; its 24 dp bottom padding, twice the
            // other rows', sets the rows apart from the buttons.
            TextWithUrlIcon(
                text = modelLabel,
                fontSize = textSize,
                url = printerModel,
                paddingValues = PaddingValues(start = Dp(16.0f), end = Dp(16.0f), bottom = Dp(24.0f))
            )

            val selectButtonText = stringResource(id = R.string.cpc_detail_content_select_button)
            val buttonTextSize = dpToSp(dimensionResource(id = R.dimen.text_size_large))
            val buttonPaddingValues = PaddingValues(start = Dp(120.0f), end = Dp(120.0f), bottom = Dp(16.0f))
            // remember keyed on onAction keeps the same lambda across recompositions and rebuilds
            // it only when a different callback arrives; select reports false.
            val selectButtonClick = remember(onAction) {
                { onAction(false) }
            }
            primaryButton(
                text = selectButtonText,
                fontSize = buttonTextSize,
                padding = buttonPaddingValues,
                enabled = false,
                onClick = selectButtonClick
            )

            val boldTextLabel = stringResource(id = R.string.cpc_detail_content_bold_text)
            val boldTextSize = dpToSp(dimensionResource(id = R.dimen.text_size_medium))
            Text(
                text = boldTextLabel,
                modifier = Modifier.padding(start = Dp(44.0f), end = Dp(44.0f), bottom = Dp(16.0f)),
                color = colorResource(id = R.color.cpc_detail_button_text),
                fontSize = boldTextSize,
                fontWeight = FontWeight.Bold
            )

            val cancelButtonText = stringResource(id = R.string.cpc_detail_content_cancel_button)
            val cancelTextSize = dpToSp(dimensionResource(id = R.dimen.text_size_large))
            val cancelPadding = PaddingValues(start = Dp(120.0f), end = Dp(120.0f), bottom = Dp(16.0f))
            // Built the same way as the select click, but reports true, so onAction tells the two
            // buttons apart by this flag alone.
            val cancelClick = remember(onAction) {
                { onAction(true) }
            }
            baseButton(
                text = cancelButtonText,
                fontSize = cancelTextSize,
                padding = cancelPadding,
                enabled = false,
                onClick = cancelClick
            )

            // Six types get text_603: CLOUD, ENHANCED_SCAN, PRINTER_DETAIL, AFTER_PERIOD,
            // CV_TOOL_ON_VIEWER and CV_TOOL_PRINT_START. Any other type gets text_677; for
            // example, CEL_SERVICE_NAVIGATION shows text_677.
            val secondBoldLabel = if (cpcType != AccessTokenHolder.CLOUD && cpcType != AccessTokenHolder.ENHANCED_SCAN && cpcType != AccessTokenHolder.PRINTER_DETAIL && cpcType != AccessTokenHolder.AFTER_PERIOD && cpcType != AccessTokenHolder.CV_TOOL_ON_VIEWER && cpcType != AccessTokenHolder.CV_TOOL_PRINT_START) {
                stringResource(id = R.string.cpc_detail_content_text_677)
            } else {
                stringResource(id = R.string.cpc_detail_content_text_603)
            }
            val secondBoldSize = dpToSp(dimensionResource(id = R.dimen.text_size_large))
            val secondBoldPadding = PaddingValues(start = Dp(0.0f), end = Dp(0.0f), bottom = Dp(64.0f))
            // Remembered on navigator like the other clicks; the 64 dp bottom padding leaves room
            // below the last scrolled item.
            val secondBoldClick = remember(navigator) {
                { navigator() }
            }
            BoldTextButton(
                text = secondBoldLabel,
                fontSize = secondBoldSize,
                paddingValues = secondBoldPadding,
                onClick = secondBoldClick
            )
        }
    }
}
