/*
 * Draws a white agreement dialog body: a bold centered title, a scrolling block with a lead
 * sentence and three link rows, then a fixed column with an agree button and a cancel text button.
 * The caller passes the privacy policy and service agreement URLs and the two callbacks, while the
 * terms-of-use link takes its URL from ServerUrls. The outer column is capped at 90% of the screen
 * height. The middle column gives up space first, so with long text it scrolls while the title and
 * buttons stay visible. Overscroll effects are turned off for the whole tree.
 */
package app.dialog3

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.calsatix.TextButton
import app.calsatix.TextWithUrlIcon
import app.calsatix.dpToSp
import app.calsatix.primaryButton
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import app.printer.notify.ServerUrls

/**
 * Nothing here calls onPositive or onNegative during composition; they run only from the two
 * buttons' click handlers.
 */
@Composable
fun CvServiceAgreeDialogContent(onPositive: Function0<Unit>, onNegative: Function0<Unit>, privacyPolicyUrl: String, serviceAgreementUrl: String) {
    // screenHeightDp is an Int in dp from the current Configuration, so rotating the device
    // recomposes with the new height; for example 800 gives a height cap of 720dp.
    val screenHeight = LocalConfiguration.current.screenHeightDp

    // Providing null for LocalOverscrollFactory removes the stretch or glow effect from scrollable
    // descendants, which here is the verticalScroll content column.
    CompositionLocalProvider(
        LocalOverscrollFactory provides
                null
    ) {
        //メインコンテンツ
        Column(
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .heightIn(max = screenHeight.dp * 0.9f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // フレーム
            Text(
                text = stringResource(id = R.string.agreement_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        top = 24.dp,
                        end = 16.dp,
                        bottom = 0.dp,
                    ),
                fontSize = dpToSp(dimensionResource(R.dimen.font_size_big)),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The content column below uses weight(1f, false), so it is measured after the title
            // and buttons and may shrink to the leftover height without being forced to fill it;
            // verticalScroll then exposes whatever does not fit.
            Spacer(Modifier.height(8.dp))
            // コンテンツ
            Column(
                modifier = Modifier
                    .weight(1f, false)
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 0.dp,//コンテンツ⇔フレーム下部の間隔
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //lead
                Text(
                    text = String.format(stringResource(id = R.string.agreement_lead), stringResource(id = R.string.agree_button_label)),
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = dpToSp(dimensionResource(R.dimen.font_size_middle)),
                    textAlign = TextAlign.Start
                )
                // The lead above uses String.format to insert the agree button's label into the
                // agreement_lead string, so the sentence quotes the same label the button shows.
                Spacer(Modifier.height(24.dp))

                //消費者向けサービス利用規約
                TextWithUrlIcon(
                    text = stringResource(id = R.string.cp_cloudprint_tou_title),
                    fontSize = dpToSp(dimensionResource(R.dimen.font_size_small)),
                    url = ServerUrls.cvTouUrl,
                    paddingValues = PaddingValues(0.dp, 0.dp, 0.dp, 0.dp)
                )
                // Each link row has zero padding, so these 12dp spacers alone set the gaps between
                // rows; only this first row's URL ignores the function parameters.
                Spacer(Modifier.height(12.dp))

                //クラウドサービス利用約款
                TextWithUrlIcon(
                    text = stringResource(id = R.string.service_agreement_label),
                    fontSize = dpToSp(dimensionResource(R.dimen.font_size_small)),
                    url = serviceAgreementUrl,
                    paddingValues = PaddingValues(0.dp, 0.dp, 0.dp, 0.dp)
                )
                // The service agreement row above opens the serviceAgreementUrl passed by the
                // caller, and the next row opens privacyPolicyUrl.
                Spacer(Modifier.height(12.dp))

                //個人情報取扱いについて
                TextWithUrlIcon(
                    text = stringResource(id = R.string.cp_cloudprint_pp_title),
                    fontSize = dpToSp(dimensionResource(R.dimen.font_size_small)),
                    url = privacyPolicyUrl,
                    paddingValues = PaddingValues(0.dp, 0.dp, 0.dp, 0.dp)
                )
            }
            // This gap sits outside the scrolling column, so it never scrolls away and always
            // separates the content from the buttons.
            Spacer(Modifier.height(32.dp))

            //ボタン
            Column(
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 28.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The agree button is given empty PaddingValues, so it lines up with the column's
                // 16dp side padding; each click calls onPositive.
                primaryButton(
                    text = stringResource(id = R.string.agree_button_label),
                    fontSize = dpToSp(dimensionResource(R.dimen.font_size_big)),
                    padding = PaddingValues(),
                    onClick = { onPositive() }
                )
                // A top padding of 18dp separates the cancel text from the agree button, and its
                // light weight sets it apart visually; each click calls onNegative.
                TextButton(
                    text = stringResource(id = R.string.agree_cancel_button_label),
                    fontSize = dpToSp(dimensionResource(R.dimen.font_size_big)),
                    fontWeight = FontWeight.Light,
                    textAlign = TextAlign.Center,
                    paddingValues = PaddingValues(top = 18.dp),
                    onClick = { onNegative() }
                )
            }
        }
    }
}
