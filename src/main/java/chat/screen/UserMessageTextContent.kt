/*
 * Shows a user message's text in medium weight with 16dp padding on every side, using a color
 * resource and a font size converted from a dimension resource by dpToSp. The invoke operator is
 * composable, so instances are called like composable functions inside composition.
 */
package chat.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.chatbot.message.UserMessage
import app.calsatix.dpToSp
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class UserMessageTextContent(
    val message: UserMessage,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = message.text,
            modifier = Modifier.padding(16.dp),
            color = colorResource(R.color.color_2957a0),
            fontSize = dpToSp(dimensionResource(R.dimen.font_size_16)),
            fontWeight = FontWeight.Medium,
        )
    }
}
