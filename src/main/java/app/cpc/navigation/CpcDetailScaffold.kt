/*
 * Wraps CpcDetailContent in a Material Scaffold that fills the screen inside the system bars and
 * hands the scaffold's inner padding to the content. Constructor values pass through unchanged,
 * except uiState, which only this class reads.
 */
package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.calsatix.ProgressDialog
import app.cpc2.AccessTokenHolder
import app.viewmodel2.CpcNavigationViewModel
import kotlinx.coroutines.CoroutineScope
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class CpcDetailScaffold(
    val uiState: CpcNavigationViewModel.UiState,
    val scrollState: ScrollState,
    val scope: CoroutineScope,
    val cpcType: AccessTokenHolder,
    val printerName: String,
    val printerModel: String,
    val onAction: TabletCallback,
    val navigator: TabletDismissAction,
    val imageUrl: String
) {

    @Composable
    operator fun invoke() {
        val modifier = Modifier.fillMaxSize().systemBarsPadding()

        Scaffold(modifier = modifier) { innerPadding ->
            CpcDetailContent(
                scrollState = scrollState,
                scope = scope,
                cpcType = cpcType,
                printerName = printerName,
                printerModel = printerModel,
                onAction = onAction,
                navigator = navigator,
                imageUrl = imageUrl
            )(innerPadding)
        }

        // Either flag alone shows the loading dialog over the scaffold; it stops being composed
        // once a recomposition sees both false.
        if (uiState.gettingAbp || uiState.gettingPrs) {
            ProgressDialog(stringResource(id = R.string.loading))
        }
    }
}
