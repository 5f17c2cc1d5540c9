/*
 * Composable body that renders an ActionChoiceButton from a captured label, an optional icon
 * resource and a click callback.
 */
package chat.screen

import androidx.compose.runtime.Composable

class `ChatbotSectionLambda`(
    val `$label`: String,
    val `$iconRes`: Int?,
    val `$onClick`: () -> Unit
) {
    @Composable
    fun invoke() {
        ActionChoiceButton(
            label = `$label`,
            iconRes = `$iconRes`,
            onClick = `$onClick`
        )
    }
}
