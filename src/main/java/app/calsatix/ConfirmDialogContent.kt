/*
 * Lays out a confirmation block in a padded, centred column: a message at the top, then a primary
 * button, then a bold text button. The class keeps no state of its own. Each action only calls the
 * handler it was built with, so the caller decides what closing or confirming means.
 */
package app.calsatix

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

/**
 * Labels and handlers pair by position. firstButtonLabel goes with firstHandler on the primary
 * button, and secondButtonLabel goes with secondHandler on the text button.
 */
class ConfirmDialogContent(
val message: String,
val firstButtonLabel: String,
val firstHandler: () -> Unit,
val secondButtonLabel: String,
val secondHandler: () -> Unit
) {
    @Composable
    operator fun invoke(): Unit {
        Column(
            modifier = Modifier
                .padding(dimensionResource(R.dimen.padded_space)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Every font size in this block comes from a dp dimension resource passed through
            // dpToSp.
            Text(
                text = message,
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 16.dp
                    ),
                color = colorResource(R.color.gray_white),
                fontSize = dpToSp(dimensionResource(R.dimen.large_text))
            )

            // The 16 dp bottom padding passed here and the 16 dp top padding passed to the text
            // button below keep the two actions apart.
            primaryButton(
                text = firstButtonLabel,
                fontSize = dpToSp(dimensionResource(R.dimen.label_button_text)),
                padding = PaddingValues(bottom = 16.dp),
                onClick = {
                    firstHandler()
                })

            BoldTextButton(
                text = secondButtonLabel,
                fontSize = dpToSp(dimensionResource(R.dimen.label_button_text)),
                paddingValues = PaddingValues(top = 16.dp),
                onClick = {
                    secondHandler()
                })
        }
    }
}
