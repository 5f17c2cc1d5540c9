/*
 * Builds the phone layout of the navigation screen as a single vertically scrolling column inside
 * a Scaffold padded for the system bars. The column holds a fixed-size web view, a chatbot button,
 * a divider, description and link texts, then the detail, print and close buttons. navigationType
 * picks the description format, whether the terms-of-use link is shown and the label of the last
 * button. Button clicks leave through callbacks: scan gets false for detail and true for print,
 * and closeCurrentPage closes the screen. Drags on the column go to ScrollOnTapHandler, and a
 * progress dialog is added while dialogState reports a fetch in progress.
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
import app.cpc2.AccessTokenHolder
import app.calsatix.BoldTextButton
import app.calsatix.ProgressDialog
import app.calsatix.TextWithUrlIcon
import app.calsatix.WebViewScreen
import app.calsatix.baseButton
import app.calsatix.dpToSp
import app.calsatix.primaryButton
import app.printer.notify.ServerUrls
import app.viewmodel2.CpcNavigationViewModel
import chat.screen.ChatbotResetLambda
import chat.screen.DispatchAction
import app.eula.ViewModelCallback
import app.ui.handlers.ActionCallback
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import kotlinx.coroutines.CoroutineScope

/**
 * CPCナビゲーション画面
 * ナビゲーション画面の表示を行います。
 *
 * @param dialogState 保留ダイアログの状態
 * @param scrollState スクロール状態
 * @param coroutineScope コルーチンスコープ
 * @param actions 詳細画面のアクション
 * @param viewState ナビゲーションのアクション
 * @param navigationType 遷移画面タイプ
 * @param firstLink 関連情報のリンク1
 * @param secondLink 関連情報のリンク2
 * @param scan 詳細ボタン・印刷ボタンのコールバック
 * @param closeCurrentPage ナビゲーション画面を閉じるアクション
 * @param title WebViewに表示するURL
 */
