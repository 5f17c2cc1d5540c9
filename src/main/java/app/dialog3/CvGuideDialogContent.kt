/*
 * Builds the body of a guide dialog in Compose: a bold heading, a scrollable middle with an image,
 * a description and three link rows, then a checkbox and two buttons. The only local state is the
 * checkbox flag, and both buttons report its current value to the caller. The outer column is
 * capped at 90% of the screen height, and only the middle section scrolls, so the heading,
 * checkbox and buttons stay on screen when the content is too tall.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image
import app.calsatix.CheckboxAndText
import app.calsatix.TextButton
import app.calsatix.TextWithUrlIcon
import app.calsatix.dpToSp
import app.calsatix.primaryButton
import app.printer.notify.ServerUrls

/**
 * The caller chooses what each button does. Each callback gets the checkbox state at the moment of
 * the tap. The privacy and service agreement links come from the parameters.
 */
@Composable
fun CvGuideDialogContent(
    onPositive: (dontShowAgain: Boolean) -> Unit,
    onNegative: (dontShowAgain: Boolean) -> Unit,
    privacyPolicyUrl: String,
    serviceAgreementUrl: String
) {
    // The flag starts as true, so a user who never touches the checkbox reports true.
    // rememberSaveable keeps the value across configuration changes such as rotation.
    var dontShowAgain by rememberSaveable { mutableStateOf(true) }
    val configuration = LocalConfiguration.current
    // Reads the screen height from the current configuration and keeps 90% of it. For example, an
    // 800dp screen gives a cap of 720dp.
    val dialogMaxHeight = (configuration.screenHeightDp * 0.9f).dp

    // Providing null as the overscroll factory turns off the overscroll effect for the scrollable
    // section inside.
    CompositionLocalProvider(LocalOverscrollFactory provides null) {
        // heightIn only sets an upper bound. A short dialog keeps its natural height, and a tall
        // one is clipped to the cap, which the weighted section below then shrinks to fit.
        val modifier = Modifier
            .background(Color.White)
            .fillMaxWidth()
            .heightIn(max = dialogMaxHeight)
        
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.cv_guide_heading),
                modifier = Modifier.fillMaxWidth()
                    .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 0.dp),
                fontSize = dpToSp(dimensionResource(R.dimen.dialog2_heading_text_size)),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            
            Spacer(Modifier.height(8.dp))
            
            // weight(1f, fill = false) lets this section take only the height it needs, yet shrink
            // when the capped column runs out of room. verticalScroll then exposes the overflow,
            // and the fixed rows above and below keep their space.
            Column(
                modifier = Modifier.weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = painterResource(R.drawable.help_image_1),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth()
                        .wrapContentWidth(Alignment.CenterHorizontally),
                    contentScale = ContentScale.Fit,
                    alignment = Alignment.Center
                )

                Spacer(Modifier.height(16.dp))

                // Puts the OK label into the description template, so the text names the same
                // label as the button. String.format throws if the template has more format
                // specifiers than the one argument given.
                Text(
                    text = String.format(
                        stringResource(R.string.cv_guide_tem),
                        stringResource(R.string.ok)
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = dpToSp(dimensionResource(R.dimen.dialog2_description_text_size)),
                    textAlign = TextAlign.Start
                )

                Spacer(Modifier.height(24.dp))

                // The terms link uses a fixed address from ServerUrls, while the other two links
                // take their addresses from the parameters.
                TextWithUrlIcon(
                    text = stringResource(R.string.terms_of_use),
                    fontSize = dpToSp(dimensionResource(R.dimen.dialog2_body_text_size)),
                    url = ServerUrls.cvTouUrl,
                    paddingValues = PaddingValues(0.dp, 0.dp, 0.dp, 0.dp)
                )

                Spacer(Modifier.height(12.dp))

                TextWithUrlIcon(
                    text = stringResource(R.string.service_agreement),
                    fontSize = dpToSp(dimensionResource(R.dimen.dialog2_body_text_size)),
                    url = serviceAgreementUrl,
                    paddingValues = PaddingValues(0.dp, 0.dp, 0.dp, 0.dp)
                )

                Spacer(Modifier.height(12.dp))

                TextWithUrlIcon(
                    text = stringResource(R.string.privacy_policy),
                    fontSize = dpToSp(dimensionResource(R.dimen.dialog2_body_text_size)),
                    url = privacyPolicyUrl,
                    paddingValues = PaddingValues(0.dp, 0.dp, 0.dp, 0.dp)
                )
            }
            
            Spacer(Modifier.height(24.dp))
            
            Box(
                modifier = Modifier.fillMaxWidth()
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The checkbox only writes to the local flag. Nothing is reported to the caller
                // until a button is tapped.
                CheckboxAndText(
                    checked = dontShowAgain,
                    onCheckedChange = { dontShowAgain = it }
                )
            }
            
            Spacer(Modifier.height(24.dp))
            
            Column(
                modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The lambda reads the delegated state when it runs, so it passes the flag as it
                // stands at the tap.
                val action: () -> Unit = { onPositive(dontShowAgain) }
                primaryButton(
                    text = stringResource(R.string.ok),
                    fontSize = dpToSp(dimensionResource(R.dimen.dialog2_heading_text_size)),
                    padding = PaddingValues(0.dp, 0.dp, 0.dp, 0.dp),
                    onClick = action
                )
                
                // Cancel reports the flag as well, so the caller gets the checkbox choice
                // whichever button is pressed.
                val negativeAction: () -> Unit = { onNegative(dontShowAgain) }
                TextButton(
                    text = stringResource(R.string.cancel_building),
                    fontSize = dpToSp(dimensionResource(R.dimen.dialog2_heading_text_size)),
                    fontWeight = FontWeight.Light,
                    textAlign = TextAlign.Center,
                    paddingValues = PaddingValues(0.dp, 18.dp, 0.dp, 0.dp),
                    onClick = negativeAction
                )
            }
        }
    }
}
