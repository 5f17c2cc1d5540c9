/*
 * Shows the chat input panel with animation whenever uiState.inputAreaVisible is true, stacking a
 * centered disclaimer line, a thin divider and then InputArea from top to bottom. The panel reads
 * only uiState to decide what to show. It hands both uiState and viewModel to SendMessageLambda,
 * so sending goes through the view model while visibility follows the state it publishes.
 */
package chat.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.calsatix.dpToSp
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import app.viewmodel2.ChatbotViewModel
import app.viewmodel2.FreeTextInquiryState

@Composable
fun ChatbotPanelVisibility(uiState: FreeTextInquiryState, viewModel: ChatbotViewModel) {
    // Enter and exit use the same PanelExitSlideSpec offset, so the panel slides in from the same
    // side it slides back out to, with a fade layered on both.
    AnimatedVisibility(
        visible = uiState.inputAreaVisible,
        enter = slideInVertically(initialOffsetY = PanelExitSlideSpec) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = PanelExitSlideSpec) + fadeOut()
    ) {
        // Navigation-bar padding comes before imePadding so that, with the keyboard open, the
        // inset the navigation bar already took is not added a second time and the input sits just
        // above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The disclaimer's text size comes from the divider_space dimension, converted to sp
            // by dpToSp.
            Text(
                text = uiState.disclaimerNotice,
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp)
                    .fillMaxWidth(),
                color = colorResource(R.color.textSub),
                fontSize = dpToSp(dimensionResource(id = R.dimen.divider_space)),
                textAlign = TextAlign.Center,
            )

            // A full-width 1 dp line in the borderPrimary color separates the disclaimer from the
            // input field.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(colorResource(R.color.borderPrimary))
                    .padding(top = 4.dp, bottom = 8.dp)
            )

            // The send callback is built from both the view model and the current uiState.
            InputArea(
                onSendMessage = SendMessageLambda(viewModel, uiState),
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