@Composable
fun CpcNavigationScreenPhone(
    dialogState: CpcNavigationViewModel.UiState,
    scrollState: ScrollState,
    coroutineScope: CoroutineScope,
    actions: ViewDetailsClickAction,
    viewState: ActionCallback,
    navigationType: AccessTokenHolder,
    firstLink: String,
    secondLink: String,
    scan: ViewModelCallback,
    closeCurrentPage: DispatchAction,
    title: String
) {
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .pointerInput(Unit) {
                    // The handler is built inside pointerInput(Unit), and Unit never changes, so
                    // this block is not restarted on recomposition. The handler keeps the
                    // scrollState and coroutineScope from when the block first ran.
                    detectDragGestures(
                        onDrag = ScrollOnTapHandler(scrollState, coroutineScope)
                    )
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            // The web view gets a fixed 343x370dp box, so its height stays fixed no matter what
            // the loaded page contains.
            Box(
                modifier = Modifier
                    .height(370.dp)
                    .width(343.dp)
            ) {
                WebViewScreen(
                    url = title,
                    modifier = Modifier.fillMaxSize()
                )
            }
            BoldTextButton(
                stringResource(R.string.chatbot),
                dpToSp(dimensionResource(R.dimen.default_text_size)),
                PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 12.dp),
                remember(actions, viewState) {
                    // remember is keyed on actions and viewState, so a new ChatbotResetLambda is
                    // built only when one of them changes. This keeps the click lambda stable
                    // across recompositions.
                    ChatbotResetLambda(1, actions, viewState)
                }
            )
            // A 1dp tall box filled with the separator color draws the divider under the chatbot
            // button, inset 16dp on each side.
            Box(
                modifier = Modifier
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
                    .fillMaxSize()
                    .height(1.dp)
                    .background(colorResource(R.color.cpc_separator_color))
            )
            // String.format fills the placeholders in order. CEL_SERVICE_NAVIGATION uses the otapi
            // text with two arguments, detail and print. Every other type uses the abp text with a
            // third argument, the terms-of-use link label.
            Text(
                if (navigationType == AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
                    String.format(
                        stringResource(R.string.cpc_navi_description_otapi),
                        stringResource(R.string.detail),
                        stringResource(R.string.print)
                    )
                } else {
                    String.format(
                        stringResource(R.string.cpc_navi_description_abp),
                        stringResource(R.string.detail),
                        stringResource(R.string.print),
                        stringResource(R.string.cpc_navigation_tou_link_text_abp)
                    )
                },
                modifier = Modifier
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                color = colorResource(R.color.default_text_color),
                fontSize = dpToSp(dimensionResource(R.dimen.small_text_size))
            )
            // This privacy sentence is shown for every navigation type and uses the otapi resource
            // in all cases.
            Text(
                modifier = Modifier
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
                text = String.format(
                    stringResource(R.string.cpc_description_privacy_link_otapi),
                    stringResource(R.string.privacy_link_text)
                ),
                color = colorResource(R.color.default_text_color),
                fontSize = dpToSp(dimensionResource(R.dimen.small_text_size))
            )
            // The terms-of-use link appears only for types other than CEL_SERVICE_NAVIGATION,
            // which matches the abp description that names it. Its URL is CPC_TERMS_OF_USE
            // formatted with the value from ServerUrls.getOsVersion().
            if (navigationType != AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
                TextWithUrlIcon(
                    stringResource(R.string.cpc_navigation_tou_link_text_abp),
                    fontSize = dpToSp(dimensionResource(R.dimen.small_text_size)),
                    url = String.format(
                        ServerUrls.CPC_TERMS_OF_USE,
                        ServerUrls.getOsVersion()
                    ),
                    paddingValues = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 12.dp)
                )
            }
            // firstLink and secondLink are shown for every navigation type. They are passed
            // through as given, with no check for blank values.
            TextWithUrlIcon(
                stringResource(R.string.cpc_result_webv_related_info_05),
                fontSize = dpToSp(dimensionResource(R.dimen.small_text_size)),
                url = firstLink,
                paddingValues = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 12.dp)
            )
            // The larger 24dp bottom padding separates the link list from the detail button below
            // it.
            TextWithUrlIcon(
                stringResource(R.string.privacy_link_text),
                fontSize = dpToSp(dimensionResource(R.dimen.small_text_size)),
                url = secondLink,
                paddingValues = PaddingValues(
                    start = 16.dp,
                    top = 0.dp,
                    end = 16.dp,
                    bottom = 24.dp
                )
            )
            // The detail button calls scan(false). remember(scan) rebuilds the lambda only when
            // the scan callback changes.
            primaryButton(
                stringResource(R.string.detail),
                dpToSp(dimensionResource(R.dimen.default_text_size)),
                PaddingValues(start = 44.dp, top = 0.dp, end = 44.dp, bottom = 16.dp),
                false,
                remember(scan) {
                    { scan(false) }
                }
            )
            Text(
                stringResource(R.string.cpc_navi_print_title),
                modifier = Modifier
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                color = colorResource(R.color.input_attention_message_text_color),
                fontSize = dpToSp(dimensionResource(R.dimen.tip_text_size)),
                fontWeight = FontWeight.Bold
            )
            // The print button is always enabled and calls scan(true), the only path that passes
            // true.
            baseButton(
                text = stringResource(R.string.print),
                fontSize = dpToSp(dimensionResource(R.dimen.default_text_size)),
                padding = PaddingValues(start = 44.dp, top = 0.dp, end = 44.dp, bottom = 0.dp),
                enabled = true,
                onClick = remember(scan) {
                    { scan(true) }
                }
            )
            // Six types get the not-printed label: CLOUD, ENHANCED_SCAN, PRINTER_DETAIL,
            // AFTER_PERIOD, CV_TOOL_ON_VIEWER and CV_TOOL_PRINT_START. Any other type, including
            // CEL_SERVICE_NAVIGATION, shows cancel. Either way the click only calls
            // closeCurrentPage.
            BoldTextButton(
                text = if (navigationType == AccessTokenHolder.CLOUD || navigationType == AccessTokenHolder.ENHANCED_SCAN || navigationType == AccessTokenHolder.PRINTER_DETAIL || navigationType == AccessTokenHolder.AFTER_PERIOD || navigationType == AccessTokenHolder.CV_TOOL_ON_VIEWER || navigationType == AccessTokenHolder.CV_TOOL_PRINT_START) stringResource(
                    R.string.cpc_detail_not_printed
                ) else stringResource(R.string.cancel),
                fontSize = dpToSp(dimensionResource(R.dimen.default_text_size)),
                paddingValues = PaddingValues(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 0.dp),
                onClick = remember(closeCurrentPage) {
                    { closeCurrentPage() }
                }
            )
            // The trailing 64dp spacer leaves room below the last button when the column is
            // scrolled to the end.
            Spacer(modifier = Modifier.height(64.dp))
        }
    }
    // The dialog is composed outside the Scaffold. It stays while either gettingAbp or gettingPrs
    // is true and disappears once both are false.
    if (dialogState.gettingAbp || dialogState.gettingPrs) {
        ProgressDialog(
            text = stringResource(R.string.please_wait),
        )
    }
}
